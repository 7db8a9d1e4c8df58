/*
 * Toggles a work's favourite state on the server, one request at a time per instance. On code 0 it
 * posts a TitledEvent carrying the work id and "increase" or "decrease", logs "content_like" for
 * an add, and passes the server's action number to the callback. A non-zero code or a network
 * error shows a request-error toast and calls onError.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.FavouriteResponse;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.TitledEvent;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

public class FavouritePresenter {
    /**
     * Blocks new toggles while a request is in flight. Both the response and the error path clear
     * it.
     */
    private boolean requesting = false;

    public void toggleFavourite(final Context context, final String workId, final FavouriteCallback callback) {
        if (requesting) {
            return;
        }
        // An empty or null workId returns quietly, without setting requesting and without any
        // callback.
        if (!ValidationUtils.isNonEmptyString(workId)) {
            return;
        }
        requesting = true;
        ServiceManager.INS.getMideNixService().
                favouriteWork(workId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<FavouriteResponse.DataBean>() {
            @Override
            public void onResponse(ServerResponse<FavouriteResponse.DataBean> dataBeanServerResponse) throws Exception {
                requesting = false;
                if (dataBeanServerResponse.getCode() == 0) {
                    String status;
                    // An action number of 1 means the work was favourited and maps to "increase".
                    // Any other value maps to "decrease". The callback gets the raw number.
                    if (dataBeanServerResponse.getData().getActionNumber() == 1) {
                        status = "increase";
                    } else {
                        status = "decrease";
                    }
                    EventNotifier.getInstance().post(new TitledEvent(workId, status));
                    if (dataBeanServerResponse.getData().getActionNumber() == 1) {
                        AnalyticsTracker.logEvent("content_like");
                    }
                    if (callback != null) {
                        callback.onSuccess(dataBeanServerResponse.getData().getActionNumber());
                    }
                } else {
                    // A non-zero code posts no event and does not log "content_like".
                    ToastUtil.showCenteredToast(context, context.getString(R.string.sp_request_error));
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        }, new ErrorConsumer() {
            public void handleError(Throwable throwable) throws Exception {
                ToastUtil.showCenteredToast(context, context.getString(R.string.sp_request_error));
                requesting = false;
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    public interface FavouriteCallback {
        void onSuccess(int status);
        void onError();
    }
}
