package com.dalvotix.network;

import com.dalvotix.bean.Image;

import d.b.l;
import d.b.o;
import d.b.q;
import d.b.x;

import io.reactivex.e;

import okhttp3.MultipartBody;

/**
 * Upload API for Retrofit
 * <p>
 */
public interface UploadApi {

    /**
     * The file part carries its own name and content type, both set by the caller.
     */
    @l
    @o(a = "user/image/upload")
    e<ServerResponse<Image>> uploadImage(@q MultipartBody.Part file);

    /**
     * No fixed path; url alone decides where the file goes.
     */
    @l
    @o
    e<ServerResponse<Object>> uploadFileToUrl(@x String url, @q MultipartBody.Part file);
}
