/*
 * Declares two multipart POST uploads of a single part each: uploadImage goes to the fixed
 * user/image/upload path, while uploadFileToUrl goes to whatever URL the caller passes.
 */
package com.dalvotix.network;

import com.dalvotix.bean.Image;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

/**
 * Upload API for Retrofit
 * <p>
 */
public interface UploadApi {

    @Multipart
    @POST("user/image/upload")
    Observable<ServerResponse<Image>> uploadImage(@Part MultipartBody.Part file);

    @Multipart
    @POST
    Observable<ServerResponse<Object>> uploadFileToUrl(@Url String url, @Part MultipartBody.Part file);
}
