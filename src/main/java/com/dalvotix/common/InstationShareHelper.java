package com.dalvotix.common;

import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shares a work to the in-app feed, once per work, and keeps the flags that tell the feeds to
 * reload after the user shared or published something: "all" for the following feed, "me" for
 * the user's own activity.
 */
public enum InstationShareHelper {

    INS;

    private final Set<String> sharedWorkIds = new HashSet<>();

    private final Map<String, Boolean> flags = new HashMap<>();

    /**
     * Posts the work to the feed as an activity of the given type. Code 0 goes to onSuccess;
     * another code or a failure goes to onError.
     */
    public void share(String workId, String content, String type, final Callback callback) {
        ServiceManager.INS.getMideNixService().createNews(workId, content, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 0) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(new Exception(response.getMessage()));
                    }
                }, callback::onError);
    }

    public boolean canShare(String workId) {
        return !sharedWorkIds.contains(workId);
    }

    public void markShared(String workId) {
        sharedWorkIds.add(workId);
    }

    /**
     * Called after a work was published; a public one makes both feeds stale.
     */
    public void markPublished(boolean needRefresh) {
        setNeedRefresh(needRefresh);
    }

    public void setNeedRefresh(boolean needRefresh) {
        putBoolean("all", needRefresh);
        putBoolean("me", needRefresh);
    }

    public boolean isRefreshNeeded(String feed) {
        return getBoolean(feed);
    }

    public void setRefreshNeeded(String feed, boolean needRefresh) {
        putBoolean(feed, needRefresh);
    }

    public boolean getBoolean(String key) {
        Boolean value = flags.get(key);
        return value != null && value;
    }

    public void putBoolean(String key, boolean value) {
        flags.put(key, value);
    }

    public interface Callback {
        void onSuccess(ServerResponse<Object> serverResponse);

        void onError(Throwable throwable);
    }
}
