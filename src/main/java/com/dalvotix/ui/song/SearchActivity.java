/*
 * Song search screen built on a shared search base class: typing loads suggestions, and a
 * submitted search loads results in pages of 20 into a RecyclerView. onTextChanged cancels any
 * running search and suggestion request, then either goes back to the home view for empty text or
 * asks SuggestPresenter for suggestions, which are shown once loaded. Picking a suggestion fills
 * the box and runs the search. loadResultPage sends one page request at a time, guarded by
 * isLoadingMore and isLoading, and chooses page 1 or the next page based on whether the adapter
 * already holds songs. The loadTag and pageIndex fields decide which analytics events fire on load
 * and when leaving.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.MusicSearchSuggestData;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.SongsData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.presenter.SuggestPresenter;
import com.dalvotix.ui.song.adapter.SearchSuggestAdapter;
import com.dalvotix.ui.song.adapter.SongSearchAdapter;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.SearchSongBoxView;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.twinklingRefreshLayoutSupply.NoMoreFooterView;
import com.midenix.songengine.utils.ValidationUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends com.dalvotix.ui.common.SearchActivity {

    private RecyclerView suggestsList;
    private SuggestPresenter suggestPresenter;
    private View feedbackView;
    /**
     * 1 for the first page of a search and raised by one for each later page; sent as the "page"
     * parameter.
     */
    private int pageNumber;
    /**
     * Page size sent to the server; a reply with fewer songs than this is treated as the last
     * page.
     */
    private final int PAGE_SIZE = 20;
    /**
     * The current search request; cancelSearch disposes it.
     */
    private Disposable searchDisposable;
    /**
     * Set when a suggestion is picked and cleared in loadResultPage. While it is true, onTextChanged
     * returns at once, so the text filled in from the suggestion does not reload suggestions or
     * cancel the search it starts.
     */
    private boolean suggestSelected = false;

    /**
     * Holds the loaded songs; whether it is empty decides between a first-page and a next-page
     * request in loadResultPage.
     */
    private SongSearchAdapter resultAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feedback link sits inside the status view's empty layout, so it appears with the
        // empty view and opens NoMusicFeedback.
        feedbackView = statusView.getEmptyView().findViewById(R.id.feedback_tv);
        suggestsList = (RecyclerView)findViewById(R.id.id_suggests_rv);

        feedbackView.setOnClickListener(this);

        suggestPresenter = new SuggestPresenter(this, new SuggestPresenter.SuggestPresenterListener() {
            @Override
            public void onSuggestionsLoaded() {
                showSuggestions();
            }
        });

        initSuggestList();

        AnalyticsTracker.logEvent("song_search_touch");
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.sp_song_search_hint);
    }

    @Override
    public void onTextChanged() {
        if (suggestSelected) {
            return;
        }
        // Each edit drops pending suggestions and the running search, so replies for old text
        // cannot overwrite what belongs to the new text.
        suggestPresenter.cancelRequest();
        suggestPresenter.clearSuggestions();
        // cancelSearch also clears isLoadingMore; searchDisposable stays set after the first
        // search, so this runs on every later edit.
        if (null != searchDisposable) {
            cancelSearch();
        }

        // Empty text switches back to the home view instead of requesting suggestions for an empty
        // query.
        if (!ValidationUtils.isNonEmptyString(searchBox.getText())) {
            showResultList();
            showHome();
        } else {
            suggestPresenter.loadSuggestions(searchBox.getText());
        }
    }

    @Override
    public void onSearchCleared() {
        // showHasResult sets pageIndex to 1 and showNoResult sets it to 2 on a first load; each of
        // the three cases logs its own event before the screen closes.
        if (pageIndex == 1) {
            AnalyticsTracker.logEvent("search_result_cancel_page");
        } else if (pageIndex == 2) {
            AnalyticsTracker.logEvent("search_no_result_cancel_page");
        } else {
            AnalyticsTracker.logEvent("search_cancel_touch");
        }
        finish();
    }

    @Override
    public void onSearchCancelled() {
        // Called by the search error handler: if songs are already listed, the error shows as a
        // network toast and they stay visible; otherwise the full error view is shown.
        if (resultAdapter.getItemCount() > 0) {
            NetworkDialogs.showNetworkToast(this);
        } else {
            showError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the search in flight stops its callbacks from reaching the views of a
        // destroyed activity.
        cancelSearch();
        if (null != suggestPresenter) {
            suggestPresenter.cancelRequest();
        }
    }


    @Override
    public boolean canSearch() {
        // Only empty text is rejected; text made of spaces passes and is sent as the search term.
        if (searchBox.getText().length() <= 0) {
            ToastUtil.showCenteredToast(this, getString(R.string.sp_search_song_tip));
            return false;
        }
        return true;
    }

    @Override
    public void prepareSearch() {
        // The adapter is emptied so loadResultPage takes the page 1 path. isLoading is reset
        // because the previous search may have set it when it reached its last page.
        resultAdapter.clearSongs();
        resultWrapperAdapter.notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    public void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultList.setLayoutManager(layoutManager);

        resultAdapter = new SongSearchAdapter(this, new ArrayList<Song>());
        // The wrapper lets a loading or no-more footer sit below the songs, so list changes are
        // notified through the wrapper rather than resultAdapter.
        resultWrapperAdapter = new HeaderFooterWrapperAdapter<>(resultAdapter, this);
        resultList.setAdapter(resultWrapperAdapter);

        resultAdapter.setOnSongClickListener(new SongSearchAdapter.OnSongClickListener() {
            @Override
            public void onSongClick(Song song) {
                AnalyticsTracker.logEvent("song_details_open_result");
                CommonUtils.openSongDetail(SearchActivity.this, song);
            }

            @Override
            public void onSingClick(Song song) {
                Bundle bundle = new Bundle();
                bundle.putString("song_engin_name", song.getName());
                bundle.putString("song_engin_id", song.getMusicId());
                bundle.putString("song_engin_singers", song.getArtists());
                SongNavigator.startSong(SearchActivity.this, bundle);
                AnalyticsTracker.logEvent("search_sing_touch");
                AnalyticsTracker.logEnumEvent("sing_touch",
                        LogEventConst.Location.location,
                        LogEventConst.Location.Tag.search.tagName);
            }
        });

        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bottom has been reached. This fires on every scroll event, but the guard in
                // loadResultPage allows only one request at a time. The load-more tag keeps later
                // pages from changing pageIndex or logging first-load events.
                if (!recyclerView.canScrollVertically(1) && !isLoadingMore && !isLoading) {
                    loadTag = loadMoreTag;
                    loadResultPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the keyboard whenever scrolling comes to rest, the same as the suggestion
                // list does.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideKeyboard(SearchActivity.this.getCurrentFocus(), SearchActivity.this);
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

    /**
     * Logs where the search came from, then requests a page; once prepareSearch has emptied the
     * adapter, that is page 1.
     */
    @Override
    public void loadSearchResults() {

        // searchSource holds the tag of what started the search, which is logged as the source.
        if (searchSource.equals(SearchSongBoxView.EDITOR_TAG)) {
            // Keyboard searches log one extra event besides search_touch; the button and
            // suggestion sources log only search_touch, and any other source logs nothing.
            AnalyticsTracker.logEvent("search_keyboard_touch");
            AnalyticsTracker.logEnumEvent("search_touch",
                    LogEventConst.SearchLocation.location,
                    LogEventConst.SearchLocation.Tag.keyboard.tagName);
        } else if (searchSource.equals(SearchSongBoxView.BUTTON_TAG)) {
            AnalyticsTracker.logEnumEvent("search_touch",
                    LogEventConst.SearchLocation.location,
                    LogEventConst.SearchLocation.Tag.icon.tagName);
        } else if (searchSource.equals(SearchSongBoxView.SUGGEST_TAG)) {
            AnalyticsTracker.logEnumEvent("search_touch",
                    LogEventConst.SearchLocation.location,
                    LogEventConst.SearchLocation.Tag.suggest.tagName);
        }

        loadResultPage();
    }

    private void initSuggestList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        suggestsList.setLayoutManager(linearLayoutManager);

        SearchSuggestAdapter searchSuggestAdapter = suggestPresenter.getSuggestAdapter();
        suggestsList.setAdapter(searchSuggestAdapter);
        searchSuggestAdapter.setOnSuggestClickListener(new SearchSuggestAdapter.OnSuggestClickListener() {
            @Override
            public void onSuggestClick(final MusicSearchSuggestData.SuggestsBean suggestsBean) {
                // Suggestions without a search string are ignored, so tapping them does nothing.
                if (ValidationUtils.isNonEmptyString(suggestsBean.getSearch())) {
                    // Set before setText, so onTextChanged ignores the filled-in text.
                    suggestSelected = true;
                    searchBox.setText(suggestsBean.getSearch());
                    searchBox.updateButtons(false);
                    // Runs the base search with the suggestion tag, so loadSearchResults logs it
                    // as a search started from a suggestion.
                    search(SearchSongBoxView.SUGGEST_TAG);
                    closeKeyboard(rootLayout);
                }
            }
        });

        suggestsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideKeyboard(SearchActivity.this.getCurrentFocus(), SearchActivity.this);
                }
            }
        });
    }



    /**
     * Both helpers call showResults first and then choose which list is visible; suggestions and
     * results share one area and are never shown together.
     */
    private void showSuggestions() {
        showResults();
        resultList.setVisibility(View.GONE);
        suggestsList.setVisibility(View.VISIBLE);
    }

    private void showResultList() {
        showResults();
        resultList.setVisibility(View.VISIBLE);
        suggestsList.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.feedback_tv) {
            ActivityNavigator.startActivity(this, NoMusicFeedback.class);
        }
    }

    public void loadResultPage() {
        // Prevent multiple requests to be sent
        if (isLoadingMore || isLoading) {
            return;
        }
        // Set before the request and cleared on response, on error or by cancelSearch; together
        // with isLoading it keeps the scroll listener from sending duplicate page requests.
        isLoadingMore = true;
        // Cleared here, so edits made after the suggested search has started are handled by
        // onTextChanged again.
        suggestSelected = false;

        Map<String, String> params = new HashMap<>();
        params.put("search", searchBox.getText());

        params.put("size", "" + PAGE_SIZE);
        ArrayList<Song> songs = resultAdapter.getSongs();

        // A non-empty adapter means a next page: the page number rises and the last song's musicId
        // is sent with it. Example: after a first page of 20 songs, the next call sends page 2 and
        // the 20th song's musicId.
        if (songs != null && songs.size() > 0) {
            pageNumber++;
            params.put("page", "" + pageNumber);
            params.put("musicId", songs.get(songs.size() - 1).getMusicId());
            showResultList();
            // A loading footer shows below the existing results, instead of the full-screen
            // loading view used for page 1.
            resultWrapperAdapter.setRefreshFooter(new com.lcodecore.tkrefreshlayout.footer.LoadingView(this));
        } else {
            // Page 1 resets the counter, so a new search starts numbering again from 1.
            pageNumber = 1;
            params.put("page", "" + pageNumber);
            showLoading();
        }

        // Once a search starts, the pending suggestions are no longer needed, so their request is
        // dropped.
        if (null != suggestPresenter) {
            suggestPresenter.cancelRequest();
        }

        searchDisposable = ServiceManager.INS.getMideNixService().searchSongs(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongsData>() {
                    @Override
                    public void onResponse(ServerResponse<SongsData> response) throws Exception {
                        showResultList();
                        // The loading footer is removed on every outcome before the result decides
                        // which footer, if any, is attached.
                        resultWrapperAdapter.setRefreshFooter((com.lcodecore.tkrefreshlayout.IBottomView) null);
                        if (response.getCode() == 0) {
                            ArrayList<Song> newSearchResult = response.getData().getMusics();
                            // These calls only affect analytics and pageIndex, and only on a first
                            // load; on load-more pages both return without doing anything.
                            if (newSearchResult.size() == 0) {
                                showNoResult();
                            } else {
                                showHasResult();
                            }
                            // A short page is the last one. If nothing was ever found, the empty
                            // view is shown; otherwise the songs are appended, the no-more footer
                            // is attached, and isLoading is set so no further pages load until
                            // prepareSearch resets it. Example: a second page of 7 songs is
                            // appended and ends paging.
                            if (newSearchResult.size() < PAGE_SIZE) {
                                if (resultAdapter.getSongs().size() == 0 && newSearchResult.size() == 0) {
                                    showEmpty();
                                } else {
                                    isLoading = true;
                                    resultAdapter.addSongs(response.getData().getMusics());
                                    resultWrapperAdapter.notifyDataSetChanged();
                                    resultWrapperAdapter.setRefreshFooter(new NoMoreFooterView(SearchActivity.this));
                                }
                            } else {
                                // A full page of 20 keeps paging open for the next time the list
                                // is scrolled to the bottom.
                                resultAdapter.addSongs(response.getData().getMusics());
                                resultWrapperAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero code goes through the same no-result analytics but
                            // otherwise leaves the list as it is.
                            showNoResult();
                        }
                        isLoadingMore = false;
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        showResultList();
                        resultWrapperAdapter.setRefreshFooter((com.lcodecore.tkrefreshlayout.IBottomView) null);
                        isLoadingMore = false;
                        onSearchCancelled();
                    }
                });
    }

    private void cancelSearch() {
        if (null != searchDisposable) {
            searchDisposable.dispose();
        }
        // Cleared even if the request had already finished, so the next page load is not blocked.
        isLoadingMore = false;
    }

    private void showNoResult() {
        // Only the first load of a search sets pageIndex and logs the page event; load-more pages
        // leave both unchanged.
        if (loadTag.equals(firstLoadTag)) {
            pageIndex = 2;
            AnalyticsTracker.logEvent("search_no_result_page");
        }
    }

    private void showHasResult() {
        if (loadTag.equals(firstLoadTag)) {
            pageIndex = 1;
            AnalyticsTracker.logEvent("search_result_page");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.song_search;
    }


}
