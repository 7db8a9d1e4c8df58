/*
 * Reads per-slot device IDs and SIM readiness from TelephonyManager by calling slot-indexed
 * methods through reflection, and looks up subscription info for a SIM. getSimOneImei seeds its
 * result from the plain TelephonyManager calls. It then tries the methods named with "Gemini" for
 * slots 0 and 1 and, if those fail, the int-taking getDeviceId and getSimState. Both reflective
 * helpers turn any failure into GeminiMethodNotFoundException, which is what drives the fallback.
 * getSubscriberIdBySim_id maps a sim_id to a row id in the telephony siminfo provider and passes
 * it to SubscriptionManager, and switchMccMncToMccMnc packs an MCC and MNC into one integer.
 */
package com.telnovel.deviceidlib.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.telnovel.deviceidlib.data.bean.TelephoneImeiInfo;
import com.telnovel.deviceidlib.data.bean.TelephoneImeiInfo.GeminiMethodNotFoundException;

import java.lang.reflect.Method;

public class PhoneUtil {

    private static final String TAG = PhoneUtil.class.getSimpleName();

    /**
     * Returns the running platform's API level, Build.VERSION.SDK_INT.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * 手机 型号
     * @return 型号
     */
    public static String getPhoneModel(){
        return  Build.MODEL ;
    }

    /**
     * Each stage only overwrites what earlier stages set: the no-argument getDeviceId and
     * getSimState give slot 1's starting values, and the slot 2 fields stay unset if neither
     * reflective name works.
     */
    public static TelephoneImeiInfo getSimOneImei(Context context) {
        TelephoneImeiInfo result = new TelephoneImeiInfo();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Callers should hold READ_PHONE_STATE, as PhoneInfoUtil.getImei checks before calling
        // here.
        String imeiSIM1 = tm.getDeviceId();
        
        result.setImeiSIM1(imeiSIM1);
        try {
            // If slot 0 succeeds but slot 1 throws, the catch below queries both slots again with
            // the plain name, overwriting slot 0's Gemini value.
            String imeiSIM11 = getDeviceIdBySlot(context, "getDeviceIdGemini",
                    0);
            result.setImeiSIM1(imeiSIM11);
            String imeiSIM2 = getDeviceIdBySlot(context, "getDeviceIdGemini", 1);
            result.setImeiSIM2(imeiSIM2);
        } catch (GeminiMethodNotFoundException e) {
            e.printStackTrace();
            try {
                // If this also fails for slot 0, slot 1 keeps the value from the no-argument
                // getDeviceId.
                imeiSIM1 = getDeviceIdBySlot(context, "getDeviceId", 0);
                result.setImeiSIM1(imeiSIM1);
                String imeiSIM2 = getDeviceIdBySlot(context, "getDeviceId", 1);
                result.setImeiSIM2(imeiSIM2);
            } catch (GeminiMethodNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        // SIM readiness goes through the same three stages as the IDs: the no-argument state
        // first, then the Gemini names, then the plain int-taking getSimState.
        boolean sim1Ready = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        
        result.setSIM1Ready(sim1Ready);

        try {
            sim1Ready = PhoneUtil.getSIMStateBySlot(context, "getSimStateGemini", 0);
            result.setSIM1Ready(sim1Ready);

            boolean sim2Ready = PhoneUtil.getSIMStateBySlot(context,
                    "getSimStateGemini", 1);
            result.setSIM2Ready(sim2Ready);

        } catch (GeminiMethodNotFoundException e) {
            e.printStackTrace();

            try {
                sim1Ready = PhoneUtil.getSIMStateBySlot(context, "getSimState", 0);
                result.setSIM1Ready(sim1Ready);

                boolean sim2Ready = PhoneUtil.getSIMStateBySlot(context, "getSimState", 1);
                result.setSIM2Ready(sim2Ready);
            } catch (GeminiMethodNotFoundException e1) {
                e1.printStackTrace();
            }

        }

        return result;
    }

    private static boolean getSIMStateBySlot(Context context,
            String predictedMethodName, int slotID)
            throws GeminiMethodNotFoundException {

        boolean isReady = false;

        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {

            // Looking up the runtime class rather than TelephonyManager itself lets getMethod find
            // public methods that a device-specific subclass adds, as well as inherited ones.
            Class<?> telephonyClass = Class.forName(telephony.getClass()
                    .getName());

            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method slotMethod = telephonyClass.getMethod(
                    predictedMethodName, parameter);

            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            // slotID is autoboxed to Integer here and unboxed by invoke to match the int
            // parameter.
            Object value = slotMethod.invoke(telephony, obParameter);

            if (value != null) {
                // The returned state is compared as an int; any state other than SIM_STATE_READY,
                // or a null return, gives false.
                int simState = Integer.parseInt(value.toString());
                if (simState == TelephonyManager.SIM_STATE_READY) {
                    isReady = true;
                }
            }
        } catch (Exception e) {
            // Any failure, whether the method is missing, the call throws or the value is not
            // numeric, is reported as GeminiMethodNotFoundException with the method name, which
            // the caller takes as the signal to try the next name.
            e.printStackTrace();
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }

        return isReady;
    }

    private static String getDeviceIdBySlot(Context context,
            String predictedMethodName, int slotID)
            throws GeminiMethodNotFoundException {

        String imei = null;

        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {

            Class<?> telephonyClass = Class.forName(telephony.getClass()
                    .getName());

            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method slotMethod = telephonyClass.getMethod(predictedMethodName,
                    parameter);

            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object value = slotMethod.invoke(telephony, obParameter);

            // A null return is not treated as a failure: no exception is thrown, so the caller
            // stores null rather than falling back.
            if (value != null) {
                imei = value.toString();

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }

        return imei;

    }

    /**
     * Returns the _id of the first siminfo row whose sim_id matches, or -1 when the cursor is
     * null, has no rows or the query throws.
     */
    private static int getIdInDbBySimId(Context context, int sim_id) {
        Uri simInfoURI = Uri.parse("content://telephony/siminfo");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor c = null;
        try {
            String[] projections = {"_id", "sim_id"};
            c = contentResolver.query(simInfoURI, projections, "sim_id=?",
                    new String[]{String.valueOf(sim_id)}, null);
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex("_id");
                return c.getInt(index);
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including the early return inside the try.
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * SubscriptionManager.from and getActiveSubscriptionInfo exist only from API 22, so callers
     * must check the SDK level before reaching this.
     */
    @TargetApi(22)
    private static SubscriptionInfo getSubscriberId(Context context, int subId) {
        SubscriptionManager sm = SubscriptionManager.from(context);
        // If no active subscription has this id, the null is logged and returned as is.
        SubscriptionInfo subInfo = sm.getActiveSubscriptionInfo(subId);

        if (subInfo != null) {
            LogUtils.i(TAG, PhoneUtil.class.getSimpleName() + "---subId-------" + subId + "-------mcc-----" + subInfo.getMcc());
            LogUtils.i(TAG, PhoneUtil.class.getSimpleName() + "---subId-------" + subId + "-------mnc-----" + subInfo.getMnc());
            LogUtils.i(TAG, PhoneUtil.class.getSimpleName() + "---subId-------" + subId + "-------getNumber-----" + subInfo.getNumber());

        } else {
            LogUtils.i(TAG, PhoneUtil.class.getSimpleName() + "---subId-------" + subId + "-------subInfo-null----");
        }
        return subInfo;
    }

    public static SubscriptionInfo getSubscriberIdBySim_id(Context context, int sim_id) {
        // A failed lookup gives -1, which is passed on unchanged as the subscription id.
        int subId = getIdInDbBySimId(context, sim_id);
        LogUtils.i(TAG, PhoneUtil.class.getSimpleName() + "---sim_id-------" + sim_id);
        return getSubscriberId(context, subId);
    }

    /**
     * MCC 与 MNC 合并转换
     *
     * @param mcc
     * @param mnc
     */
    public static int switchMccMncToMccMnc(int mcc, int mnc) {
        // A one- or two-digit MNC gets two digits of room, e.g. mcc 310 and mnc 4 give 31004; a
        // three-digit MNC gets three.
        if (mnc < 100) {
            return mcc * 100 + mnc;
        }
        // e.g. mcc 310 and mnc 260 give 310260.
        return mcc * 1000 + mnc;
    }

}
