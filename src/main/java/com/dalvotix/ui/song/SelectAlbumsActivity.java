/*
 * Hosts a photo-picking screen that embeds an AlbumsFragment and configures it from the launching
 * intent. The intent supplies a selection limit and any previously chosen image ids, which are
 * passed on as fragment arguments. A listener on the fragment's adapter keeps a "picked/limit"
 * counter current and shows a dialog when the limit is hit. The complete button returns the
 * adapter's selected ids and URLs, plus the caller's name extra when present, under result code
 * 401; the back button finishes without setting a result. The extra keys are public static so
 * callers such as ShareActivity build their bundles with the same strings.
 */
package com.dalvotix.ui.song;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Photo;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.user.album.AlbumsFragment;
import com.dalvotix.ui.user.album.PhotoPickerAdapter;

import java.util.ArrayList;

public class SelectAlbumsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Limit used only when the activity starts with no extras at all; ShareActivity also passes it
     * explicitly.
     */
    public static int defaultSelectCount = 15; // 默认选择15张图

    /**
     * Custom result code set on completion, used instead of the standard RESULT_OK value.
     */
    public static int resultCodeSelected = 401;

    public static String slidesKeysExtra = "slides_keys";

    public static String slidesUrlsExtra = "slides_urls";

    public static String selectNumsExtra = "selectNums";

    public static String nameExtra = "name";

    /**
     * Maximum number of photos, handed to the fragment and shown as the counter's denominator.
     */
    private int selectCount = 0;

    private TextView selectNumsView;

    private ImageView backBtn;

    private TextView completeBtn;

    private AlbumsFragment albumFragment;

    /**
     * Image ids chosen earlier, forwarded so the fragment can preselect them; stays null when not
     * supplied.
     */
    private ArrayList<String> selectedAlbums;

    @Override
    protected int getLayoutId() {
        return R.layout.other_user_select_ablums;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // With any extras present the limit falls back to 0, not 15, so a caller passing
            // extras must include selectNums to get a nonzero limit.
            selectCount = bundle.getInt(selectNumsExtra, 0);
            selectedAlbums = bundle.getStringArrayList(slidesKeysExtra);
        }else{
            selectCount = defaultSelectCount;
        }
        selectNumsView = (TextView) findViewById(R.id.selectNums);
        completeBtn = (TextView) findViewById(R.id.id_complete_btn);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        albumFragment = new AlbumsFragment();
        Bundle albumFragmentArguments = new Bundle();
        albumFragmentArguments.putBoolean("showCamera", true);
        albumFragmentArguments.putBoolean("showAvatar", true);
        albumFragmentArguments.putInt("selectCount", selectCount);
        if (selectedAlbums!=null) {
            albumFragmentArguments.putStringArrayList("selectAlbums", selectedAlbums);
        }
        albumFragment.setArguments(albumFragmentArguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, albumFragment).commit();
        // Runs the commit at once so the fragment is added before its adapter is read on the next
        // line.
        getSupportFragmentManager().executePendingTransactions();
        albumFragment.getPhotoAdapter().setOnSelectionChangeListener(new PhotoPickerAdapter.OnSelectionChangeListener(){

            @Override
            public void onSelectionChanged(int position, Photo photo, int selectedCount) {
                // The counter text is set only here, so until the first selection change it shows
                // whatever the layout provides.
                updateSelectedText(selectedCount);
            }

            @Override
            public void onSelectionLimitReached() {
                // Informational dialog with a single button; both callbacks dismiss with the
                // state-loss variant so dismissing after state is saved does not throw.
                final CommonDialog dialog = new CommonDialog();
                Bundle bundle = new Bundle();
                bundle.putString("song_dialog_content", getString(R.string.sp_choose_photos_nums_limit));
                bundle.putString("song_dialog_positce_btn", getString(R.string.sp_got_it));
                dialog.setArguments(bundle);
                dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismissAllowingStateLoss();
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismissAllowingStateLoss();
                    }
                });
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        completeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.id_complete_btn:
                Intent resultIntent = new Intent();
                // Ids and URLs are read from the adapter at tap time, so they reflect the current
                // selection rather than the ids passed in.
                resultIntent.putStringArrayListExtra(slidesKeysExtra, albumFragment.getPhotoAdapter().getSelectedImageIds());
                resultIntent.putStringArrayListExtra(slidesUrlsExtra, albumFragment.getPhotoAdapter().getSelectedUrls());
                if (getIntent().getExtras()!=null) {
                    String name = getIntent().getExtras().getString(nameExtra);
                    // The caller's name extra is echoed back unchanged, and only when it is
                    // non-null and non-empty.
                    if (name!=null&&!name.equals("")) {
                        resultIntent.putExtra(nameExtra, getIntent().getExtras().getString(nameExtra));
                    }
                }
                setResult(resultCodeSelected, resultIntent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Formats the counter as selected/limit, e.g. 3 picked with a limit of 15 shows "3/15".
     */
    private void updateSelectedText(int size){
        selectNumsView.setText(size+"/"+selectCount);
    }
}
