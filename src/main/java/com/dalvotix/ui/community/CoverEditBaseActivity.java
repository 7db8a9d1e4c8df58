/*
 * Base screen for editing a cover image and a text that can hold tags. Tapping the cover opens the
 * album picker for one image, and a tag request from the tag input opens TagSearchActivity. Both
 * results come back through onActivityResult: a picked cover goes to the subclass's
 * onImagesSelected, and a picked tag is inserted into the tag input at the position the request
 * carried. onCreate looks up both views right after super.onCreate, so the layout in use must
 * contain the cover and tag input ids.
 */
package com.dalvotix.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.ui.song.SelectAlbumsActivity;
import com.dalvotix.view.TagInputView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;

public abstract class CoverEditBaseActivity extends BaseActivity implements View.OnClickListener {

    protected ImageView coverImage;
    protected TagInputView tagInputView;
    /**
     * Empty means no new cover has been picked yet. Once a subclass stores a picked key here, it
     * is sent back to the picker as the preselected image.
     */
    protected String coverImageId = "";

    /**
     * onActivityResult tells the two flows apart by these request codes.
     */
    public static int REQUEST_COVER_SELECT = 301;
    public static int REQUEST_TAG_SEARCH = 302;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        coverImage = (ImageView) findViewById(R.id.id_shareCover);
        coverImage.setOnClickListener(this);

        tagInputView = (TagInputView) findViewById(R.id.tag_input_view);
        tagInputView.setListener(new TagInputView.TagInputListener() {
            @Override
            public void onTagRequest(int position) {
                Bundle data = new Bundle();
                // TagSearchActivity echoes "start" back in its result, so the chosen tag lands
                // where the request came from.
                data.putInt("start", position);
                ActivityNavigator.startActivityForResult(CoverEditBaseActivity.this, TagSearchActivity.class, REQUEST_TAG_SEARCH, data);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == coverImage) {
            AnalyticsTracker.logEvent("cover_change_touch");
            Bundle data = new Bundle();
            // Limits the picker to one image and labels the request "selectCover"; that label
            // returns as the name extra and reaches onImagesSelected as methodName.
            data.putInt(SelectAlbumsActivity.selectNumsExtra, 1);
            data.putString(SelectAlbumsActivity.nameExtra, "selectCover");
            // Preselects the current cover so the picker opens with it marked.
            if (ValidationUtils.isNonEmptyString(coverImageId)) {
                ArrayList<String> selectedKeys = new ArrayList<>();
                selectedKeys.add(coverImageId);
                data.putStringArrayList(SelectAlbumsActivity.slidesKeysExtra, selectedKeys);
            }
            ActivityNavigator.startActivityForResult(this, SelectAlbumsActivity.class, REQUEST_COVER_SELECT, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COVER_SELECT && resultCode == SelectAlbumsActivity.resultCodeSelected) {
            ArrayList<String> slidesKeys = data.getStringArrayListExtra(SelectAlbumsActivity.slidesKeysExtra);
            ArrayList<String> slidesUrls = data.getStringArrayListExtra(SelectAlbumsActivity.slidesUrlsExtra);
            String methodName = data.getStringExtra(SelectAlbumsActivity.nameExtra);
            // Without keys nothing is reported to the subclass; the url list is passed on as
            // returned.
            if (slidesKeys == null) return;
            onImagesSelected(methodName, slidesKeys, slidesUrls);
        } else if (requestCode == REQUEST_TAG_SEARCH && resultCode == RESULT_OK) {
            String tag = data.getStringExtra("tag");
            // A missing "start" falls back to 0, which inserts at the beginning.
            int start = data.getIntExtra("start", 0);
            tagInputView.insertTag(tag, start);
        }
    }

    /**
     * Called only for cover picks that return resultCodeSelected with a non-null key list; urls
     * are expected to line up with keys by index.
     */
    protected abstract void onImagesSelected(String methodName, ArrayList<String> slidesKeys, ArrayList<String> slideUrls);
}
