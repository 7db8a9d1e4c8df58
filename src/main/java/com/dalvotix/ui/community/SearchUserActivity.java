/*
 * Searches users by nickname through SearchActivity's hooks: canSearch refuses short queries,
 * loadSearchResults logs keyboard-started searches and calls loadResultPage, and each reply
 * empties the list before adding the users returned. initViews connects resultList to a FanAdapter
 * wrapped in the base class's resultWrapperAdapter, which onResume, prepareSearch and the reply
 * handler all notify. Tapping a user opens their profile, clearing the search finishes the screen
 * and editing the text returns to the home view.
 */
package com.dalvotix.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.UserListResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.common.SearchActivity;
import com.dalvotix.ui.community.adapter.FanAdapter;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.SearchSongBoxView;
import com.dalvotix.view.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches users by nickname on top of SearchActivity. The results go through the wrapper stored
 * in resultWrapperAdapter.
 */
public class SearchUserActivity extends SearchActivity {

    private FanAdapter userAdapter;
    private io.reactivex.disposables.Disposable searchDisposable;
    private TextView noContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noContentView = (TextView) findViewById(R.id.id_noContent_tip);
        AnalyticsTracker.logEvent("user_search_touch");
    }

    @Override
    public void onResume() {
        // Rebinds the result rows each time the screen comes back to the foreground, before the
        // base class resumes.
        resultWrapperAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the search in flight stops its reply from updating views after destroy.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.sp_user_search_hint);
    }

    @Override
    public void onSearchCleared() {
        finish();
    }

    @Override
    public void onTextChanged() {
        showHome();
    }

    @Override
    public boolean canSearch() {
        // Queries under three characters are refused with a tip: "ab" returns false, "abc" returns
        // true.
        if (searchBox.getText().length() < 3) {
            ToastUtil.showCenteredToast(this, getString(R.string.sp_search_user_tip));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onSearchCancelled() {
        // With no results on screen the error view shows; otherwise the old results stay and only
        // a network toast appears.
        if (userAdapter.getItemCount() <= 0) {
            showError();
        } else {
            NetworkDialogs.showNetworkToast(this);
        }
    }

    @Override
    public void loadSearchResults() {
        // A searchSource equal to EDITOR_TAG logs the extra keyboard-search event before the search
        // runs.
        if (searchSource.equals(SearchSongBoxView.EDITOR_TAG)) {
            AnalyticsTracker.logEvent("user_search_keyboard_touch");
        }
        loadResultPage();
    }

    @Override
    public void prepareSearch() {
        // loadResultPage also calls this on each reply, so results replace the previous search
        // instead of piling up.
        userAdapter.clearUsers();
        resultWrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        resultList.setLayoutManager(manager);
        userAdapter = new FanAdapter(this);
        // This assigns the base class's field, which onResume, prepareSearch and the reply handler
        // notify, so initViews must have run before them.
        resultWrapperAdapter = new HeaderFooterWrapperAdapter<>(userAdapter, this);
        resultList.setAdapter(resultWrapperAdapter);
        userAdapter.setOnFanClickListener(new FanAdapter.OnFanClickListener() {
            @Override
            public void onUserClick(FollowAbleUser user) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", user.getId());
                ActivityNavigator.openUserHome(SearchUserActivity.this, bundle);
            }
        });
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hide the keyboard once scrolling stops
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideKeyboard(getCurrentFocus(), SearchUserActivity.this);
                }
            }
        });
    }

    @Override
    public void openKeyboard(View view) {
        KeyboardUtils.showKeyboard(view, this);
    }

    @Override
    public void closeKeyboard(View view) {
        KeyboardUtils.hideKeyboard(view, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_search;
    }

    /**
     * The isLoading flag drops new searches while one is in flight. Both the response path and the
     * error path clear it.
     */
    public void loadResultPage() {
        if (this.isLoading) {
            return;
        }
        Map<String, String> parameters = new HashMap<>();
        // The text is read once here and sent as the searchFriends query.
        final String text = searchBox.getText();
        parameters.put("nickname", text);
        userAdapter.getUsers();
        showLoading();
        // Set just before subscribing and cleared on both reply paths; a search disposed in
        // onDestroy leaves it set.
        this.isLoading = true;
        searchDisposable = ServiceManager.INS.getMideNixService()
                .searchFriends(text)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<UserListResponse>() {
                    @Override
                    public void onResponse(ServerResponse<UserListResponse> response) throws Exception {
                        // prepareSearch runs before the code check, so a non-zero code leaves an
                        // empty result list instead of the previous results.
                        resultList.setVisibility(View.VISIBLE);
                        showResults();
                        prepareSearch();
                        if (response.getCode() == 0) {
                            List<FollowAbleUser> users = response.getData().getUsers();
                            userAdapter.addUsers(response.getData().getUsers());
                            resultWrapperAdapter.notifyDataSetChanged();
                            // Because the list was just emptied, this means the reply held no
                            // users; the tip is formatted from the box's text as it is now, not
                            // the text that was sent.
                            if (users.size() == 0 && userAdapter.getUsers().size() == 0) {
                                showEmpty();
                                String format = String.format(getString(R.string.sp_search_empty_tip),
                                        searchBox.getText());
                                noContentView.setText(format);
                            }
                        }
                        isLoading = false;
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        // On failure nothing is cleared, so the results view shows whatever the
                        // previous search left in the adapter.
                        showResults();
                        isLoading = false;
                    }
                });
    }
}
