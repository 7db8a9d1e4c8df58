/*
 * Runs one suggestion query at a time for the search box. loadSuggestions disposes any pending
 * subscription, then fetches on the io scheduler and delivers the reply on the main thread. There
 * the reply fills the adapter from getSuggestAdapter and then pings the listener; clearSuggestions
 * and cancelRequest act on the adapter and the request separately.
 */
package com.dalvotix.ui.presenter;

import android.content.Context;

import com.dalvotix.bean.MusicSearchSuggestData;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.song.adapter.SearchSuggestAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads song-search suggestions for the typed text into its adapter. Only the latest request
 * counts: a new one or cancelRequest drops the one in flight. Failures leave the list as it is.
 */
public class SuggestPresenter {

    public interface SuggestPresenterListener {
        void onSuggestionsLoaded();
    }

    private final SearchSuggestAdapter suggestAdapter;
    private final SuggestPresenterListener listener;
    /**
     * Subscription of the query in flight; null after cancelRequest but left set after a query
     * completes, and disposing a finished subscription does nothing.
     */
    private Disposable request;

    public SuggestPresenter(Context context, SuggestPresenterListener listener) {
        this.suggestAdapter = new SearchSuggestAdapter(context);
        this.listener = listener;
    }

    public SearchSuggestAdapter getSuggestAdapter() {
        return suggestAdapter;
    }

    public void loadSuggestions(final String text) {
        // Disposing first means a slower reply for older text can never arrive after, and
        // overwrite, the suggestions for newer text.
        cancelRequest();
        request = ServiceManager.INS.getMideNixService().getMusicSearchSuggestions(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<MusicSearchSuggestData>() {
                    @Override
                    protected void onResponse(ServerResponse<MusicSearchSuggestData> response) throws Exception {
                        // A non-zero code or missing data is dropped silently, so the adapter
                        // keeps its previous suggestions and the listener is not called.
                        if (response.getCode() == 0 && response.getData() != null) {
                            suggestAdapter.setSuggests(response.getData().getSuggests(), text);
                            suggestAdapter.notifyDataSetChanged();
                            listener.onSuggestionsLoaded();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                    }
                });
    }

    public void cancelRequest() {
        if (request != null) {
            request.dispose();
            request = null;
        }
    }

    /**
     * Empties the adapter without touching a pending request, so call cancelRequest first or a
     * late reply can refill the list.
     */
    public void clearSuggestions() {
        suggestAdapter.clearSuggests();
    }
}
