/*
 * Runs the billing service's consumePurchase for each ConsumeData and gives one boolean to the
 * callback on the main thread. It holds the BillingPresenter only weakly, and reads its
 * billingService and activity fields. If the presenter is gone or its activity is null, consumeAll
 * returns false and notifyResult skips the callback.
 */
package com.dalvotix.ui.presenter;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.dalvotix.MainApplication;
import com.dalvotix.bean.ConsumeData;
import com.dalvotix.session.Callback;

import java.lang.ref.WeakReference;

/**
 * Consumes in-app purchases off the main thread.
 */
public class ConsumePurchaseTask extends AsyncTask<ConsumeData, Void, Boolean>  {
    private WeakReference<BillingPresenter> presenterRef;
    private Callback<Boolean> resultCallback;

    /**
     * callback may be null, in which case the result is dropped.
     */
    ConsumePurchaseTask(BillingPresenter presenter, Callback<Boolean> callback) {
        presenterRef = new WeakReference<>(presenter);
        resultCallback = callback;
    }

    @Override
    protected Boolean doInBackground(ConsumeData... params) {
        return consumeAll(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    /**
     * The result is true only if every item is consumed, and an empty argument list gives true.
     * Once one item fails, `success &&` short-circuits and later items are never sent. For
     * example, with three items and a failure on the second, the third is not tried and the result
     * is false.
     */
    protected Boolean consumeAll(ConsumeData... params) {
        BillingPresenter presenter = presenterRef.get();
        if(presenter == null || presenter.activity == null) {
            return false;
        }
        boolean success = true;
        for(ConsumeData data: params) {
            if(success && consume(presenter, data)) {
                success = true;
            } else {
                success = false;
            }
        }

        return success;
    }

    /**
     * When the presenter is gone or its activity is cleared, the callback is not called at all,
     * not even with false.
     */
    protected void notifyResult(Boolean result) {
        BillingPresenter presenter = presenterRef.get();
        if (presenter == null || presenter.activity == null) {
            return;
        }
        if (resultCallback != null) {
            resultCallback.accept(result);
        }
    }

    private boolean consume(BillingPresenter presenter, ConsumeData data) {
        try {
            // Sends 3 with the app's package name and the purchase token. Only a response of 0
            // counts as consumed. Any other code, or a RemoteException, returns false.
            int response = presenter.billingService.consumePurchase(3, MainApplication.getInstance().getPackageName(), data.getPurchaseData().getPurchaseToken());
            if (response == 0)  {
               return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
