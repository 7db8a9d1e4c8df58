/*
 * Search header with two states: a top bar with close and optional send buttons plus a tappable
 * entry box, and an expanded mode with a text input, done button and search button. Tapping the
 * entry box switches to the input and shows the keyboard; done switches back. Text edits swap the
 * done button and icon for the search button, and both the IME search action and the search button
 * go through submitSearch, which checks the keyword and network before reporting to the
 * SearchBoxListener. Every listener call is null-guarded, so the view works before setListener is
 * called.
 */
package com.dalvotix.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.utils.NetworkUtils;
import com.midenix.songengine.utils.ValidationUtils;

public class SearchBoxView extends LinearLayout
        implements View.OnClickListener {

    /**
     * Callbacks to the host; onKeywordChanged fires on every edit with the trimmed text, while
     * onSearch fires only for a submitted keyword that passed the checks in submitSearch.
     */
    public interface SearchBoxListener {
        void onCloseClick();
        void onSendClick();
        void onSearchEntryClick();
        void onSearch(String keyword);
        void onDoneClick();
        void onNetworkUnavailable();
        void onKeywordChanged(String keyword);
    }

    private View topBar;

    private ImageView closeButton;

    private View sendButton;

    private View searchRoot;

    private View searchEntryBox;

    private TextView searchEntryText;

    private View searchBox;

    private EditText searchInput;

    private View searchIcon;

    private TextView doneButton;

    private View searchButton;

    private TextView titleView;

    private SearchBoxListener listener;

    /**
     * Kept from construction for ContextCompat.getColor when onClick switches the root background.
     */
    private Context context;

    public SearchBoxView(Context context) {
        super(context);
        init(context);
    }

    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_search_box, this, true);

        this.topBar = findViewById(R.id.top_bar);
        closeButton = (ImageView) findViewById(R.id.close);
        sendButton = findViewById(R.id.send);

        searchRoot = findViewById(R.id.search_root);
        searchEntryBox = findViewById(R.id.search_entry_box);
        searchEntryText = (TextView) findViewById(R.id.search_entry_text);

        searchBox = findViewById(R.id.search_box);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchIcon = findViewById(R.id.icon_search);
        doneButton = (TextView) findViewById(R.id.done);
        searchButton = findViewById(R.id.search_btn);
        // This id may not exist in this layout. setTitle therefore tolerates a null titleView.
        titleView = (TextView) findViewById(R.id.title);

        closeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        searchEntryBox.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for the search action consumes it; any other action returns false
                // so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }

                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Uses the untrimmed text, so input of only spaces still shows the search button
                // even though submitSearch trims it to empty.
                boolean hasText = ! s.toString().isEmpty();
                updateSearchState(hasText);
            }

            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onKeywordChanged(s.toString().trim());
                }
            }
        });
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void updateSearchState(boolean hasText) {
        // The search button and the done button never show together: text present shows search and
        // hides done and the search icon; empty text reverses that.
        searchButton.setVisibility(hasText ? VISIBLE : INVISIBLE);
        doneButton.setVisibility(hasText ? INVISIBLE : VISIBLE);
        searchIcon.setVisibility(hasText ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (listener != null) {
                listener.onCloseClick();
            }
        } else if (v == sendButton) {
            if (listener != null) {
                listener.onSendClick();
            }
        } else if (v == searchEntryBox) {
            // Entering search mode hides the top bar, darkens the root background and replaces the
            // entry box with the input box; the done branch below restores each of these.
            topBar.setVisibility(GONE);
            searchRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBlack));
            searchEntryBox.setVisibility(INVISIBLE);
            searchBox.setVisibility(VISIBLE);
            DisplayUtils.showKeyboard(searchInput);
            if (listener != null) {
                listener.onSearchEntryClick();
            }
        } else if (v == doneButton) {
            topBar.setVisibility(VISIBLE);
            searchRoot.setBackgroundColor(Color.WHITE);
            searchEntryBox.setVisibility(VISIBLE);
            searchBox.setVisibility(INVISIBLE);
            DisplayUtils.hideKeyboard(searchInput);
            if (listener != null) {
                listener.onDoneClick();
            }
        } else if (v == searchButton) {
            submitSearch();
        }
    }

    private void submitSearch() {
        // Example: input "  love  " becomes "love"; a keyword rejected by
        // ValidationUtils.isNonEmptyString returns with no callback, and when NetworkUtils reports
        // no network only onNetworkUnavailable fires.
        String keyword = getText().trim();
        if (! ValidationUtils.isNonEmptyString(keyword)) {
            return;
        }

        if (! NetworkUtils.isNetworkAvailable(getContext())) {
            if (listener != null) {
                listener.onNetworkUnavailable();
            }
            return;
        }

        // The Handler is bound to the calling thread's looper; 300 ms later it resets the buttons
        // to the empty state, so the done button and icon return while the keyword stays in the
        // input until the next edit.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                updateSearchState(false);
            }
        }, 300);

        DisplayUtils.hideKeyboard(searchInput);
        if (listener != null) {
            listener.onSearch(keyword);
        }
    }

    public void setListener(SearchBoxListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return searchInput.getText().toString();
    }

    public void configure(boolean hasShare, String searchHint, String doneText) {
        // hasShare hides the send button with INVISIBLE, so it keeps its space in the top bar; the
        // same hint goes to both the entry box text and the input.
        sendButton.setVisibility(hasShare ? VISIBLE : INVISIBLE);
        searchEntryText.setHint(searchHint);
        searchInput.setHint(searchHint);
        doneButton.setText(doneText);
    }
}
