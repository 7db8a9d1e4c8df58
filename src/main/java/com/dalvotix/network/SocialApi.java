/*
 * Declares Retrofit GET endpoints for follow lists and the latest-activity feed. Each follow list
 * comes in two forms on one path, the second adding a userId query that Retrofit omits when null;
 * page, size and self are ints and so are always sent.
 */
package com.dalvotix.network;

import com.dalvotix.bean.ActivityData;
import com.dalvotix.bean.UserListResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface SocialApi {


    @GET("friends/followings")
    Observable<ServerResponse<UserListResponse>> getFollowings(@Query("page") int page, @Query("size") int size);

    @GET("friends/followings")
    Observable<ServerResponse<UserListResponse>> getUserFollowings(@Query("userId") String userId, @Query("page") int page, @Query("size") int size);

    @GET("friends/followers")
    Observable<ServerResponse<UserListResponse>> getFollowers(@Query("page") int page, @Query("size") int size);

    @GET("friends/followers")
    Observable<ServerResponse<UserListResponse>> getUserFollowers(@Query("userId") String userId, @Query("page") int page, @Query("size") int size);

    /**
     * getCache travels as a request header, not in the URL.
     */
    @GET("news/latest")
    Observable<ServerResponse<ActivityData>> getLatestActivities(@Query("page") int page, @Query("self") int self, @Query("userId") String user_id, @Query("size") int size, @Header("getCache") boolean useCache);

}
