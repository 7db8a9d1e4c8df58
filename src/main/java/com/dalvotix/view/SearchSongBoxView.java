/*
 * Single-state search box: an input with a done button and a search button, without the entry box
 * or top bar of SearchBoxView. Typing swaps done for search, and a search started from the
 * keyboard or the button runs submitSearch, which trims the keyword, checks it and the network,
 * then reports it to SearchSongBoxListener with a tag naming where it came from. setText routes
 * programmatic text through the same watcher as typing.
 */
package com.dalvotix.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.utils.DisplayUtils;
import com.dalvotix.utils.NetworkUtils;
import com.midenix.songengine.utils.ValidationUtils;

public class SearchSongBoxView extends LinearLayout
        implements View.OnClickListener {

    /**
     * Public tag values passed as the second argument of onSearch so the listener can tell sources
     * apart: EDITOR_TAG for the keyboard's search action, BUTTON_TAG for the search button.
     */
    public static String EDITOR_TAG = "search_editor";
    public static String BUTTON_TAG = "search_button";
    public static String SUGGEST_TAG = "search_suggest";

    /**
     * onKeywordChanged receives the trimmed text after every change, including ones made by
     * setText; onSearch receives the trimmed keyword and its source tag.
     */
    public interface SearchSongBoxListener {
        void onDoneClick();
        void onSearch(String keyword, String tag);
        void onNetworkUnavailable();
        void onKeywordChanged(String keyword);
    }

    private View searchRoot;

    private View searchBox;

    private EditText searchInput;

    private TextView doneButton;

    private View searchButton;

    private SearchSongBoxListener listener;

    private Context context;

    public SearchSongBoxView(Context context) {
        super(context);
        init(context);
    }

    public SearchSongBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchSongBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_search_song_box, this, true);

        searchRoot = findViewById(R.id.search_root);
        searchBox = findViewById(R.id.search_box);
        searchInput = (EditText) findViewById(R.id.search_input);
        doneButton = (TextView) findViewById(R.id.done);
        searchButton = findViewById(R.id.search_btn);

        doneButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; it submits with EDITOR_TAG, and other
                // actions return false to keep default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch(EDITOR_TAG);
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
                boolean hasText = ! s.toString().isEmpty();
                updateButtons(hasText);
            }

            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onKeywordChanged(s.toString().trim());
                }
            }
        });
    }

    /**
     * Setting text fires the text watcher, so the buttons and onKeywordChanged update as if the user
     * had typed it.
     */
    public void setText(String text){
        searchInput.setText(text);

    }

    /**
     * Two overloads accept plain or styled hints; the SpannableString form keeps its spans in the
     * hint.
     */
    public void sethint(String text){
        searchInput.setHint(text);

    }

    public void sethint(SpannableString text){
        searchInput.setHint(text);

    }
    /**
     * Either the search button or the done button is visible, never both; INVISIBLE keeps each
     * one's space so the layout does not shift.
     */
    public void updateButtons(boolean hasText) {
        searchButton.setVisibility(hasText ? VISIBLE : INVISIBLE);
        doneButton.setVisibility(hasText ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Done only hides the keyboard and notifies the listener; it leaves the input text and
        // button states as they are.
        if (v == doneButton) {
            DisplayUtils.hideKeyboard(searchInput);
            if (listener != null) {
                listener.onDoneClick();
            }
        } else if (v == searchButton) {
            submitSearch(BUTTON_TAG);
        }
    }

    private void submitSearch(String tag) {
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

        // Runs only after both checks pass: 300 ms later, on the calling thread's looper, the done
        // button comes back, while the keyboard is hidden at once and onSearch fires with the tag.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                updateButtons(false);
            }
        }, 300);

        DisplayUtils.hideKeyboard(searchInput);
        if (listener != null) {
            listener.onSearch(keyword, tag);
        }
    }

    public void setListener(SearchSongBoxListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return searchInput.getText().toString();
    }


}
