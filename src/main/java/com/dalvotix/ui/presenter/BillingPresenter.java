/*
 * Runs Google Play in-app purchases through the IInAppBillingService interface at API version 3
 * and reconciles them with the MideNix server, which credits gold. The host binds with
 * bindBillingService, waits for onBillingReady, then calls purchase or fixGold, forwards
 * onActivityResult, and calls unbindBillingService last. A purchase first collects the owned
 * purchases Play still reports, has the server validate them and consumes the accepted ones. It
 * then creates a server order whose developer payload goes into the Play buy intent, and the
 * returned purchase passes through the same validate-then-consume path. Failures appear as dialogs
 * on the activity's fragment manager, and several retry using the pendingProduct and
 * developerPayload fields saved along the way.
 */
package com.dalvotix.ui.presenter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.bean.ConsumeData;
import com.dalvotix.bean.InappPurchaseData;
import com.dalvotix.bean.PayOrder;
import com.dalvotix.bean.PayResult;
import com.dalvotix.bean.Product;
import com.dalvotix.bean.ProductList;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.Callback;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.utils.SignatureVerifier;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingPresenter {
    /**
     * Set through setView; it may be null, so every use checks it first.
     */
    BillingView view;
    Gson gson = new Gson();
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; while it is null,
     * queryOwnedPurchases returns without calling its callback, so purchase and fixGold have no
     * effect before the service connects.
     */
    IInAppBillingService billingService;
    /**
     * Saved by purchase so the order-failure and pay-failure retries reuse the same product.
     */
    private Product pendingProduct;
    /**
     * Payload of the last server order; the pay-failure retry passes it again so the new buy
     * intent stays tied to that order.
     */
    private String developerPayload;
    /**
     * Nulled by unbindBillingService; the dialog, string and purchase methods all dereference it,
     * so they must not be called after unbinding.
     */
    FragmentActivity activity;

    /**
     * On connect it wraps the binder and tells the view billing can be used; on disconnect it
     * drops the reference so later queries stop early.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            billingService = IInAppBillingService.Stub.asInterface(iBinder);
            if (view != null) {
                view.onBillingReady();
            }
        }
    };

    public interface BillingView {
        void onProductsLoaded(List<Product> products);
        void onBillingReady();
        void onBindFailed();
        void onPaymentSuccess(PayResult data);
        void onQueryFailed();
        void onGoldFixed(PayResult data);
    }

    public BillingPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setView(BillingView view) {
        this.view = view;
    }

    public void bindBillingService() {
        // Binds explicitly to the Play Store package with the billing action. A false return from
        // bindService reports onBindFailed at once, while success is signalled only later, from
        // onServiceConnected.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean success = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtils.debug(getClass().getSimpleName(), "bind success: " + success);
        if (!success && view != null) {
            view.onBindFailed();
        }
    }

    public void unbindBillingService() {
        // Unbinds only once a connection has been established; a bind that never connected is not
        // unbound.
        if (billingService != null) {
            activity.unbindService(serviceConnection);
        }
        activity = null;
    }

    /**
     * Fetches the server's product list and hands every product to RestorePurchaseTask; an error
     * code, an empty list or a failed request reports onQueryFailed instead.
     */
    public void restorePurchases() {
        ServiceManager.INS.getMideNixService().getProductList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse<ProductList>>() {
                    @Override
                    public void accept(ServerResponse<ProductList> response) throws Exception {
                        if (response.getCode() == 0) {
                            List<Product> products = response.getData().getProducts();
                            if (ValidationUtils.isNonEmptyCollection(products)) {
                                new RestorePurchaseTask(BillingPresenter.this)
                                        .execute(products.toArray(new Product[products.size()]));
                            } else {
                                if (view != null) {
                                    view.onQueryFailed();
                                }
                            }
                        } else {
                            if (view != null) {
                                view.onQueryFailed();
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        if (view != null) {
                            view.onQueryFailed();
                        }
                    }
                });
    }

    /**
     * Owned purchases that Play still reports are dealt with before a new checkout; when there are
     * none, the order is created straight away. The progress dialog opened in the callback is
     * passed along and dismissed by whichever branch ends the flow.
     */
    public void purchase(final Product product) {
        pendingProduct = product;
        queryOwnedPurchases(new Callback<List<ConsumeData>>() {
            @Override
            public void accept(final List<ConsumeData> list) {
                final ProgressDialog dialog = DialogUtil.showDialog(activity, activity.getString(R.string.sp_prepare_pay));
                if (ValidationUtils.isNonEmptyCollection(list)) {
                    validatePurchases(list, new Callback<PayResult>() {
                        @Override
                        public void accept(final PayResult payResult) {
                            if (payResult != null) {
                                // allValid ends true only if the server marked every owned
                                // purchase valid; for example, three purchases with one rejected
                                // give allValid false and two entries in validPurchases.
                                boolean allValid = true;
                                List<ConsumeData> validPurchases = new ArrayList<>();
                                for (ConsumeData data : list) {
                                    if (data.isValid()) {
                                        validPurchases.add(data);
                                    }
                                    if (allValid && data.isValid()) {
                                        allValid = true;
                                    } else {
                                        allValid = false;
                                    }
                                }
                                // When all are valid they are all consumed, and checkout continues
                                // only if consumption reports success.
                                if (allValid) {
                                    new ConsumePurchaseTask(BillingPresenter.this, new Callback<Boolean>() {
                                        @Override
                                        public void accept(Boolean success) {
                                            if (success) {
                                                createOrderAndCheckout(pendingProduct, dialog);
                                            } else {
                                                DialogUtil.dismissDialog(dialog);
                                                showServerBusy();
                                            }
                                        }
                                    }).execute(list.toArray(new ConsumeData[list.size()]));
                                } else {
                                    // When only some are valid, just those are consumed, gold is
                                    // set from the server result and reported as fixed, and the
                                    // busy message follows instead of a checkout.
                                    if (ValidationUtils.isNonEmptyCollection(validPurchases)) {
                                        new ConsumePurchaseTask(BillingPresenter.this, new Callback<Boolean>() {
                                            @Override
                                            public void accept(Boolean success) {
                                                DialogUtil.dismissDialog(dialog);
                                                UserSession.getInstance().setGold(payResult.getCurrentGold());
                                                if (view != null) {
                                                    view.onGoldFixed(payResult);
                                                }
                                                showServerBusy();
                                            }
                                        }).execute(validPurchases.toArray(new ConsumeData[validPurchases.size()]));
                                    } else {
                                        DialogUtil.dismissDialog(dialog);
                                        showServerBusy();
                                    }
                                }
                            } else {
                                DialogUtil.dismissDialog(dialog);
                                showServerBusy();
                            }
                        }
                    });
                } else {
                    createOrderAndCheckout(product, dialog);
                }
            }
        });
    }

    /**
     * Reads the owned inapp items with getPurchases and a null continuation token. The callback
     * gets null when any of the three lists is empty or no record has state 0, and gets the
     * filtered list otherwise. A non-zero response code or a RemoteException shows the busy dialog
     * and never calls back.
     */
    private void queryOwnedPurchases(Callback<List<ConsumeData>> callback) {
        if (billingService == null) {
            return;
        }
        try {
            Bundle result3 = billingService.getPurchases(3,
                    MainApplication.getInstance().getPackageName(),
                    "inapp", null);
            if (result3.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> ownedSkus = result3.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = result3.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = result3.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (!ValidationUtils.isNonEmptyCollection(ownedSkus) || !ValidationUtils.isNonEmptyCollection(purchaseDataList) || !ValidationUtils.isNonEmptyCollection(signatureList)) {
                    callback.accept(null);
                } else {
                    List<ConsumeData> list = new ArrayList<>();
                    // Purchase data and signatures are taken from the same index, relying on the
                    // billing API returning the two lists in parallel order.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        InappPurchaseData data = gson.fromJson(purchaseData, InappPurchaseData.class);
                        String signature = signatureList.get(i);
                        // 只保留购买状态为 0 的记录
                        if (data.getPurchaseState() == 0) {
                            list.add(new ConsumeData(data, purchaseData, signature));
                        }
                    }
                    if (ValidationUtils.isNonEmptyCollection(list)) {
                        callback.accept(list);
                    } else {
                        callback.accept(null);
                    }
                }
            } else {
                showServerBusy();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            showServerBusy();
        }
    }

    /**
     * Sends the product id, the micros price as a string (0.99 is sent as "990000") and the
     * currency code to create a server order. The dialog is dismissed on both outcomes, and a
     * failure shows the retryable order dialog.
     */
    private void createOrderAndCheckout(final Product product, final ProgressDialog dialog) {
        ServiceManager.INS.getMideNixService()
                .createPayOrder(product.getProductId(),
                        product.getPriceAmountMicros().toString(),
                        product.getPriceCurrencyCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse<PayOrder>>() {
                    @Override
                    public void accept(ServerResponse<PayOrder> response) throws Exception {
                        DialogUtil.dismissDialog(dialog);
                        if (response.getCode() == 0) {
                            developerPayload = response.getData().getDeveloperPayload();
                            launchBuyIntent(product.getProductId(), developerPayload);
                        } else {
                            showOrderFailDialog();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        DialogUtil.dismissDialog(dialog);
                        showOrderFailDialog();
                    }
                });
    }

    /**
     * Asks Play for a buy intent bound to the payload and starts it with request code 1199, which
     * onActivityResult matches. A missing PendingIntent or a thrown exception shows the
     * pay-failure dialog, whose retry calls back into this method.
     */
    private void launchBuyIntent(String sku, String developerPayload) {
        try {
            Bundle buyIntentBundle = billingService
                    .getBuyIntent(3, MainApplication.getInstance().getPackageName(), sku, "inapp", developerPayload);
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1199, new Intent(),
                            0, 0, 0);
                } else {
                    showPayFailDialog();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            showPayFailDialog();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            showPayFailDialog();
        }
    }

    /**
     * Must be forwarded from the host activity; only request 1199 with RESULT_OK is acted on, so
     * any other result code from the buy flow shows nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1199) {
            if (resultCode == Activity.RESULT_OK) {
                // 如果支付成功，这里会获取谷歌给我们返回的订单号，购买的商品id等信息
                int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
                // Code 0 carries the purchase JSON and its signature; 1 is shown as cancelled, and
                // any other code as a pay failure.
                if (responseCode == 0) {
                    String purchaseData = (String) data.getStringExtra("INAPP_PURCHASE_DATA");
                    InappPurchaseData inappPurchaseData = gson.fromJson(purchaseData, InappPurchaseData.class);
                    String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    ProgressDialog dialog = DialogUtil.showDialog(activity, activity.getString(R.string.sp_gain_gold));
                    handlePurchaseResult(new ConsumeData(inappPurchaseData, purchaseData, signature), dialog, false);
                } else if (responseCode == 1) {
                    showCancelled();
                } else {
                    showPayFailDialog();
                }
            }
        }
    }

    /**
     * Validates one purchase with the server and consumes it only when the server marked its
     * product as success, then stores the new gold and reports onPaymentSuccess, or onGoldFixed in
     * fixMode. On a normal purchase, a rejected or failed validation offers a fix dialog that
     * re-enters here with fixMode true. In fixMode the same failure only shows the fix-failed
     * message, so retries do not chain.
     */
    private void handlePurchaseResult(final ConsumeData consumeData, final ProgressDialog dialog, boolean fixMode) {
        List<ConsumeData> list = new ArrayList<>();
        list.add(consumeData);
        validatePurchases(list, new Callback<PayResult>() {
            @Override
            public void accept(final PayResult data) {
                if (data != null) {
                    if (consumeData.isValid()) {
                        new ConsumePurchaseTask(BillingPresenter.this, new Callback<Boolean>() {
                            @Override
                            public void accept(Boolean success) {
                                DialogUtil.dismissDialog(dialog);
                                UserSession.getInstance().setGold(data.getCurrentGold());
                                if (view != null) {
                                    if (fixMode) {
                                        view.onGoldFixed(data);
                                    } else {
                                        view.onPaymentSuccess(data);
                                    }
                                }
                            }
                        }).execute(consumeData);
                    } else {
                        DialogUtil.dismissDialog(dialog);
                        if (fixMode) {
                            showFixFailed();
                        } else {
                            showValidateFailDialog(consumeData);
                        }
                    }
                } else {
                    DialogUtil.dismissDialog(dialog);
                    if (fixMode) {
                        showFixFailed();
                    } else {
                        showValidateFailDialog(consumeData);
                    }
                }
            }
        });
    }

    /**
     * Puts at most six purchases that pass the local signature check into one JSON array; for
     * example, eight owned purchases with good signatures send only the first six. If none
     * qualify, the callback gets null and no request is made.
     */
    private void validatePurchases(final List<ConsumeData> toCheckPurchases, final Callback<PayResult> callback) {
        JSONArray jsonArray = new JSONArray();
        for (ConsumeData data : toCheckPurchases) {
            if (jsonArray.length() < 6 && isValidPurchase(data)) {
                try {
                    jsonArray.put(new JSONObject(data.getPurchaseDataJsonString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (jsonArray.length() == 0) {
            callback.accept(null);
        } else {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
            ServiceManager.INS.getMideNixService().validatePayOrder(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ServerResponse<PayResult>>() {
                        @Override
                        public void accept(ServerResponse<PayResult> response) throws Exception {
                            if (response.getCode() == 0) {
                                // A purchase is marked valid when the server lists its product id
                                // with status success; the first server entry with a matching id
                                // decides, and purchases absent from the reply keep whatever
                                // isValid already held.
                                for (ConsumeData data : toCheckPurchases) {
                                    for(PayResult.ProductValid product : response.getData().getProducts()){
                                        if(data.getPurchaseData().getProductId().equals(product.getProductId())){
                                            data.setValid(product.getStatus() == PayResult.Status.success.ordinal());
                                            break;
                                        }
                                    }
                                }
                                callback.accept(response.getData());
                            } else {
                                callback.accept(null);
                            }
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable e) throws Exception {
                            callback.accept(null);
                        }
                    });
        }
    }

    /**
     * Checks the purchase signature locally with the key from a string resource. The resource is
     * Base64-decoded, passed through SignatureVerifier.decodeKey, re-encoded and handed to
     * verifyPurchase together with the purchase JSON and its signature. The key is rebuilt on
     * every call.
     */
    private boolean isValidPurchase(ConsumeData data) {
        byte[] publicKey = Base64.decode(activity.getString(R.string.signature_abc), Base64.DEFAULT);
        SignatureVerifier.decodeKey(publicKey, 0L, publicKey.length);
        boolean valid = SignatureVerifier.verifyPurchase(new String(Base64.encode(publicKey, 0)),
                data.getPurchaseDataJsonString(), data.getInappDataSignature());
        return valid;
    }

    private void showFixFailed() {
        CommonDialog.showOkDialog(activity.getSupportFragmentManager(), activity.getString(R.string.sp_fix_fail));
    }

    private void showCancelled() {
        ToastUtil.showCenteredToast(activity, activity.getString(R.string.sp_cancel));
    }

    /**
     * The fix button re-runs validation for the same purchase in fixMode under a new progress
     * dialog; the cancel button has no callback.
     */
    private void showValidateFailDialog(final ConsumeData consumeData) {
        CommonDialog dialog = CommonDialog.create(
                activity.getString(R.string.sp_validate_fail),
                activity.getString(R.string.sp_fix_now),
                activity.getString(R.string.sp_cancel),
                new Callback<Object>() {
                    @Override
                    public void accept(Object data) {
                        ProgressDialog dialog = DialogUtil.showDialog(activity, activity.getString(R.string.sp_fix_gold));
                        handlePurchaseResult(consumeData, dialog, true);
                    }
                }, null);
        dialog.show(activity.getSupportFragmentManager(), "validate_fail");
    }

    /**
     * Retry relaunches the buy intent with the saved product and payload, without creating a new
     * server order.
     */
    private void showPayFailDialog() {
        CommonDialog dialog = CommonDialog.create(
                R.drawable.logo_coin_fail,
                activity.getString(R.string.sp_payment_failure),
                activity.getString(R.string.sp_pay_fail),
                activity.getString(R.string.sp_retry),
                activity.getString(R.string.sp_cancel),
                new Callback<Object>() {
                    @Override
                    public void accept(Object data) {
                        launchBuyIntent(pendingProduct.getProductId(),
                                developerPayload);
                    }
                }, null);
        dialog.show(activity.getSupportFragmentManager(), "pay_fail");
    }

    /**
     * Retry creates a new server order for pendingProduct under a fresh progress dialog.
     */
    private void showOrderFailDialog() {
        CommonDialog dialog = CommonDialog.create(
                R.drawable.logo_coin_fail,
                activity.getString(R.string.sp_payment_failure),
                activity.getString(R.string.sp_pay_fail),
                activity.getString(R.string.sp_retry),
                activity.getString(R.string.sp_cancel),
                new Callback<Object>() {
                    @Override
                    public void accept(Object data) {
                        ProgressDialog dialog = DialogUtil.showDialog(activity, activity.getString(R.string.sp_prepare_pay));
                        createOrderAndCheckout(pendingProduct, dialog);
                    }
                }, null);
        dialog.show(activity.getSupportFragmentManager(), "order_fail");
    }

    private void showServerBusy() {
        CommonDialog.showOkDialog(activity.getSupportFragmentManager(), activity.getString(R.string.sp_server_busy));
    }

    /**
     * Recovers gold for purchases Play still holds: it validates them, consumes those the server
     * accepts and refreshes gold. With no owned purchases it shows the sp_coins_well message, and
     * when none is accepted or validation fails it shows fix-failed.
     */
    public void fixGold() {
        queryOwnedPurchases(new Callback<List<ConsumeData>>() {
            @Override
            public void accept(final List<ConsumeData> list) {
                if (ValidationUtils.isNonEmptyCollection(list)) {
                    final ProgressDialog dialog = DialogUtil.showDialog(activity, activity.getString(R.string.sp_fix_gold));
                    validatePurchases(list, new Callback<PayResult>() {
                        @Override
                        public void accept(final PayResult payResult) {
                            if (payResult != null) {
                                List<ConsumeData> validPurchases = new ArrayList<>();
                                for (ConsumeData data : list) {
                                    if (data.isValid()) {
                                        validPurchases.add(data);
                                    }
                                }
                                if (ValidationUtils.isNonEmptyCollection(validPurchases)) {
                                    new ConsumePurchaseTask(BillingPresenter.this, new Callback<Boolean>() {
                                        @Override
                                        public void accept(Boolean success) {
                                            DialogUtil.dismissDialog(dialog);
                                            UserSession.getInstance().setGold(payResult.getCurrentGold());
                                            if (view != null) {
                                                view.onGoldFixed(payResult);
                                            }
                                        }
                                    }).execute(validPurchases.toArray(new ConsumeData[validPurchases.size()]));
                                } else {
                                    DialogUtil.dismissDialog(dialog);
                                    showFixFailed();
                                }
                            } else {
                                DialogUtil.dismissDialog(dialog);
                                showFixFailed();
                            }
                        }
                    });
                } else {
                    CommonDialog.showOkDialog(activity.getSupportFragmentManager(),
                            activity.getString(R.string.sp_coins_well));
                }
            }
        });
    }

}
