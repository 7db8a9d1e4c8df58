/*
 * Presents a full-screen menu of actions for one work on the detail screen: share, edit, privacy
 * toggle, delete and download. setWorkDetail must be called before the view is created, because
 * updateOptions decides which rows appear from the work's owner and chorus type. Share and delete
 * are handed back to the activity. Edit opens the edit screen and applies its result to the work
 * and the activity. Privacy is changed through a server request that updates the shared Work
 * object in place.
 */
package com.dalvotix.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.ProgressDialog;
import com.dalvotix.view.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class WorkOptionDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Callback for the download row; the dialog does no downloading itself.
     */
    public interface OnDownloadListener{
        void onDownload();
    }

    private View shareView;
    private View editView;
    private View privacyView;
    private View privacyIcon;
    private TextView privacyText;
    private View deleteView;
    private View downloadView;
    private TextView cancelView;

    /**
     * Held weakly so the dialog does not keep the detail activity alive; the code that uses it
     * checks for a cleared reference.
     */
    private WeakReference<WorkDetailActivity> activityRef;

    /**
     * The instance passed to setWorkDetail, not a copy; edits and privacy changes are written
     * straight into it.
     */
    private Work work;

    private OnDownloadListener downloadListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, with the FullScreen theme, so the layout fills the window and taps on its
        // background view close the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreen);
    }

    public void setWorkDetail(WorkDetailActivity activity, Work work){
        this.activityRef = new WeakReference<>(activity);
        this.work = work;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setWindowAnimations(R.style.animate_null);
        View root = inflater.inflate(R.layout.fragment_work_option, container, false);
        View background = root.findViewById(R.id.background);
        background.setOnClickListener(this);
        shareView = root.findViewById(R.id.share);
        shareView.setOnClickListener(this);
        editView = root.findViewById(R.id.edit);
        editView.setOnClickListener(this);
        privacyView = root.findViewById(R.id.privacy);
        privacyView.setOnClickListener(this);
        deleteView = root.findViewById(R.id.delete);
        deleteView.setOnClickListener(this);
        downloadView = root.findViewById(R.id.download);
        downloadView.setOnClickListener(this);
        cancelView = (TextView) root.findViewById(R.id.cancel);
        privacyIcon = root.findViewById(R.id.privacy_icon);
        privacyText = (TextView) root.findViewById(R.id.privacy_text);
        updateOptions();
        return root;
    }

    /**
     * Owners see edit and delete, and also privacy unless the chorus type is 1 or 10; everyone
     * else sees download instead. The privacy icon is selected for a private work, and its label
     * offers the opposite setting. Does nothing when no work has been set.
     */
    private void updateOptions(){
        if (work != null) {
            boolean isCurrentUser = UserSession.getInstance().isCurrentUser(work.getUserId());
            editView.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
            if (work.getChorusType() == 1 || work.getChorusType() == 10) {
                privacyView.setVisibility(View.GONE);
            } else {
                privacyView.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
            }
            deleteView.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
            privacyIcon.setSelected(work.isIsPrivate());
            privacyText.setText(getString(work.isIsPrivate() ? R.string.sp_set_public : R.string.sp_set_private));
            downloadView.setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing needs neither the activity nor the work, so it is handled before those checks.
        if (v.getId() == R.id.background || v.getId() == R.id.cancel) {
            dismiss();
            return;
        }

        // Any other row is ignored if the activity has been collected or no work was set.
        if (activityRef == null) return;
        WorkDetailActivity activity = activityRef.get();
        if (activity == null) return;
        if (work == null) return;

        if (v.getId() == R.id.share) {
            activity.share();
        } else if (v.getId() == R.id.edit) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("work", work);
            // Request code 111 is matched again in onActivityResult.
            ActivityNavigator.startActivityForResult(this, WorkEditActivity.class, 111, bundle);
        } else if (v.getId() == R.id.privacy) {
            togglePrivacy();
        } else if (v.getId() == R.id.delete) {
            // Deletion, including its confirmation, is left to the activity's presenter.
            if (activity.getPresenter() != null) {
                activity.getPresenter().confirmDeleteWork();
            }
        } else if (v.getId() == R.id.download) {
            if (downloadListener != null){
                downloadListener.onDownload();
            }
        }
    }

    /**
     * 更新介绍
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the edit screen is applied. The description is replaced
        // with whatever came back, while the cover changes only for a non-empty URL. The activity
        // then redraws from the updated work.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            WorkDetailActivity activity = activityRef.get();
            if (activity == null) return;
            if (work == null) return;

            String desc = data.getStringExtra("desc");
            String coverUrl = data.getStringExtra("coverUrl");
            work.setDescription(desc);
            if (ValidationUtils.isNonEmptyString(coverUrl)) {
                work.setCover(coverUrl);
            }
            activity.showWorkDetail(work);
        }
    }

    /**
     * Asks the server to flip the privacy flag while a progress dialog is shown: secret is the
     * inverse of the current state and is sent as "1" or "0" together with the work id.
     */
    private void togglePrivacy() {
        final ProgressDialog progressDialog = DialogUtil.showDialog(getContext(), getString(R.string.sp_requesting));
        HashMap<String, String> params = new HashMap<>();
        params.put("workId", work.getWorkId());
        final boolean secret = !work.isIsPrivate();
        params.put("secret", secret ? "1" : "0");
        ServiceManager.INS.getMideNixService()
                .modifyWork(params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ServerResponse<Object>>() {
                    @Override
                    public void accept(ServerResponse<Object> response) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        if (response.getCode() == 0) {
                            // The local flag changes only after the server accepts it, and the
                            // rows are then redrawn to match.
                            work.setIsPrivate(secret);
                            updateOptions();
                            ToastUtil.showCenteredToast(getContext(), WorkOptionDialogFragment.this.getString(R.string.sp_set_successfully));
                        } else if (response.getCode() == 10460) {
                            ToastUtil.showCenteredToast(getContext(), WorkOptionDialogFragment.this.getString(R.string.sp_the_cover_is_forbidden));
                        } else {
                            ToastUtil.showCenteredToast(getContext(), WorkOptionDialogFragment.this.getString(R.string.sp_fail_to_set));
                        }
                        // The menu closes after any server response but not after a network error,
                        // where only the progress dialog is dismissed.
                        WorkOptionDialogFragment.this.dismiss();
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {
                        DialogUtil.dismissDialog(progressDialog);
                        ToastUtil.showCenteredToast(getContext(), WorkOptionDialogFragment.this.getString(R.string.sp_fail_to_set));
                    }
                });
    }

    public void setOnDownloadListener(OnDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
