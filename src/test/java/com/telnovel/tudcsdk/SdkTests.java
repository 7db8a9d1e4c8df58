package com.telnovel.tudcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.TudcLoginManager;
import com.telnovel.tudcsdk.login.model.callback.Callbacks;
import com.telnovel.tudcsdk.login.model.callback.LoginCallbacks;
import com.telnovel.tudcsdk.login.model.listener.Listeners;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.LocalServer;

/**
 * Starts the login SDK as an app does and waits for its answers, which it delivers on the main
 * looper.
 */
public final class SdkTests {

    public static final String CC = "+234";
    private static final AtomicInteger numbers = new AtomicInteger();

    /**
     * Grants the permissions the SDK asks for, starts the server replacement and the SDK.
     */
    public static Application startSdk(TudcSdk.InitCallback callback) throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
        TudcSdk.init(app, callback);
        return app;
    }

    /**
     * A phone number that no test has used yet in this run.
     */
    public static String newPhone() {
        return String.valueOf(8031000000L + numbers.incrementAndGet());
    }

    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The code in the last SMS the core sent to this number; the core writes it to the log.
     */
    public static String smsCode(String phone) {
        Pattern sms = Pattern.compile("SMS to " + Pattern.quote(CC + " " + phone) + ": your code is (\\d{6})");
        String code = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tudc");
        for (ShadowLog.LogItem item : logs) {
            Matcher m = sms.matcher(item.msg);
            if (m.matches()) {
                code = m.group(1);
            }
        }
        assertTrue("no SMS to " + phone, code != null);
        return code;
    }

    /**
     * Registers the number with the code sent to it; the new account is then signed in.
     */
    public static void register(String phone, String password) {
        Answer sent = new Answer();
        TudcLoginManager.getInstance().sendSmsCode(phone, CC, sent);
        sent.expect("ok");
        Answer registered = new Answer();
        TudcLoginManager.getInstance().registerWithPhone(phone, CC, password, smsCode(phone), "test", registered);
        registered.expect("ok");
    }

    public static void logout() {
        MidCoreWrapper.getTudcCenter().TUDCLogout(null, null);
    }

    /**
     * The first answer of an SDK callback as text: "ok", "exists true|false" or "failure CODE".
     */
    public static final class Answer implements Callbacks.SmsCodeCallback, Callbacks.ModifyPasswordCallback,
            LoginCallbacks.RegisterCallback, LoginCallbacks.TudcLoginCallback, Listeners.LoginListener {
        public volatile String text;
        public String st;
        public String nickname;

        @Override
        public void onSuccess() {
            answer("ok");
        }

        @Override
        public void onSuccess(boolean exists) {
            answer("exists " + exists);
        }

        @Override
        public void onSuccess(String st, String nickname, String avatar) {
            this.st = st;
            this.nickname = nickname;
            answer("ok");
        }

        @Override
        public void onFailure(int code, String msg) {
            answer("failure " + code);
        }

        @Override
        public void onError(int code, String msg) {
            answer("failure " + code);
        }

        private void answer(String text) {
            if (this.text != null) {
                fail("answered twice: " + this.text + ", " + text);
            }
            this.text = text;
        }

        public void expect(String text) {
            await("answer", () -> this.text != null);
            assertEquals(text, this.text);
        }
    }
}
