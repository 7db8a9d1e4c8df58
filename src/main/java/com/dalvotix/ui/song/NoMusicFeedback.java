/*
 * Collects a report about a missing song from four text fields and sends it to the server.
 * onCreate binds the views, routes every click to this activity and caps the field lengths.
 * onClick then hides the keyboard, closes the screen, or validates and submits the report. Only
 * the song name is required; the other fields are sent as they are, even when empty. The submit
 * button stays disabled while a request runs and is turned back on for each outcome, and
 * dismissing the success dialog closes the activity.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.view.ToastBar;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.toast.ToastDialog;

public class NoMusicFeedback extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "NoMusicFeedback";

    private Button submitButton;
    private View rootView;
    private EditText songNameEdit;
    private EditText singerNameEdit;
    private EditText languageEdit;
    private EditText otherEdit;
    private ImageView backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.search_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        songNameEdit = (EditText) findViewById(R.id.songname_tv);
        singerNameEdit = (EditText) findViewById(R.id.singername_tv);
        languageEdit = (EditText) findViewById(R.id.language_tv);
        otherEdit = (EditText) findViewById(R.id.other_tv);
        rootView = findViewById(R.id.id_rootview);
        submitButton = (Button) findViewById(R.id.submit_btn);
        backButton = (ImageView) findViewById(R.id.id_back);

        submitButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Length filters cut off typed or pasted input at 20 characters for name, singer and
        // language, and at 200 for the free-text field, so a pasted 25-character name keeps only
        // its first 20.
        songNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        singerNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        languageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        otherEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

    }

    @Override
    public void onClick(View v) {
        // One listener serves three views, told apart by id; clicks on any other view do nothing.
        if (v.getId() == R.id.submit_btn) {
            // Only the song name is checked, and only for being empty, so a name made of spaces
            // passes.
            if (songNameEdit.getText().toString().isEmpty()) {
                showEmptyNameTip(getString(R.string.sp_song_name_when_search_empty));
            } else {
                // Disabled before subscribing so a second tap cannot send a duplicate report while
                // the request runs; both the response and the error handler turn it back on.
                submitButton.setEnabled(false);
                // The request runs on the io scheduler and its result is delivered on the main
                // thread, where the dialogs and the button may be touched.
                ServiceManager.INS.getMideNixService()
                        .submitMusicSearchFeedback(songNameEdit.getText().toString(), singerNameEdit.getText().toString(),
                                languageEdit.getText().toString(), otherEdit.getText().toString())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ServerResponseConsumer<Object>() {
                            @Override
                            public void onResponse(ServerResponse response) throws Exception {
                                // Code 0 counts as success; any other code shows the failure
                                // dialog and leaves the screen open so the user can submit again.
                                if (response.getCode() == 0) {
                                    ToastDialog toastDialog = new ToastDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("song_dialog_content", getString(R.string.sp_feedback_success_tip));
                                    bundle.putString("song_dialog_toast_type", "song_dialog_toast_success");
                                    toastDialog.setArguments(bundle);
                                    toastDialog.show(getSupportFragmentManager(), null);
                                    // The activity finishes only when this success dialog is
                                    // dismissed, not when the response arrives.
                                    toastDialog.setDismissListener(new ToastDialog.DismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            NoMusicFeedback.this.finish();
                                        }
                                    });
                                } else {
                                    ToastDialog toastDialog = new ToastDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("song_dialog_content", getString(R.string.sp_feedback_fail_tip));
                                    bundle.putString("song_dialog_toast_type", "song_dialog_toast_fail");
                                    toastDialog.setArguments(bundle);
                                    toastDialog.show(getSupportFragmentManager(), null);
                                }
                                // Runs for both codes; after a success the activity closes once
                                // the dialog is dismissed.
                                submitButton.setEnabled(true);
                            }
                        }, new ErrorConsumer() {
                            @Override
                            public void handleError(Throwable throwable) throws Exception {
                                // Failures of the request itself show a centered toast instead of
                                // a dialog, and the form stays filled in.
                                ToastUtil.showCenteredToast(NoMusicFeedback.this, getString(R.string.sp_request_error));
                                submitButton.setEnabled(true);
                            }
                        });
            }
        } else if (v.getId() == R.id.id_rootview) {
            // Tapping the background closes the soft keyboard.
            KeyboardUtils.hideKeyboard(rootView, NoMusicFeedback.this);
        } else if (v.getId() == R.id.id_back) {
            NoMusicFeedback.this.finish();
        }
    }

    /**
     * Shows the message for 2000 ms in a toast bar placed inside the emptyView container.
     */
    private void showEmptyNameTip(String string) {
        ToastBar.ToastBarBuilder.make((ViewGroup)findViewById(R.id.emptyView), string, 2000L).show();
    }
}
