/*
 * Composes a text post that reshares a Work inside the app. onCreate reads the work from the
 * extras, sets the input hint from its song and author, and loads its cover, while a watcher keeps
 * a length counter up to date. submitShare sends the text, or the hint when the input is empty,
 * through InstationShareHelper. On success it switches to the feeds tab, marks the work shared,
 * posts the same text as a comment and reports the share.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Work;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommentManager;
import com.dalvotix.common.InstationShareHelper;
import com.dalvotix.common.SchemeRouter;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.dalvotix.ui.user.adapter.ActivityAdapter;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.ToastUtil;

public class InstationShare extends BaseActivity implements View.OnClickListener {

    private TextView counterView;
    private EditText contentInput;
    private ImageView closeButton;
    private TextView submitView;
    private ImageView coverView;
    private LinearLayout rootLayout;

    private Work work;
    /**
     * Used only as the denominator of the counter in this class.
     */
    public static int MAX_CONTENT_LENGTH = 300;
    private String content;


    /**
     * Hint built from the work's song name and author nickname; it is also the text sent when the
     * input is left empty.
     */
    private String defaultHint;

    @Override
    public int getLayoutId() {
        return R.layout.instation_share;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeButton = (ImageView) findViewById(R.id.closeImage);
        submitView = (TextView) findViewById(R.id.id_submit);
        contentInput = (EditText) findViewById(R.id.id_shareContent);
        coverView = (ImageView) findViewById(R.id.id_cover_iv);
        counterView = (TextView) findViewById(R.id.id_surpluNum);
        rootLayout = (LinearLayout) findViewById(R.id.rootview);

        closeButton.setOnClickListener(this);
        submitView.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // With no extras, work stays null, and bindHint, loadCover and submitShare all return
        // early.
        if (bundle != null) {
            work = (Work) bundle.getSerializable("work");
            bindHint();
            loadCover();
        }
        watchContent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeImage:
                finish();
                break;
            case R.id.id_submit:
                submitShare();
                break;
            case R.id.rootview:
                contentInput.clearFocus();
                KeyboardUtils.hideSoftInput(rootLayout, InstationShare.this);
                break;
            default:
                break;
        }
    }

    private void bindHint() {
        if (work == null) return;
        defaultHint = getString(R.string.sp_instation_edit_hint, work.getMusicName(), work.getAuthor().getNickName());
        contentInput.setHint(defaultHint);
    }

    private void loadCover() {
        if (work == null) return;
        Glide.with(this).load(work.getCover()).placeholder(R.drawable.bitmap_square).into(coverView);
    }

    private void watchContent() {
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the characters of the whole text; for example, 42 characters show 42/300.
                counterView.setText(s.toString().length() + "/" + MAX_CONTENT_LENGTH);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void submitShare() {
        // Getting past this check means work was set, so bindHint has already filled defaultHint.
        if (work == null) return;
        content = contentInput.getText().toString();
        final String workId = work.getWorkId();

        if (content.isEmpty()) {
            content = defaultHint;
        }

        // Both callbacks dismiss this progress dialog.
        final ProgressDialog progressDialog = DialogUtil.showDialog(this, getResources().getString(R.string.sp_submit));

        // The transmit type is a static value read from ActivityAdapter.
        InstationShareHelper.INS.share(workId, content, ActivityAdapter.transmitType, new InstationShareHelper.Callback() {
            @Override
            public void onSuccess(ServerResponse<Object> serverResponse) {
                DialogUtil.dismissDialog(progressDialog);
                SchemeRouter.openMainTab("feeds_page");
                InstationShareHelper.INS.markShared(workId);
                InstationShareHelper.INS.setNeedRefresh(true);

                // The same text is also posted as a plain comment on the work, and the share is
                // reported with the channel innersite.
                CommentPresenter.submitComment(workId, content, null, CommentPresenter.TYPE_COMMENT, null);

                CommentManager.getInstance().reportShare(workId, "innersite");

                AnalyticsTracker.logEvent("content_station_success");

            }

            @Override
            public void onError(Throwable throwable) {
                DialogUtil.dismissDialog(progressDialog);
                // A failure only closes the dialog and shows a toast, so the typed text stays for
                // another try.
                ToastUtil.showCenteredToast(InstationShare.this, getString(R.string.sp_request_error));
            }
        });

    }
}
