/*
 * Adapts an RxJava Consumer to typed responses: each item is cast unchecked to ServerResponse<T>.
 * Code 10020 posts a "forceUpdate" event carrying the message, and onResponse still runs
 * afterwards.
 */
package com.dalvotix.network;

public abstract class ServerResponseConsumer<T> implements io.reactivex.functions.Consumer {

    @Override public void accept(Object o) throws Exception {
        handleResponse((ServerResponse<T>) o);
    }

    public void handleResponse(ServerResponse<T> response) throws Exception {
        // 10020: 服务端要求强制更新
        if (response.getCode() == 10020) {
            String message = response.getMessage();
            org.greenrobot.eventbus.EventBus.getDefault().post(new SimpleEvent("forceUpdate", message));
        }
        onResponse(response);
    }

    protected abstract void onResponse(ServerResponse<T> response) throws Exception;
}
