/*
 * Lets a newly signed-in user set an avatar and nickname before entering the app. onCreate fills
 * the form from intent extras or a generated nickname. Choosing an avatar opens a picker, and
 * onActivityResult uploads the picked image, storing imageId and uploadedUrl. submitProfile sends
 * imageId and the nickname, and on success updates the session and moves on through navigateNext.
 * The submitted flag ties this to saveNickname, which onStop and the skip button call to send the
 * current nickname once, if no completeUserInfo response has arrived yet.
 */
package com.dalvotix.ui.user;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.bean.Image;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.utils.SongFileUtils;
import com.dalvotix.ui.common.BaseActivity;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.InputValidator;
import com.dalvotix.utils.KeyboardUtils;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.LoadingDialog2;
import com.dalvotix.view.actionsheet.AndroidActionSheetFragment;
import com.dalvotix.view.photopicker.PhotoPicker;
import com.midenix.songengine.utils.LogUtils;

import java.io.File;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class InfoRefineActivity extends BaseActivity {

    private ImageView backButton;
    private RelativeLayout rootView;
    private ImageView avatarView;
    private TextView uploadButton;
    private EditText nicknameInput;
    private Button submitButton;
    private CustomTipBar tipBar;
    private LinearLayout stageBar;
    private View skipView;

    private LinearLayout container;

    /**
     * Server id of the uploaded avatar. It stays empty until an upload returns code 0, is the
     * first thing hasAvatar checks, and is sent as-is to completeUserInfo.
     */
    private String imageId = "";

    /**
     * Avatar URL and nickname passed in the intent extras; both stay empty when absent.
     */
    private String avatarExtra = "";
    private String nicknameExtra = "";

    /**
     * Guards saveNickname so the nickname update is sent at most once. It is also set by any
     * completeUserInfo response, including error codes, after which onStop sends nothing.
     */
    private boolean submitted = false;

    /**
     * URL returned with a successful upload, stored in the session after completeUserInfo
     * succeeds; it stays empty if nothing was uploaded.
     */
    private String uploadedUrl = "";

    /**
     * Login origin from the extras. The value "thirdLogin" selects the Facebook analytics labels
     * and lets hasAvatar accept avatarExtra.
     */
    private String source = "";

    @Override
    protected int getLayoutId() {
        return R.layout.user_info_refine;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = null;
        // With no extras, getExtras returns null, so the first getString throws and the catch
        // keeps all three fields at their empty defaults.
        try {
            bundle = getIntent().getExtras();
            source = bundle.getString("source", "");
            avatarExtra = bundle.getString("avatar", "");
            nicknameExtra = bundle.getString("nickname", "");
        } catch (Exception e) {
        }

        avatarView = (ImageView) findViewById(R.id.id_avatar);
        submitButton = (Button) findViewById(R.id.id_submit);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        nicknameInput = (EditText) findViewById(R.id.id_nickname);
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        uploadButton = (TextView) findViewById(R.id.id_uploadBtn);
        stageBar = (LinearLayout) findViewById(R.id.id_inputArea);
        container = (LinearLayout) findViewById(R.id.id_container);
        backButton = (ImageView) findViewById(R.id.id_back);
        skipView = findViewById(R.id.skip);

        ClickHandler clickHandler = new ClickHandler();
        rootView.setOnClickListener(clickHandler);
        uploadButton.setOnClickListener(clickHandler);
        submitButton.setOnClickListener(clickHandler);
        backButton.setOnClickListener(clickHandler);
        skipView.setOnClickListener(clickHandler);

        setupInputListeners();

        // A non-empty avatar extra is shown, otherwise the bundled default image; both are cropped
        // to a circle.
        if (avatarExtra == null || avatarExtra.equals("")) {
            loadDefaultAvatar();
        } else {
            loadAvatar(avatarExtra);
        }

        // Without a nickname extra, the field starts with a generated name: Sing_ followed by nine
        // random characters.
        if (nicknameExtra == null || nicknameExtra.isEmpty()) {
            String random = generateRandomNickname();
            nicknameInput.setText(random);
        } else {
            nicknameInput.setText(nicknameExtra);
        }

        //设置输入长度限制
        nicknameInput.setFilters(new InputFilter[]{new InputFilter.
                LengthFilter(25)});
    }

    @Override
    protected void onStop() {
        // Leaving the screen, including after skip or navigateNext, sends the nickname unless
        // submitted is already true.
        super.onStop();
        saveNickname();
    }

    /**
     * Sends the current text as the automatic nickname on the io scheduler and ignores both the
     * response and any error, so nothing on screen changes. Because submitted is set before the
     * call, a second call, for example skip followed by onStop, sends nothing.
     */
    private void saveNickname() {
        if (!submitted) {
            submitted = true;
            String name = nicknameInput.getText().toString();
            UserSession.getInstance().setAvatarIfMissing(avatarExtra);
            ServiceManager.INS.getMideNixService().updateAutoNickname(name)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<ServerResponse<Object>>() {
                        @Override
                        public void accept(ServerResponse<Object> response) throws Exception {
                        }
                    }, new ErrorConsumer() {
                        @Override
                        public void handleError(Throwable throwable) throws Exception {
                        }
                    });
        }
    }

    private void loadAvatar(String url) {
        Glide.with(this).load(url).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)}).into(avatarView);
    }

    private void loadDefaultAvatar() {
        Glide.with(this).load(R.drawable.default_avatar)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)}).into(avatarView);
    }

    private void loadAvatar(Uri uri) {
        Glide.with(getApplicationContext()).load(uri).bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(this)}).into(avatarView);
    }

    private void setupInputListeners() {
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing passes true, so no tip is shown while editing; the validation tip can
                // only appear when focus is lost.
                updateNicknameHint(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nicknameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean gotFocus) {
                // Losing focus checks the name and slides the form back down; gaining focus slides
                // it up by 160 dp.
                if (!gotFocus) {
                    updateNicknameHint(false);
                    lowerContainer();
                } else {
                    raiseContainer();
                }
            }
        });
    }

    private void raiseContainer() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Always starts from 0 and ends at -160 dp over 600 ms, moving the container upward.
        ObjectAnimator offsetAni = ObjectAnimator.ofFloat(container, "translationY", 0, DensityUtils.dpToPx(InfoRefineActivity.this, -160.0F));
        animatorSet.play(offsetAni);
        animatorSet.setDuration(600);
        animatorSet.start();
    }

    private void lowerContainer() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Starts from the current offset, so a half-finished raise eases back to 0 without a jump.
        ObjectAnimator offsetAni = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), DensityUtils.dpToPx(InfoRefineActivity.this, 0.0F));
        animatorSet.play(offsetAni);
        animatorSet.setDuration(600);
        animatorSet.start();
    }

    private void showAvatarPicker() {
        AndroidActionSheetFragment.build(getSupportFragmentManager())
                .setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM)
                .setTitle(getResources().getString(R.string.sp_choice_avatar))
                .setTag("MainActivity")
                .setItems(new String[]{getResources().getString(R.string.sp_camera), getResources().getString(R.string.sp_local_album)})
                .setOnItemClickListener(new AndroidActionSheetFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Indexes follow the items array: 0 is the camera entry and 1 the local
                        // album.
                        if (0 == index) {
                            openCamera();
                        }
                        if (1 == index) {
                            openAlbum();
                        }
                    }
                })
                .show();
    }

    private void openCamera() {
        // Both pickers crop to a 1:1 square and return through onActivityResult with
        // PhotoPicker.REQUEST_CODE, which starts the upload.
        PhotoPicker.builder().setOpenCamera(true).setCrop(true).setAspectRatio(1, 1)
                .setThemeColors(R.color.colorPrimary, R.color.colorPrimary)
                .start(this);
    }

    private void openAlbum() {
        // Album mode allows a single image and hides the camera tile, GIFs and the preview.
        PhotoPicker.builder().setMaxCount(1)
                .setShowCamera(false)
                .setCrop(true)
                .setShowGif(false)
                .setPreviewEnabled(false)
                .setAspectRatio(1, 1)
                .setThemeColors(R.color.colorPrimary, R.color.colorPrimary)
                .start(this);
    }

    private void submitProfile() {
        String nickname = nicknameInput.getText().toString();

        // Checks run in order, avatar first and then nickname. Each failure shows a tip and
        // returns before any request is made or the button changes.
        if (!hasAvatar()) {
            showTip(getResources().getString(R.string.sp_must_upload_avatar));
            return;
        }

        if (!InputValidator.isValidTitle(nickname)) {
            showTip(getResources().getString(R.string.sp_nickname_must_input));
            return;
        }
        // Clearing focus also fires the focus listener, which lowers the form. The button stays
        // disabled until either response callback re-enables it, which blocks double submits.
        clearInputFocus();
        hideKeyboard();
        disableSubmit();

        /**********************追踪*****************************/
        String from;
        // Only source "thirdLogin" counts as Facebook; every other value, including empty, is
        // tracked as phone login.
        if (source != null && source.equals("thirdLogin")) {
            from = "facebook";
        } else {
            from = "手机号";
        }

        if (from.equals("facebook")) {
            CommonUtils.trackOnce(this, "log_in_fb_complete_touch");
        } else {
            CommonUtils.trackOnce(this, "phone_complete_touch");
        }
        /*********************************************************/

        ServiceManager.INS.getMideNixService().completeUserInfo(imageId, nickname)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Object>() {
                    @Override
                    public void onResponse(ServerResponse<Object> response) {
                        // Any response, whether success or an error code, sets submitted, so
                        // onStop skips the auto-nickname call. A network failure in the error
                        // consumer does not set it, so onStop still sends the nickname.
                        submitted = true;
                        enableSubmit();
                        if (response.getCode() == 0) {
                            // Code 0 means the profile was saved. The session then receives
                            // uploadedUrl, which is empty when a third-party avatar was accepted
                            // without an upload.
                            navigateNext();
                            UserSession.getInstance().updateProfile(uploadedUrl, nickname);

                            // Analytics failures are caught and printed, so they cannot stop the
                            // flag handling below.
                            try {
                                String from;
                                if (source != null && source.equals("thirdLogin")) {
                                    from = "facebook";
                                } else {
                                    from = "手机号";
                                }
                                // The login label is appended to this event name, while
                                // register_success carries facebook or mobile in its bundle.
                                AnalyticsTracker.logEvent("完成资料用户数" + from);
                                Bundle bundle = new Bundle();
                                if (from.equals("facebook")) {
                                    CommonUtils.trackOnce(InfoRefineActivity.this, "fb_data_success");
                                    bundle.putString("source", "facebook");
                                } else {
                                    CommonUtils.trackOnce(InfoRefineActivity.this, "phone_data_success");
                                    bundle.putString("source", "mobile");
                                }
                                //注册成功埋点
                                AnalyticsTracker.logEvent("register_success",bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A set user_unregister_active flag is logged once and then cleared,
                            // so later registrations skip this event.
                            if (FlagStore.getInstance().isFlagEnabled("user_unregister_active")) {
                                AnalyticsTracker.logEvent("register_success_push_news");
                                FlagStore.getInstance().setFlag("user_unregister_active", false);
                            }
                        } else if (response.getCode() == 10113) {
                            // Code 10113 gets the nickname-taken tip; any other nonzero code gets
                            // the generic request error.
                            showTip(getString(R.string.sp_nickname_have_exist_tip));
                        } else {
                            showTip(getString(R.string.sp_request_error));
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) {
                        // A network failure only restores the button and shows a tip; submitted
                        // keeps its current value.
                        enableSubmit();
                        showTip(getResources().getString(R.string.sp_request_error));
                    }
                });
    }

    private void navigateNext() {
        // Language selection comes first only when the app enables it and this is the first
        // launch, and it opens with showSkip set; otherwise the user goes straight to the main
        // screen.
        if (MainApplication.languageSelectEnabled && CommonUtils.isFirstLaunch(this)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showSkip", true);
            ActivityNavigator.startActivity(this, LanguageActivity.class,bundle);
        } else {
            leaveToMain(InfoRefineActivity.this);
        }
    }

    private void disableSubmit() {
        submitButton.setEnabled(false);
        submitButton.setText(getResources().getString(R.string.sp_requesting));
    }

    private void enableSubmit() {
        submitButton.setEnabled(true);
        submitButton.setText(getResources().getString(R.string.sp_done));
    }

    private void clearInputFocus() {
        nicknameInput.clearFocus();
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInput(rootView, this);
    }

    private void updateNicknameHint(boolean typing) {
        String nickname = nicknameInput.getText().toString();
        boolean valid = InputValidator.isValidTitle(nickname);
        // The branch is empty on purpose: a tip appears only when the name is invalid and the call
        // did not come from typing.
        if (valid || typing) {
        } else {
            showTip(getResources().getString(R.string.sp_info_refine_nickname_hint));
        }
    }

    /**
     * Example: a phone login with avatarExtra set but no upload returns false, while the same
     * extra with source thirdLogin returns true.
     */
    private boolean hasAvatar() {
        if (!imageId.equals("")) return true;
        if (source.equals("thirdLogin")) {
            return !avatarExtra.equals("");
        }
        return false;
    }

    private void showTip(String content) {
        tipBar.show(content);
    }

    private void uploadAvatar(final String imagePath) {

        // Returns early if the activity is finishing, before a dialog is created on it.
        if (isFinishing()) {
            return;
        }

        // Outside taps cannot dismiss the loading dialog; whichever callback runs closes it.
        final LoadingDialog2 dialog = new LoadingDialog2(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The MIME type is worked out from the file path, and the form part is named image with
        // the full path as its filename.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(SongFileUtils.getMimeType(imagePath)), new File(imagePath));

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", imagePath, requestFile);

        ServiceManager.INS.getUploadService().uploadImage(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<Image>() {
                    @Override
                    public void onResponse(ServerResponse<Image> serverResponse) {
                        LogUtils.info("------------TAG", "code: " + serverResponse.getCode() + ", msg: " + serverResponse.getMessage());
                        dialog.dismiss();
                        if (serverResponse.getCode() == 0) {
                            // Success stores the server id and URL for the later submit, but the
                            // avatar view shows the local file rather than the returned URL.
                            imageId = serverResponse.getData().getImageId();
                            uploadedUrl = serverResponse.getData().getUrl();
                            loadAvatar(Uri.fromFile(new File(imagePath)));
                        } else {
                            // Upload failures, whether a nonzero code or an exception, show the
                            // same tip and log jsmd_photo_upload_fail with the message as
                            // item_name.
                            LogUtils.error("Test", serverResponse.getMessage());
                            showTip(getResources().getString(R.string.sp_avatar_upload_error));

                            Bundle bundle = new Bundle();
                            bundle.putString("item_name", serverResponse.getMessage());
                            AnalyticsTracker.logEvent("jsmd_photo_upload_fail", bundle);
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) {
                        dialog.dismiss();
                        throwable.printStackTrace();
                        LogUtils.error("Test", throwable.toString());
                        showTip(getResources().getString(R.string.sp_avatar_upload_error));

                        throwable.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", throwable == null ? "fail" : throwable.getMessage());
                        AnalyticsTracker.logEvent("jsmd_photo_upload_fail", bundle);
                    }
                });
    }

    private String generateRandomNickname() {
        String nickname = "Sing_";
        String alphabet = "abcdefghigklmnopqrstuvxwyzABCDEFGHIGKLMNOPQRSTUVXWYZ0123456789";
        // Example: nine draws after the Sing_ prefix give a 14-character name, within the
        // 25-character limit set in onCreate.
        int suffixLength = 9;
        int maxNum = alphabet.length();
        Random random = new Random();
        for (int count = 0; count < suffixLength; count++) {
            // the last character of alphabet is never picked
            nickname += alphabet.charAt(random.nextInt(maxNum - 1));
        }
        return nickname;
    }

    /**
     * Signs out of Facebook and the app session, then restarts the login home screen. The back
     * button calls this, so going back from this screen ends the login.
     */
    private void logout() {
        com.facebook.login.LoginManager.getInstance().logOut();
        UserSession.getInstance().logout();
        ActivityNavigator.restartActivity(this, LoginHomeActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for PhotoPicker.REQUEST_CODE, carrying PhotoPicker.EXTRA_PATH, is
        // handled, and an empty path is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                String cameraImgPath = data.getStringExtra(PhotoPicker.EXTRA_PATH);
                if (!cameraImgPath.isEmpty()) {
                    uploadAvatar(cameraImgPath);
                }
            }
        }
    }

    /**
     * Routes every click registered in onCreate by view id.
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_back:
                    logout();
                    break;

                case R.id.id_submit:
                    submitProfile();
                    break;

                case R.id.id_uploadBtn:
                    showAvatarPicker();
                    break;

                // Tapping the background hides the keyboard and clears focus. Through the focus
                // listener, this lowers the form and checks the name.
                case R.id.rootview:
                    hideKeyboard();
                    clearInputFocus();
                    break;
                // Skip sends the current nickname and moves on without completing the profile; the
                // later onStop then sends nothing.
                case R.id.skip:
                    saveNickname();
                    navigateNext();
                    break;
                default:
                    break;
            }
        }
    }
}
