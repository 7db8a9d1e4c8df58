package server;

import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.UserListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Who follows whom: following and unfollowing a user, a user's followings and followers (the v4
 * social service), users found by nickname and users by their ids. Each user handed out tells
 * whether the one who asks follows them and is followed by them.
 */
final class FriendApi {

    static final int NOT_FOLLOWING = 10301;
    static final int ALREADY_FOLLOWING = 10302;
    /**
     * The most users a nickname search answers with.
     */
    static final int SEARCH_SIZE = 20;

    private FriendApi() {
    }

    static void register(AppApi api) {
        final Store store = api.store;

        api.post("v3/friends/follow", call -> {
            Store.Account account = call.user();
            Store.Account followed = other(store, call);
            if (account.followings.containsKey(followed.id())) {
                throw new ApiError(ALREADY_FOLLOWING, "you follow this user already");
            }
            long now = System.currentTimeMillis() / 1000;
            account.followings.put(followed.id(), now);
            followed.followers.put(account.id(), now);
            store.notice(followed, Store.Notice.FOLLOW, account, null, null, null);
            return null;
        });

        api.post("v3/friends/unfollow", call -> {
            Store.Account account = call.user();
            Store.Account followed = other(store, call);
            if (account.followings.remove(followed.id()) == null) {
                throw new ApiError(NOT_FOLLOWING, "you don't follow this user");
            }
            followed.followers.remove(account.id());
            store.withdraw(followed, Store.Notice.FOLLOW, account, null);
            return null;
        });

        // The lists of the user asked for, or with no userId of the signed-in user, newest first.
        api.get("v4/friends/followings", call -> page(store, call, owner(store, call).followings));
        api.get("v4/friends/followers", call -> page(store, call, owner(store, call).followers));

        api.get("v3/friends/users", call -> {
            List<FollowAbleUser> users = new ArrayList<>();
            for (Store.Account account : store.accountsByNickname(call.need("nickname").trim())) {
                if (users.size() < SEARCH_SIZE) {
                    users.add(seenBy(store, account, call.account()));
                }
            }
            return list(users);
        });

        // Users by their ids, sent as ids[0], ids[1], ...; unknown ids are left out.
        api.post("v3/user/info-multi", call -> {
            List<FollowAbleUser> users = new ArrayList<>();
            for (int i = 0; call.get("ids[" + i + "]") != null; i++) {
                Store.Account account = store.account(call.get("ids[" + i + "]"));
                if (account != null) {
                    users.add(seenBy(store, account, call.account()));
                }
            }
            return list(users);
        });
    }

    /**
     * The user as the viewer (null for no one signed in) sees them: the profile with the counts of
     * their lists, and whether the viewer follows them and is followed by them.
     */
    static FollowAbleUser seenBy(Store store, Store.Account account, Store.Account viewer) {
        FollowAbleUser user = AppApi.set(UserApi.profile(store, account, viewer), "followingCount", account.followings.size(),
                "followerCount", account.followers.size());
        if (viewer != null) {
            user.setFollowing(viewer.followings.containsKey(account.id()));
            user.setFollower(account.followings.containsKey(viewer.id()));
        }
        return user;
    }

    /**
     * The user of the call's "user_id", who can't be the caller.
     */
    private static Store.Account other(Store store, ApiCall call) throws ApiError {
        Store.Account other = store.account(call.need("user_id"));
        if (other == null) {
            throw new ApiError(UserApi.NO_SUCH_USER, "no such user");
        }
        if (other == call.user()) {
            throw new ApiError(AppApi.BAD_REQUEST, "you can't follow yourself");
        }
        return other;
    }

    /**
     * The user of the call's "userId", or without one the signed-in user.
     */
    static Store.Account owner(Store store, ApiCall call) throws ApiError {
        if (call.get("userId") == null) {
            return call.user();
        }
        Store.Account owner = store.account(call.get("userId"));
        if (owner == null) {
            throw new ApiError(UserApi.NO_SUCH_USER, "no such user");
        }
        return owner;
    }

    /**
     * One page (from 1, of "size") of the users of the list, newest first.
     */
    private static UserListResponse page(Store store, ApiCall call, Map<String, Long> list) {
        List<String> ids = new ArrayList<>(list.keySet());
        Collections.reverse(ids);
        int size = Math.max(call.getInt("size", 20), 1);
        int from = Math.max(call.getInt("page", 1) - 1, 0) * size;
        List<FollowAbleUser> users = new ArrayList<>();
        for (String id : ids.subList(Math.min(from, ids.size()), Math.min(from + size, ids.size()))) {
            users.add(seenBy(store, store.account(id), call.account()));
        }
        return list(users);
    }

    private static UserListResponse list(List<FollowAbleUser> users) {
        UserListResponse answer = new UserListResponse();
        answer.setUsers(new ArrayList<>(users));
        return answer;
    }
}
