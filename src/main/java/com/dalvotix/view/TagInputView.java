/*
 * Text input with hashtags: typing '#' or tapping the tag entry asks the TagInputListener for a
 * tag at a cursor position, insertTag splices the chosen tag in, and setText colours every hashtag
 * with a foreground span. A text watcher keeps a length counter out of 300 and re-runs setText
 * after the text grows so that new tags are coloured. It uses ignoreChange to skip the change that
 * setText itself causes. getText returns the plain text with tags lower-cased.
 */
package com.dalvotix.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagInputView extends RelativeLayout {

    private EditText editText;

    private TextView countText;

    private View tagEntry;

    private TagInputListener listener;

    /**
     * Set just before setText replaces the content and cleared by the watcher's next
     * afterTextChanged, so that one change is not reprocessed.
     */
    private boolean ignoreChange = false;

    public interface TagInputListener {
        void onTagRequest(int cursorPosition);
    }

    public TagInputView(Context context) {
        super(context);
        initView(context);
    }

    public TagInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tag_input, this, true);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setMovementMethod(LinkMovementMethod.getInstance());
        countText = (TextView) findViewById(R.id.text_count);
        tagEntry = findViewById(R.id.tag_entry);

        setupListeners();
    }

    public void setHint(String plainText) {
        editText.setHint(plainText);
    }

    public void clearInputFocus() {
        editText.clearFocus();
    }

    private void setupListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single typed '#' triggers this; pasting text that contains '#' or
                // replacing a character does not. The position passed is just after the '#', so
                // typing '#' at index 3 requests a tag at 4.
                if (before == 0 && count == 1 && s.charAt(start) == '#') {
                    if (listener != null) {
                        listener.onTagRequest(start + 1);
                    }
                }

                countText.setText(s.toString().length() + "/" + 300);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Skip the change caused by setText re-highlighting the tags
                if (ignoreChange) {
                    ignoreChange = false;
                    return;
                }

                String newText = s.toString();
                // Re-highlighting runs only when the text grew; deletions keep the existing spans.
                // The cursor is saved first because setText replaces the content along with its
                // selection.
                if (ValidationUtils.isNonEmptyString(newText)
                        && previousText.length() < newText.length()) {
                    int cursor = editText.getSelectionStart();
                    setText(newText);
                    editText.setSelection(cursor);

                    ignoreChange = false;
                }
            }
        });

        tagEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int position = editText.getSelectionStart();
                    // getSelectionStart returns -1 when the field has no cursor, so that case maps
                    // to position 0.
                    position = position < 0 ? 0 : position;
                    listener.onTagRequest(position);
                }
            }
        });
    }

    public String getText() {
        String result = editText.getText().toString();

        // A tag is '#' plus 1 to 100 characters, each either underscore or anything other than
        // punctuation, separators and whitespace. In "hi #Rock_on! ok" the match is "#Rock_on".
        String regEx = "#[[^\\p{P}\\p{Z}\\s]_]{1,100}";
        Pattern p =  Pattern.compile(regEx);
        Matcher matcher = p.matcher(result);

        List<String> tags = new ArrayList<>();
        while (matcher.find()) {
            String tag = result.substring(matcher.start(), matcher.end());
            tags.add(tag);
        }

        // Tags are returned in lower case
        for (String tag : tags) {
             // Pattern and replacement are quoted so the tag is treated literally; replacing first
             // occurrences in match order turns "#Rock and #Rock" into "#rock and #rock".
             result = result.replaceFirst(Pattern.quote(tag), Matcher.quoteReplacement(tag.toLowerCase()));
        }

        return result;
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }

        SpannableString spannableString = new SpannableString(text);
        String regEx = "#[[^\\p{P}\\p{Z}\\s]_]{1,100}";
        Pattern p =  Pattern.compile(regEx);
        Matcher matcher = p.matcher(text);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#40a2ed")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The flag is raised before the replacement so the watcher's afterTextChanged for it
        // returns early instead of running the grow check again.
        ignoreChange = true;
        editText.setText(spannableString);
    }

    public void setListener(TagInputListener listener) {
        this.listener = listener;
    }

    public void insertTag(String tag, int position) {
        String origin = editText.getText().toString();

        // position must lie between 0 and the text length or substring throws. Example: "hi " with
        // position 3 and tag "rock" gives "hi #rock "; if the left part already ends in '#', as
        // after typing one, no second '#' is added.
        String leftPart = origin.substring(0, position);
        String rightPart = origin.substring(position, origin.length());

        if (! leftPart.endsWith("#")) {
            leftPart += "#";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(leftPart).append(tag).append(" ");

        leftPart = sb.toString();
        String newText =leftPart + rightPart;

        setText(newText);
        // The cursor lands right after the inserted tag and its trailing space, capped at 300.
        editText.setSelection(Math.min(leftPart.length(), 300));
    }
}
