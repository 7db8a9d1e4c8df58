/*
 * Turns an RxJava error callback into an analytics event followed by a subclass hook. accept maps
 * the throwable to a short category string and logs it as a throwable_event, with the string under
 * the key message. It then hands the same throwable to handleError, the only method a subclass
 * must supply.
 */
package com.dalvotix.network;

import android.net.ParseException;
import android.os.Bundle;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.dalvotix.common.AnalyticsTracker;
import com.midenix.songengine.utils.ValidationUtils;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

/**
 * 异常报错处理
 * <p>
 */

public abstract class ErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    @Override
    public void accept(Throwable t) throws Exception {
        String errorMessage;

        // For example, a 404 response produces http_exception:404.
        if (t instanceof HttpException) {
            // The HTTP status code is appended after the colon.
            int responseCode = ((HttpException) t).code();
            errorMessage = "http_exception:" + responseCode;
        } else if (t instanceof JsonParseException ||
                t instanceof JSONException ||
                t instanceof ParseException) {
            // ParseException is the android.net one; all three parse failures share this category.
            errorMessage = "jsonparse_exception:";
        } else if (t instanceof SSLHandshakeException) {
            errorMessage = "ssl_exception" + ((SSLHandshakeException) t).getMessage();
        } else if (t instanceof SocketTimeoutException) {
            errorMessage = "timeout_exception";
        } else {
            errorMessage = "unknown_exception";
        }
        if (ValidationUtils.isNonEmptyString(errorMessage)) {
            Bundle bundle = new Bundle();
            bundle.putString("message", errorMessage);
            AnalyticsTracker.logEvent("throwable_event", bundle);
        }

        // Called after logging, so the event is recorded even when handleError throws.
        handleError(t);
    }


    /**
     * Receives the original throwable after logging. Anything it throws propagates out of accept().
     */
    protected abstract void handleError(Throwable throwable) throws Exception;
}
