/*
 * Base for search screens that connects a SearchSongBoxView to abstract hooks and switches between
 * a home view, a result list and a status view. onCreate looks up the shared views, lets the
 * subclass set up in initViews, binds the box listener, shows home and opens the keyboard. Keyword
 * changes call prepareSearch and onTextChanged. A search from the box calls search, which resets
 * paging and hands off to loadSearchResults. The subclass then calls showResults, showEmpty or
 * showError.
 */
package com.dalvotix.ui.common;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.HeaderFooterWrapperAdapter;
import com.dalvotix.view.SearchSongBoxView;

public abstract class SearchActivity extends BaseActivity implements View.OnClickListener {

    public static String firstLoadTag = "search_list_firstload";
    public static String loadMoreTag = "search_list_loadmore";
    /**
     * search sets this to firstLoadTag and pageIndex to 0 right before loadSearchResults, so
     * together they describe the request being made.
     */
    public String loadTag;
    public boolean isLoadingMore = false;
    public RecyclerView resultList;
    public boolean isLoading = false;
    public String searchSource;
    public int pageIndex = 0;

    public LinearLayout rootLayout;
    public View homeView;
    public EasyStatusView statusView;
    public HeaderFooterWrapperAdapter resultWrapperAdapter;
    public SearchSongBoxView searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must already contain these ids when onCreate runs. Otherwise findViewById
        // returns null and the later calls on these fields fail.
        resultList = (RecyclerView) findViewById(R.id.rv_songs);
        rootLayout = (LinearLayout) findViewById(R.id.id_rootview);
        homeView = findViewById(R.id.search_home);
        searchBox = (SearchSongBoxView) findViewById(R.id.search_box_view);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);

        // initViews runs after the lookups so subclasses can use the fields, and before the home
        // view and hint are applied.
        initViews();
        bindSearchBox();
        showHome();
        searchBox.sethint(getSearchHint());
        openKeyboard(rootLayout);
    }

    private void bindSearchBox() {
        searchBox.setListener(new SearchSongBoxView.SearchSongBoxListener() {
            @Override
            public void onDoneClick() {
                // Done clears the search through the subclass and hides the keyboard from the root
                // layout.
                onSearchCleared();
                closeKeyboard(rootLayout);
            }

            @Override
            public void onSearch(String keyword, String tag) {
                search(tag);
            }

            @Override
            public void onNetworkUnavailable() {
                onSearchCancelled();
            }

            @Override
            public void onKeywordChanged(String string) {
                prepareSearch();
                onTextChanged();
            }
        });
    }

    /**
     * Does nothing when canSearch is false. The argument is stored as searchSource, but the box's
     * current text decides what happens. Empty text shows the empty state; otherwise paging
     * restarts at 0 and the first page loads.
     */
    public void search(String source) {
        if(!canSearch()) return;
        this.searchSource = source;

        prepareSearch();

        String text = searchBox.getText();
        // The list is hidden before loading and comes back only when the subclass calls
        // showResults.
        resultList.setVisibility(View.GONE);
        if (text.equals("")) {
            showEmpty();
        } else {
            loadTag = firstLoadTag;
            pageIndex = 0;
            loadSearchResults();
        }
    }

    public abstract String getSearchHint();
    public abstract void initViews();
    public abstract void loadSearchResults();
    public abstract void onTextChanged();
    public abstract void prepareSearch();
    public abstract boolean canSearch();
    public abstract void onSearchCleared();
    public abstract void onSearchCancelled();

    public void showHome() {
        homeView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        statusView.hide();
    }

    /**
     * The loading, empty and error states change only the status view and leave the home view and
     * list as they are.
     */
    public void showLoading() {
        statusView.showLoading();
    }

    public void showResults() {
        homeView.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        statusView.hide();
    }

    public void showEmpty() {
        statusView.showEmpty();
    }

    public void showError() {
        statusView.showError();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public abstract  void closeKeyboard(View v);
    public abstract void openKeyboard(View v);
}
