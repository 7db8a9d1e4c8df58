package com.dalvotix.network;

import com.dalvotix.bean.ActivityData;
import com.dalvotix.bean.UserListResponse;

import d.b.f;
import d.b.i;
import d.b.t;

import io.reactivex.e;

public interface SocialApi {


    /**
     * page and size are ints, so both always carry a value.
     */
    @f(a = "friends/followings")
    e<ServerResponse<UserListResponse>> getFollowings(@t(a = "page") int page, @t(a = "size") int size);

    /**
     * Same path as getFollowings, plus userId. getUserFollowers pairs with getFollowers in the
     * same way.
     */
    @f(a = "friends/followings")
    e<ServerResponse<UserListResponse>> getUserFollowings(@t(a = "userId") String userId, @t(a = "page") int page, @t(a = "size") int size);

    @f(a = "friends/followers")
    e<ServerResponse<UserListResponse>> getFollowers(@t(a = "page") int page, @t(a = "size") int size);

    @f(a = "friends/followers")
    e<ServerResponse<UserListResponse>> getUserFollowers(@t(a = "userId") String userId, @t(a = "page") int page, @t(a = "size") int size);

    /**
     * self is an int, not a boolean. useCache goes under "getCache", as in ApiService.
     */
    @f(a = "news/latest")
    e<ServerResponse<ActivityData>> getLatestNews(@t(a = "page") int page, @t(a = "self") int self, @t(a = "userId") String user_id, @t(a = "size") int size, @i(a = "getCache") boolean useCache);

}
