/*
 * Lets the user choose a hashtag from stored history, from server search results, or by adding the
 * typed text as a new tag, then returns it with the caller's "start" extra echoed back. History is
 * read from DataStoreDao under "tag_search_history" when the screen opens and when search mode
 * ends, and each explicit search adds to it. Typing runs quiet live searches, while submitting
 * runs an explicit search; both go through searchTags, which disposes any request still in flight
 * so that only the latest query updates the list. onDestroy disposes the same shared
 * requestDisposable.
 */
package com.dalvotix.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Tag;
import com.dalvotix.bean.TagList;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.dao.DataStoreDao;
import com.dalvotix.ormlite.model.DataStore;
import com.dalvotix.ui.community.adapter.TagAdapter;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.SearchBoxView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class TagSearchActivity extends BaseActivity implements View.OnClickListener {

    private SearchBoxView searchBox;
    private View recentBox;
    private View clearButton;
    private RecyclerView recyclerView;
    private TagAdapter tagAdapter;
    private View tagAddBox;
    private TextView tagAddText;
    /**
     * Set only by showAddTag, always to the bare key without "#"; it is what a tap on the add box
     * returns.
     */
    private String currentTag;

    /**
     * Holds the one active search request so that a newer search or onDestroy can cancel it.
     */
    private Disposable requestDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tag_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchBox = (SearchBoxView) findViewById(R.id.search_box_view);
        searchBox.configure(false, getString(R.string.sp_search_by_hashtag), getString(R.string.sp_cancel));

        recentBox = findViewById(R.id.recent_box);
        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(this);

        tagAddBox = findViewById(R.id.tag_add_box);
        tagAddText = (TextView) findViewById(R.id.tag_add);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tagAdapter = new TagAdapter(this);
        recyclerView.setAdapter(tagAdapter);
        searchBox.setTitle(getString(R.string.sp_add_hashtag));
        // The screen opens on the recent-history list.
        showHistory(true);

        setupListeners();
    }

    /**
     * Passing false only hides the recent header and leaves the list as it is, so callers clear
     * the adapter themselves when needed. With true and an empty store, the header is hidden as
     * well.
     */
    private void showHistory(boolean need) {
        if (need) {
            List<DataStore> list = DataStoreDao.getInstance().findList("tag_search_history");
            if (ValidationUtils.isNonEmptyCollection(list)) {
                recentBox.setVisibility(View.VISIBLE);
                List<Tag> tags = new ArrayList<>();
                for (DataStore dataStore : list) {
                    Tag tag = new Tag();
                    // The store row id is carried into the Tag so that onTagDelete can remove the
                    // matching row.
                    tag.setId(dataStore.getId());
                    tag.setTitle(dataStore.getValue());
                    tags.add(tag);
                }
                tagAdapter.setTags(tags, false);
            } else {
                recentBox.setVisibility(View.GONE);
            }
        } else {
            recentBox.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        searchBox.setListener(new SearchBoxView.SearchBoxListener() {
            // This is shared by onSearch and onKeywordChanged so a text change that follows an
            // explicit search can be told apart.
            private long lastSearchTime;
            @Override
            public void onCloseClick() {
                finish();
            }

            @Override
            public void onSearchEntryClick() {
                // Entering search mode hides the history and empties the list, so only search
                // results appear there.
                showHistory(false);
                tagAdapter.clearTags();
            }

            @Override
            public void onDoneClick() {
                // Leaving search mode reloads the history and hides any add-tag suggestion.
                showHistory(true);
                tagAddBox.setVisibility(View.GONE);
            }

            @Override
            public void onSendClick() {

            }

            @Override
            public void onSearch(String key) {
                searchTags(key, false);
                // The time is stamped after the request starts; onKeywordChanged compares against
                // it.
                lastSearchTime = System.currentTimeMillis();
            }

            @Override
            public void onNetworkUnavailable() {
                NetworkDialogs.showNetworkToast(TagSearchActivity.this);
            }

            @Override
            public void onKeywordChanged(String key) {
                // skip live search right after an explicit search
                if (System.currentTimeMillis() - lastSearchTime > 1000L) {
                    // Example: after an explicit search at t=5000 ms, a change at 5600 ms is
                    // skipped because the gap is 600, while one at 6200 ms runs. Hiding the add
                    // box first clears a suggestion left over from the last explicit search.
                    tagAddBox.setVisibility(View.GONE);
                    searchTags(key, true);
                }
            }
        });

        tagAddBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentTag can be null if no suggestion was shown; finishWithTag then does
                // nothing.
                finishWithTag(currentTag);
            }
        });

        tagAdapter.setListener(new TagAdapter.TagListener() {
            @Override
            public void onTagClick(Tag tag) {
                finishWithTag(tag.getTitle());
            }

            @Override
            public void onTagDelete(Tag tag) {
                // Only tags that carry an id are removed from the store; the list is redrawn
                // either way.
                if (tag.getId() != null) {
                    DataStoreDao.getInstance().deleteById(tag.getId());
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
    }

    private void finishWithTag(String tag) {
        // An empty tag leaves the activity open with no result set.
        if (ValidationUtils.isNonEmptyString(tag)) {
            Intent intent = new Intent();
            // Echoes the caller's insert position back so CoverEditBaseActivity can insert there.
            intent.putExtra("start", getIntent().getIntExtra("start", 0));
            intent.putExtra("tag", tag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * When isLiveSearch is true this is the quiet live search: no dialog, no history entry, no
     * error toast, and "0" is sent. When false it is the explicit search: progress dialog, history
     * entry, error toast, and "1".
     */
    private void searchTags(final String key, final boolean isLiveSearch) {
        // Cancels the previous query so that a late response to older text cannot overwrite newer
        // results.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        final ProgressDialog progressDialog = isLiveSearch ? null : DialogUtil.showDialog(this, getString(R.string.sp_requesting));
        if (!isLiveSearch) {
            // The key is stored before the request is sent, so it lands in history even if the
            // search fails.
            DataStoreDao.getInstance().saveList("tag_search_history", key);
        }

        requestDisposable = ServiceManager.INS.getMideNixService().searchTags(key, isLiveSearch ? "0" : "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse<TagList>>() {
                    @Override
                    public void accept(ServerResponse<TagList> tagListServerResponse) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        if (tagListServerResponse.getCode() == 0) {
                            // A code of 0 is treated as success, and the data is read without a
                            // null check.
                            List<Tag> tags = tagListServerResponse.getData().getTags();
                            if (isLiveSearch) {
                                if (ValidationUtils.isNonEmptyCollection(tags)) {
                                    tagAdapter.setTags(tags, false);
                                } else {
                                    tagAdapter.clearTags();
                                }
                            } else {
                                if (ValidationUtils.isNonEmptyCollection(tags)) {
                                    tagAdapter.setTags(tags, false);
                                    // if there is no "match" tag in the list, show in the upper "tag add" box
                                    boolean hasMatch = false;
                                    for (Tag tag : tags) {
                                        // The match is exact and case-sensitive. Example: key
                                        // "rock" with results "Rock" and "rocknroll" finds no
                                        // match, so "#rock" is offered in the add box.
                                        if (tag.getTitle().equals(key)) {
                                            hasMatch = true;
                                        }
                                    }
                                    if (!hasMatch) {
                                        showAddTag(key);
                                    }
                                } else {
                                    // With no results at all, the typed key is offered as a new
                                    // tag and the list is emptied.
                                    showAddTag(key);
                                    tagAdapter.clearTags();
                                }
                            }
                        } else {
                            // Failed live searches stay silent; only explicit ones show a toast.
                            if (!isLiveSearch) {
                                ToastUtil.showCenteredToast(TagSearchActivity.this, getString(R.string.sp_request_error));
                            }
                        }
                    }

                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        if (!isLiveSearch) {
                            ToastUtil.showCenteredToast(TagSearchActivity.this, getString(R.string.sp_request_error));
                        }
                    }
                });
    }

    private void showAddTag(String key) {
        tagAddBox.setVisibility(View.VISIBLE);
        // Only the label carries the "#"; the stored and returned tag does not.
        tagAddText.setText("#" + key);
        currentTag = key;
    }

    @Override
    public void onClick(View view) {
        if (view == clearButton) {
            // Wipes every stored history entry, then hides the header and empties the list.
            DataStoreDao.getInstance().clear("tag_search_history");
            showHistory(false);
            tagAdapter.clearTags();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing here keeps a pending response from touching the views of a finished activity.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        super.onDestroy();
    }
}
