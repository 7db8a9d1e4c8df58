/*
 * Retrofit declarations for the IM backend. These are form-encoded POSTs returning RxJava
 * Observables of ServerResponse, covering signature login, a sender-to-receiver send check and
 * topic registration.
 */
package com.dalvotix.network;

import com.dalvotix.bean.ImSignatureBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ImService {

    @FormUrlEncoded
    @POST("login")
    io.reactivex.Observable<ServerResponse<ImSignatureBean>> login(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("can-send-im")
    io.reactivex.Observable<ServerResponse<Object>> canSendIm(@Field("sender") String sender, @Field("receiver") String receiver);

    @FormUrlEncoded
    @POST("topics")
    io.reactivex.Observable<ServerResponse<Object>> addTopics(@Field("userId") String userId, @Field("topics") String... moreTopics);
}
