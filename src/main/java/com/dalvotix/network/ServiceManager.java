/*
 * Hands out lazily created Retrofit service proxies, each built by RetroFactory against a base URL
 * under SERVER. The main and upload APIs use "/v3/", IM uses "/" and the social API uses "/v4/".
 */
package com.dalvotix.network;

public enum ServiceManager {

    INS;

    /**
     * The API server: the "local.server" setting, by default the server replacement on this machine.
     */
    private static final String SERVER = System.getProperty("local.server", "http://127.0.0.1:18181");

    private ImService imService;
    private ApiService mideNixService;
    public SocialApi midenixServiceV4;
    private UploadApi uploadService;

    public ApiService getMideNixService() {
        if (mideNixService == null) {
            mideNixService = RetroFactory.INS.getRetrofit(SERVER + "/v3/").create(ApiService.class);
        }
        return mideNixService;
    }

    public UploadApi getUploadService() {
        if (uploadService == null) {
            // This shares the "/v3/" base URL with getMideNixService, so both proxies come from
            // the same cached Retrofit.
            uploadService = RetroFactory.INS.getRetrofit(SERVER + "/v3/").create(UploadApi.class);
        }
        return uploadService;
    }

    public ImService getImService() {
        if (imService == null) {
            imService = RetroFactory.INS.getRetrofit(SERVER + "/").create(ImService.class);
        }
        return imService;
    }

    public SocialApi getMidenixServiceV4() {
        if (midenixServiceV4 == null) {
            midenixServiceV4 = RetroFactory.INS.getRetrofit(SERVER + "/v4/").create(SocialApi.class);
        }
        return midenixServiceV4;
    }
}
