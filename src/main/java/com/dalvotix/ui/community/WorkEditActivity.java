/*
 * Edits an existing work's description, which may contain tags, and its cover. It reads a
 * Serializable "work" extra, fills the tag input and cover from it, and sends modifyWork when done
 * is tapped. Cover picking comes from CoverEditBaseActivity, and onImagesSelected keeps the chosen
 * key and url. On success it returns "desc" and "coverUrl" with RESULT_OK; "coverUrl" is null when
 * no new cover was picked.
 */
package com.dalvotix.ui.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Work;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.ToastUtil;
import com.dalvotix.view.ProgressDialog;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WorkEditActivity extends CoverEditBaseActivity implements View.OnClickListener {

    private Work work;
    /**
     * Null until a new cover is picked; returned to the caller as it stands.
     */
    private String coverUrl;

    private Disposable requestDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_edit;
    }

    @Override
    protected void onImagesSelected(String action, ArrayList<String> keys, ArrayList<String> urls) {
        // Accepts only the "selectCover" result with exactly one key, and takes the url at the
        // same index.
        if (action != null && action.equals("selectCover") && keys.size() == 1) {
            this.coverImageId = keys.get(0);
            this.coverUrl = urls.get(0);
            Glide.with(this).load(urls.get(0)).into(coverImage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "work" extra is required: its description and cover are read just below.
        work = (Work) getIntent().getSerializableExtra("work");

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        tagInputView.setText(work.getDescription());
        Glide.with(this).load(work.getCover()).into(coverImage);
    }

    @Override
    public void onClick(View view) {
        // super handles cover taps; close and done are told apart here by view id.
        super.onClick(view);
        if (view.getId() == R.id.close) {
            finish();
        } else if (view.getId() == R.id.done) {
            submit();
        }
    }

    private void submit() {
        final String description = tagInputView.getText();
        // An empty description stops the submit with a toast and sends nothing.
        if (!ValidationUtils.isNonEmptyString(description)) {
            ToastUtil.showCenteredToast(this, getString(R.string.sp_desc_cant_not_be_null));
            return;
        }
        Map<String, String> options = new HashMap<>();
        options.put("workId", work.getWorkId());
        options.put("description", description);
        // The cover id is sent only when a new cover was picked, so otherwise the request carries
        // only workId and description.
        if (ValidationUtils.isNonEmptyString(coverImageId)) {
            options.put("coverImageId", coverImageId);
        }
        final ProgressDialog progressDialog = DialogUtil.showDialog(this, getString(R.string.sp_requesting));
        // The dialog may be null. When it exists, cancelling it disposes the request so no result
        // or toast follows.
        if (progressDialog != null) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (requestDisposable != null) {
                        requestDisposable.dispose();
                    }
                }
            });
        }
        requestDisposable = ServiceManager.INS.getMideNixService().modifyWork(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse<Object>>() {
                    @Override
                    public void accept(ServerResponse<Object> objectServerResponse) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        if (objectServerResponse.getCode() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("desc", description);
                            intent.putExtra("coverUrl", coverUrl);
                            // The caller receives the submitted description and the new cover url,
                            // if any.
                            setResult(RESULT_OK, intent);
                            WorkEditActivity.this.finish();
                        } else {
                            ToastUtil.showCenteredToast(WorkEditActivity.this, getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        ToastUtil.showCenteredToast(WorkEditActivity.this, getString(R.string.sp_request_error));
                    }
                });
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
