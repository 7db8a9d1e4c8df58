/*
 * Final publish screen for a recorded performance, taking a LocalRecord and an entry-point name
 * from the intent. The user sets a name, privacy, description, cover and slide images; everything
 * is then handed to LocalRecordUploadService and MainActivity is restarted. A cover URL fetched
 * from the server reaches the main thread through ShareHandler and is applied only while
 * hasCustomCover is false. Submission runs in order: the minimum-duration check in onClick,
 * validateAndSubmit, a permission request with code 7, and startUpload once permissionCallback
 * sees that code granted. Picked images return through the CoverEditBaseActivity hook
 * onImagesSelected, either as a new cover or as the slide list.
 */
package com.dalvotix.ui.song;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.auth.AuthHandler;
import com.dalvotix.auth.AuthorityFactory;
import com.dalvotix.auth.FacebookAuthHandler;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.LocalRecord;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.SongMixActivity;
import com.dalvotix.songengine.bean.SongDownloadInfo;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.community.CoverEditBaseActivity;
import com.dalvotix.ui.user.UserHomeFragment;
import com.dalvotix.uploads.LocalRecordUploadService;
import com.dalvotix.uploads.UploadThread;
import com.dalvotix.utils.ClickUtils;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.utils.PermissionUtils;
import com.dalvotix.view.CheckBoxView;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareActivity extends CoverEditBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    private static final String TAG = "ShareActivity";

    private RelativeLayout slideBox;

    private ImageView closeImage;

    private CheckBoxView privacySwitch;

    private TextView slideNumText; //选择的slide数目

    private TextView submitBtn; //提交

    private EditText recordNameInput; // 表演名

    private TextView titleText;

    private TextView privateText;

    private boolean privacy = false; // 默认公开

    private LinearLayout rootView;

    /**
     * Image ids from SelectAlbumsActivity; null until picked, and passed as-is both back to the
     * picker for preselection and to the upload holder.
     */
    private ArrayList<String> slides; // 幻灯片图片

    private LocalRecord localRecord; // 表演

    /**
     * Simple class name of the launching screen; confirmExit compares it against SongMixActivity
     * and PublishActivity, and it is forwarded to the upload as holder.from.
     */
    private String fromActivity; // 入口

    private String description = ""; // 描述

    /**
     * When true the record needs no accompaniment, shows the name input, a placeholder cover and a
     * fixed title; when false an accompaniment is required and supplies the title and a possible
     * local cover.
     */
    private boolean operaArias; // 是否表演歌唱

    /**
     * Makes cover_change_success log only once per screen instance, however many times the cover
     * is replaced.
     */
    private boolean coverChanged = false;

    /**
     * Set once a local accompaniment cover file or a picked cover is shown; while true, the server
     * cover arriving later is ignored.
     */
    private boolean hasCustomCover = false;

    /**
     * Assigned near the end of onCreate, after the server request is subscribed; the response is
     * observed on the main thread, so it cannot arrive before this assignment.
     */
    private ShareHandler handler;

    /**
     * Shared by validateAndSubmit and onRequestPermissionsResult; only request code 7 leads to
     * startUpload, and other codes do nothing.
     */
    private PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode){
                case 7:
                    startUpload();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onImagesSelected(String action, ArrayList<String> photoList, ArrayList<String> originImages) {
        // A cover pick is recognised only by the selectCover action with exactly one image; any
        // other result, including selectCover with several images, is treated as the slide list.
        if (action!=null&&action.equals("selectCover")&&photoList.size()==1) {
            // 封面更新
            coverImageId =photoList.get(0);
            hasCustomCover = true;

            // The original image path is displayed, while the id from photoList is what gets
            // uploaded as coverImageId.
            loadCover(originImages.get(0));

            if (!coverChanged) {
                AnalyticsTracker.logEvent("cover_change_success");
                coverChanged = true;
            }
        }else {
            // 字幕更新
            slideNumText.setText(photoList.size() + "");
            slides = photoList;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromActivity = getIntent().getStringExtra("activity_from");
        localRecord = (LocalRecord) getIntent().getSerializableExtra("localRecord");
        // Without a LocalRecord there is nothing to publish, so the screen closes; the return
        // skips all view setup, leaving handler null.
        if(localRecord==null){
            finish();
            return;
        }


        operaArias = localRecord.getOperaArias();

        if(!operaArias){
            // Non-opera records take their title and cover from the accompaniment, so one without
            // it also closes the screen.
            if(localRecord.getAccompaniment()==null){
                finish();
                return;
            }
        }

        // Fetches the song's download info off the main thread; only a response with code 0
        // forwards its cover URL to the handler.
        ServiceManager.INS.getMideNixService().getSongDownloadInfo(localRecord.getSongId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SongDownloadInfo.DownloadInfo>() {
                    @Override
                    public void onResponse(ServerResponse<SongDownloadInfo.DownloadInfo> serverResponse) throws Exception {
                        if(serverResponse.getCode()==0){
                            String cover = serverResponse.getData().getCover();
                            Message message = Message.obtain();
                            message.what = 4103; // 封面更新
                            message.obj = cover;
                            handler.sendMessage(message);
                        }
                    }
                }, new ErrorConsumer() {
                    public void handleError(Throwable throwable) throws Exception {
                        // 获取封面失败时不做处理
                    }
                });

        // The name input appears only for opera arias; other records keep the name already stored
        // on the record.
        findViewById(R.id.record_name_box).setVisibility(operaArias?View.VISIBLE:View.GONE);
        recordNameInput = (EditText) findViewById(R.id.record_name);

        if(ValidationUtils.isNonEmptyString(localRecord.getRecordName())){
            recordNameInput.setText(localRecord.getRecordName());
        }

        slideBox = (RelativeLayout) findViewById(R.id.id_slideBox);
        closeImage = (ImageView) findViewById(R.id.closeImage);

        privacySwitch = (CheckBoxView) findViewById(R.id.id_slideswitch);
        slideNumText = (TextView) findViewById(R.id.id_slideNum);

        rootView = (LinearLayout) findViewById(R.id.rootview);
        submitBtn =(TextView) findViewById(R.id.id_submit);
        titleText = (TextView) findViewById(R.id.title);
        privateText = (TextView) findViewById(R.id.private_text);

        rootView.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        slideBox.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // Only record type "0" keeps the privacy switch usable; for any other type the switch is
        // disabled, so privacy stays at its default false.
        if(!localRecord.getRecordType().equals("0")){
            privacySwitch.setEnabled(false);
            privateText.setText(R.string.sp_collab_privately);

        }

        privacySwitch.setOnCheckedChangeListener(new CheckBoxView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckBoxView cb, boolean isChecked) {
                privacy = isChecked;
            }
        });

        updateTitle();

        loadDefaultCover();

        handler = new ShareHandler(this);

        // Sets hasCustomCover when the accompaniment's cover file exists on disk, which makes the
        // later server cover be ignored.
        loadAccompanimentCover();

        // The hint is the same type-based text that startUpload uses as the description when the
        // input is left empty.
        tagInputView.setHint(getDescriptionForType(localRecord.getRecordType()));
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Maps record types "0", "1" and "2" to tip strings; any other type gives an empty string, and
     * a null type throws because a String switch calls hashCode.
     */
    private String getDescriptionForType(String type){
        String description = "";

        switch (type){
            case "0":
                description = getString(R.string.sp_share_content_tip_single);
                break;
            case "1":
                description = getString(R.string.sp_share_content_tip_start_collabs);
                break;
            case "2":
                description = getString(R.string.sp_share_content_tip_join_collabs);
                break;
        }

        return description;
    }

    private void updateTitle() {
        if(operaArias){
            titleText.setText(getString(R.string.sp_opera_arias));
        }else{
            // Non-opera titles show the record name, or an empty title when it is null.
            titleText.setText(localRecord.getRecordName()!=null?localRecord.getRecordName():"");
        }

    }

    private void loadDefaultCover() {
        if(operaArias){
            Glide.with(this).load(R.drawable.cover_placeholder).into(coverImage);
        }
    }

    private void loadAccompanimentCover(){
        if(!operaArias){
            String coverPath = localRecord.getAccompaniment().getCoverPath();
            if (ValidationUtils.isNonEmptyString(coverPath) && new File(coverPath).exists()) {
                hasCustomCover = true;
                Glide.with(this).load(coverPath).into(coverImage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for base-class views; when ClickUtils reports the click as not
        // allowed, nothing below runs.
        if (!com.dalvotix.utils.ClickUtils.INS.isDefaultClickAllowed()) return;
        switch (v.getId()) {
            case R.id.closeImage:
                confirmExit();
                break;
            case R.id.id_slideBox:
                Bundle bundle = new Bundle();
                // Opens the picker with the default limit of 15 and the current slides; when
                // slides is null the picker gets no preselection.
                bundle.putInt(SelectAlbumsActivity.selectNumsExtra, SelectAlbumsActivity.defaultSelectCount);
                bundle.putStringArrayList(SelectAlbumsActivity.slidesKeysExtra, slides);
                ActivityNavigator.startActivityForResult(ShareActivity.this, SelectAlbumsActivity.class, REQUEST_COVER_SELECT, bundle);
                break;
            case R.id.rootview:
                KeyboardUtils.hideKeyboard(rootView, this);
                tagInputView.clearInputFocus();
                break;
                case R.id.id_submit:
                    // 最小表演时长
                    if(localRecord.getDuration()<30000L){
                        ToastUtil.showCenteredToast(this, getString(R.string.sp_invalid_record_duration));
                        return;
                    }
                    AnalyticsTracker.logEvent("upload_touch");
                    validateAndSubmit();
                break;
        }
    }

    private void loadCover(String cover) {
        Glide.with(this).load(cover).into(coverImage);
    }



    /**
     * Checks in order a non-empty file path, network availability and, for opera arias, a
     * non-empty name, stopping at the first failure with a toast or dialog. The file path is only
     * checked for emptiness, not for an existing file. The entered name is written into
     * localRecord before permissions are requested, so startUpload sends it.
     */
    private void validateAndSubmit() {

        String localPath = localRecord.getFilePath();

        if (!ValidationUtils.isNonEmptyString(localPath)) {
            ToastUtil.showCenteredToast(this, getString(R.string.sp_file_not_exist));
            return;
        }

        if(!NetworkUtils.isNetworkAvailable(this)){
            NetworkDialogs.showNetworkToast(this);
            return;
        }

        if(operaArias){
            String name = recordNameInput.getText().toString();

            if(!ValidationUtils.isNonEmptyString(name)){
                final CommonDialog dialog = new CommonDialog();
                Bundle bundle = new Bundle();
                bundle.putString("song_dialog_content", getString(R.string.sp_song_name_required));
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
                dialog.show(getSupportFragmentManager(), "closeDialog");
                return;
            }else{
                localRecord.setRecordName(name);
            }
        }

        // The upload does not start here; it continues in permissionCallback once request code 7
        // is granted.
        PermissionUtils.requestPermission(this, 7, permissionCallback);
    }

    private void startUpload() {
        // While UploadThread reports an upload in progress, a dialog is shown and nothing new is
        // sent.
        if (UploadThread.isUploading()) {
            CommonDialog.create(getString(R.string.sp_upload_doing), getString(R.string.sp_ok), null, null, null).show(getSupportFragmentManager(), null);
            return;
        }
        description = tagInputView.getText();
        // An empty description falls back to the type tip, e.g. type "1" uploads the start-collabs
        // tip text.
        if(!ValidationUtils.isNonEmptyString(description)){
            description = getDescriptionForType(localRecord.getRecordType());
        }

        LogUtils.debug(TAG, "description is " + description);
        Intent intent = new Intent(this, LocalRecordUploadService.class);
        intent.putExtra("action", "start");

        LocalRecordUploadService.RecordHolder holder = new LocalRecordUploadService.RecordHolder();

        holder.userId = UserSession.getInstance().getUserId();
        holder.localRecord = localRecord;
        holder.coverId = coverImageId;
        holder.desc = description;
        holder.slides = slides;
        holder.privacy = privacy;
        holder.operaArias = operaArias;
        holder.from = fromActivity;

        intent.putExtra("holder", holder);
        // The service is started before navigation, so leaving this screen does not wait on the
        // upload.
        startService(intent);

        Bundle bundle = new Bundle();

        // Private uploads send the user to the uploads page of their own profile, scrolled to the
        // top; public ones go to the feed.
        if(privacy){
            // 私有上传
            bundle.putString("redirectTo", "community_me");
            bundle.putString("page", UserHomeFragment.pageUploads);
            bundle.putBoolean("isTop", true);
        }else{
            // 普通上传
            bundle.putString("redirectTo", "community_feed");
        }
        ActivityNavigator.restartActivity(this, MainActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Facebook callback manager only when the handler for
        // code 4097 is a FacebookAuthHandler.
        AuthHandler authHandler = AuthorityFactory.INS.getHandler(this, 4097);
        if(authHandler instanceof FacebookAuthHandler){
            ((FacebookAuthHandler)authHandler).getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Routes the system result through PermissionUtils with the same callback, so a grant here
        // reaches startUpload.
        PermissionUtils.handlePermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages stops a late server cover from being applied; handler is null
        // when onCreate finished early.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        AuthorityFactory.INS.getHandler(this, 4097).clearListener();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Back goes through the same confirmation dialog as the close icon instead of leaving
        // directly.
        confirmExit();
    }

    private void confirmExit(){
        AnalyticsTracker.logEvent("upload_close_touch");
        final CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("song_dialog_content", getString(R.string.sp_confirm_to_exit_publish));
        bundle.putString("song_dialog_positce_btn", getString(R.string.sp_song_dialog_ok));
        bundle.putString("song_dialog_negotive_btn", getString(R.string.sp_song_dialog_cancel));
        dialog.setArguments(bundle);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {

            @Override
            public void onPositive() {
                AnalyticsTracker.logEvent("upload_close_done");

                // Coming from SongMixActivity or PublishActivity, the user is sent to a restarted
                // MainActivity; from any other entry point the screen just finishes.
                if(SongMixActivity.class.getSimpleName().equals(fromActivity)||PublishActivity.class.getSimpleName().equals(fromActivity)){
                    ActivityNavigator.restartActivity(ShareActivity.this, MainActivity.class);
                }else{
                    finish();
                }

                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative() {
                dialog.dismissAllowingStateLoss();
            }
        });
        dialog.show(getSupportFragmentManager(), "closeDialog");
    }

    /**
     * Static and holding the activity through a WeakReference, so queued messages do not keep a
     * closed screen reachable.
     */
    private static class ShareHandler extends Handler{
        private WeakReference<ShareActivity> activityRef = null;

        ShareHandler(ShareActivity activity) {
            this.activityRef = new WeakReference<ShareActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {

            ShareActivity activity = activityRef.get();

            // Skips messages once the activity is gone, finishing or has a destroyed fragment
            // manager, so Glide never loads into views of a closing screen.
            if(activity== null||activity.isFinishing()||activity.getSupportFragmentManager().isDestroyed()){
                LogUtils.debug(TAG, "outer is unavailble");
                return;
            }

            switch (msg.what){
                case 4103: // 封面更新
                        String coverUrl = (String) msg.obj;
                        // The server cover applies only if no local accompaniment cover was
                        // loaded and no cover was picked.
                        if (!activity.hasCustomCover) {
                            Glide.with(activity).load(coverUrl).placeholder(R.drawable.default_avatar).into(activity.coverImage);
                        }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_share;
    }
}
