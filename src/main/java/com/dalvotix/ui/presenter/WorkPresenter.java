/*
 * refresh drives three flags, loading, loaded and error, and notifies the single registered
 * Callback when a request starts and again when it ends. setCallback and setListener write the
 * same field, so the last one set wins, and setMode keeps nothing. The three list getters all
 * return the same list.
 */
package com.dalvotix.ui.presenter;

import com.dalvotix.bean.RecommendUser;
import com.dalvotix.bean.RecommendUserData;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the first page of recommended users for the feed and the social screen, and tells its
 * listener each time its state changes: loading, then loaded or failed.
 */
public class WorkPresenter {

    /** The one way of loading there is: the server's recommendations. */
    public static final int DEFAULT_MODE = 0;

    public interface Callback {
        void onDataChanged();
    }

    public interface DataListener extends Callback {
    }

    private Callback callback;
    /**
     * Starts empty, is replaced by the server's list on success and is kept as is on failure, so
     * earlier users stay visible after an error.
     */
    private List<RecommendUser> users = new ArrayList<>();
    private boolean loading;
    /**
     * Stays true once any request has succeeded, even if a later one fails, so loaded and error
     * can both be true.
     */
    private boolean loaded;
    private boolean error;

    /**
     * Accepts any value and stores nothing.
     */
    public void setMode(int mode) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Writes the same field as setCallback, replacing whichever was set before.
     */
    public void setListener(DataListener listener) {
        this.callback = listener;
    }

    /**
     * Ignored while a load is running.
     */
    public void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        error = false;
        // Notifying before the request lets the screen show its loading state and hide an old
        // error at once.
        notifyChanged();
        ServiceManager.INS.getMideNixService().getRecommendedUsers(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<RecommendUserData>() {
                    @Override
                    protected void onResponse(ServerResponse<RecommendUserData> response) throws Exception {
                        // Cleared before the outcome is judged, so the next refresh is allowed
                        // whether this one succeeded or not.
                        loading = false;
                        if (response.getCode() == 0 && response.getData() != null) {
                            users = response.getData().getRecommends();
                            loaded = true;
                        } else {
                            error = true;
                        }
                        notifyChanged();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        loading = false;
                        error = true;
                        notifyChanged();
                    }
                });
    }

    /**
     * Same as refresh, including being ignored while a load runs.
     */
    public void reload() {
        refresh();
    }

    private void notifyChanged() {
        if (callback != null) {
            callback.onDataChanged();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasError() {
        return error;
    }

    public List<RecommendUser> getUsers() {
        return users;
    }

    public List<RecommendUser> getItems() {
        return users;
    }

    public List<RecommendUser> getRecommendUsers() {
        return users;
    }
}
