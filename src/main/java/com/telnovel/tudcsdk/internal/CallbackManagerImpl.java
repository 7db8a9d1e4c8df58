/*
 * Gives each SDK activity request type a fixed offset and turns it into a request code by adding
 * the base from TudcSdk.
 */
package com.telnovel.tudcsdk.internal;

import com.telnovel.tudcsdk.TudcSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理各个模块的通用回调.
 */
public final class CallbackManagerImpl {

    // 用来存放各个模块对应的回调
    private static Map<Integer, Object> callbacks = new HashMap<Integer, Object>();

    /**
     * 请求暗号识别器.
     */
    public enum RequestCodeOffset {
        /**
         * Signin的请求码.
         */
        Login(0),

        /**
         * 授权获得的请求码.
         */
        Authorize(1),

        /**
         * 分享授权的请求码.
         */
        ShareTgtAuthorize(2),

        /**
         * 绑定电话请求识别码.
         */
        ChangeBindPHone(3),

        /**
         * not login to be login intent.
         */
        AuthorizeNotLoginToLogin(4);


        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        /**
         * 返回请求码.
         *
         * @return 请求码
         */
        public int getRequestCode() {
            // Example: ShareTgtAuthorize has offset 2, so its code is the base plus 2; reading the
            // base runs the initialization check, so codes are meant for use after init.
            return TudcSdk.getRequestCodeBase() + offset;
        }
    }
}
