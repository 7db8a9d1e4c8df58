/*
 * Adds client headers to every outgoing OkHttp request: accept type, agent, app version, channel,
 * lower-cased app name, chosen language and escaped user agent. A country code is added when the
 * caller supplied none. Values are read from the context, preferences, session and location state
 * on each call, so they follow current state rather than construction time.
 */
package com.dalvotix.network;

import android.content.Context;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.MyPreference;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.MideNixLocationManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.DisplayUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AppHeaderInterceptor implements Interceptor {

    private Context context;

    public AppHeaderInterceptor(Context context) {
        this.context = context;
    }

    @Override public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names sends both values.
        Request.Builder requestBuilder =
                original.newBuilder().addHeader("Accept", "application/json").addHeader("X-Agent", "Android")
                        .addHeader("X-Version", DisplayUtils.getVersionName(context))
                        .addHeader("X-Channel", DisplayUtils.getChannel(context))
                        .addHeader("X-AppName", context.getString(R.string.app_name).toLowerCase())
                        .addHeader("X-Language", MyPreference.INS.getSelfLanguage())
                        .addHeader("User-Agent",
                                CommonUtils.getEscapedUserAgent(context));

        /**
         *  某些接口可能需要用特定的国家简称，故如果请求未设置 X-CountryAbbr，则使用默认值
         */
        if (!ValidationUtils.isNonEmptyString(original.header("X-CountryAbbr"))) {
            // Country precedence: an India build always sends "IN". Otherwise, a logged-in user
            // with a non-empty code such as "BR" sends that code. Failing both, the location
            // manager's display name is used.
            requestBuilder.addHeader("X-CountryAbbr",
                    MainApplication.isIndiaBuild ? "IN" :
                            (UserSession.getInstance().isLoggedIn()
                                    && ValidationUtils.isNonEmptyString(UserSession.getInstance().getUser().getCountryAbbr()))
                                    ? UserSession.getInstance().getUser().getCountryAbbr() :
                                    MideNixLocationManager.getInstance().getDisplayName());
        }

        Request request = requestBuilder.build();

        return chain.proceed(request);
    }
}
