/*
 * Shows the signed-in user's profile and is the entry point for editing it. Most rows open another
 * activity through ActivityNavigator. Gender and birth date are edited in place with an action
 * sheet and a date picker. Each sends one field through updateUserInfo behind a LoadingDialog2,
 * then either updates the session and the view on code 0 or shows a tip. Which account rows appear
 * depends on whether a mobile is bound and a password is set.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.CustomTipBar;
import com.dalvotix.view.LoadingDialog2;
import com.dalvotix.view.actionsheet.AndroidActionSheetFragment;
import com.midenix.songengine.utils.ValidationUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProfileHomeActivity extends BaseActivity {

    private ArrayList<String> choices = new ArrayList<>();
    private View portraitBox;
    private View nicknameBox;
    private View genderBox;
    private View birthBox;
    private View signBox;
    private View bindMobileBox;
    private View mobileBox;
    private TextView mobileText;
    private View modifyPassBox;
    private View setLoginPassBox;
    private CustomActionBar actionBar;
    private CustomTipBar tipBar;
    private ImageView avatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portraitBox = findViewById(R.id.portraitBox);
        nicknameBox = findViewById(R.id.nicknameBox);
        genderBox = findViewById(R.id.genderBox);
        birthBox = findViewById(R.id.birthBox);
        signBox = findViewById(R.id.signBox);
        avatarView = (ImageView) findViewById(R.id.id_avatar);
        modifyPassBox = findViewById(R.id.modifyPassBox);
        mobileBox = findViewById(R.id.mobileBox);
        mobileText = (TextView) findViewById(R.id.mobile);
        setLoginPassBox = findViewById(R.id.setLoginPassBox);
        bindMobileBox = findViewById(R.id.bindMobileBox);
        actionBar = (CustomActionBar) findViewById(R.id.id_actionBar);
        tipBar = (CustomTipBar) findViewById(R.id.id_customTipBar);
        portraitBox.setOnClickListener(new ClickListener());
        nicknameBox.setOnClickListener(new ClickListener());
        genderBox.setOnClickListener(new ClickListener());
        // With location hidden, both the location row and the desc view are gone and the row gets
        // no click listener, so the locationBox case in ClickListener can't fire.
        if(MainApplication.isLocationHidden){
            findViewById(R.id.locationBox).setVisibility(View.GONE);
            findViewById(R.id.desc).setVisibility(View.GONE);
        } else {
            findViewById(R.id.locationBox).setOnClickListener(new ClickListener());
        }
        birthBox.setOnClickListener(new ClickListener());
        signBox.setOnClickListener(new ClickListener());
        bindMobileBox.setOnClickListener(new ClickListener());
        modifyPassBox.setOnClickListener(new ClickListener());
        setLoginPassBox.setOnClickListener(new ClickListener());
        initActionBar();
    }

    @Override
    protected void onResume() {
        // Redrawing from the session on every resume is how edits made on child screens, such as a
        // new nickname, appear on return.
        showProfile(UserSession.getInstance().getUser());
        super.onResume();
    }

    /**
     * Fills every row from the given user, then picks which account rows show from the mobile
     * number and whether a password is set.
     */
    private void showProfile(User user) {
        loadAvatar(user);
        showNickname(user.getNickName());
        showGender(user.getSex());
        showBirth(user.getBirth());
        showSign(user.getSign());
        showMobile(user.getMobile());
        showLocation(user);
        // Example: no mobile (null or empty) shows only the bind row. A mobile with getPwdSet
        // false shows the mobile and set-password rows; with getPwdSet true it shows the mobile
        // and modify-password rows.
        if (user.getMobile() == null || user.getMobile().equals("")) {
            bindMobileBox.setVisibility(View.VISIBLE);
            setLoginPassBox.setVisibility(View.GONE);
            modifyPassBox.setVisibility(View.GONE);
            mobileBox.setVisibility(View.GONE);
        } else {
            bindMobileBox.setVisibility(View.GONE);
            mobileBox.setVisibility(View.VISIBLE);
            if (user.getPwdSet()) {
                modifyPassBox.setVisibility(View.VISIBLE);
                setLoginPassBox.setVisibility(View.GONE);
            } else {
                modifyPassBox.setVisibility(View.GONE);
                setLoginPassBox.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLocation(User user) {
        TextView view = (TextView) findViewById(R.id.location);
        // Formatting country and city into the view is left to LocationChooseActivity's static
        // showLocation.
        LocationChooseActivity.showLocation(this, view, user.getCountryName(), user.getCityName());
    }

    private void loadAvatar(User user) {
        // A null or empty avatar falls back to the bundled default_avatar; either image is cropped
        // to a circle by CropCircleTransformation.
        if (user.getAvatar() == null || user.getAvatar().equals("")) {
            Glide.with(this).load(R.drawable.default_avatar)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(avatarView);
        } else {
            Glide.with(this).load(user.getAvatar())
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(avatarView);
        }
    }

    private void showNickname(String nickName) {
        // Null or empty shows the sp_noset string instead.
        if (nickName == null || nickName.equals("")) {
            nickName = getString(R.string.sp_noset);
        }
        TextView nicknameView = (TextView)findViewById(R.id.nickname);
        nicknameView.setText(nickName);
    }

    private void showGender(String gender) {
        // A null gender leaves the gender view untouched, keeping whatever text it already had.
        if (gender == null) {
            return;
        }
        TextView genderView= (TextView)findViewById(R.id.gender);
        // "M" shows sp_man, "F" shows sp_female, and any other non-null value shows sp_noset.
        genderView.setText(gender.equals("M") ? getResources().getString(R.string.sp_man) : (gender.equals("F") ? getResources().getString(R.string.sp_female) : getResources().getString(R.string.sp_noset)));
    }

    private void showBirth(String birth) {
        TextView view = (TextView)findViewById(R.id.birth);
        view.setText(birth);
    }

    private void showSign(String sign) {
        TextView view = (TextView)findViewById(R.id.sign);
        // An empty sign hides the view and clears its text, so a sign removed on another screen
        // doesn't linger after resume.
        if (ValidationUtils.isNonEmptyString(sign)) {
            view.setVisibility(View.VISIBLE);
            view.setText(sign);
        } else {
            view.setVisibility(View.GONE);
            view.setText("");
        }
    }

    private void showMobile(String mobile) {
        mobileText.setText(MiscUtils.identity(mobile));
    }

    private void initActionBar() {
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_profile_home;
    }

    class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // There is no default branch, so ids not listed here do nothing.
            switch (v.getId()){
                case R.id.portraitBox:
                    openAlbums();
                    break;
                case R.id.nicknameBox:
                    ActivityNavigator.startActivity(ProfileHomeActivity.this, NicknameModifyActivity.class);
                    break;
                case R.id.genderBox:
                    chooseGender();
                    break;
                case R.id.locationBox:
                    ActivityNavigator.startActivity(ProfileHomeActivity.this, LocationChooseActivity.class);
                    break;
                case R.id.birthBox:
                    chooseBirth();
                    break;
                case R.id.signBox:
                    ActivityNavigator.startActivity(ProfileHomeActivity.this, SignModifyActivity.class);
                    break;
                case R.id.bindMobileBox:
                    ActivityNavigator.startActivity(ProfileHomeActivity.this, MobileBindActivity.class);
                    break;
                case R.id.modifyPassBox:
                    ActivityNavigator.startActivity(ProfileHomeActivity.this, LoginPassModifyActivity.class);
                    break;
                case R.id.setLoginPassBox:
                    ActivityNavigator.startActivity(ProfileHomeActivity.this, SetLoginPassActivity.class);
                    break;
            }
        }
    }

    private void openAlbums(){
        ActivityNavigator.startActivity(ProfileHomeActivity.this, AlbumsActivity.class);
    }

    private void chooseGender(){
        // Two-item action sheet: index 0 is sp_man and index 1 is sp_female, matching the mapping
        // in onItemClick.
        AndroidActionSheetFragment.build(this.getSupportFragmentManager())
                .setChoice(AndroidActionSheetFragment.Builder.CHOICE.ITEM)
                .setTitle(getResources().getString(R.string.sp_choice_gender))
                .setTag("MainActivity")
                .setItems(new String[]{getResources().getString(R.string.sp_man), getResources().getString(R.string.sp_female)})
                .setOnItemClickListener(new AndroidActionSheetFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(int whichButton) {
                        Map<String,String> map = new HashMap<>();
                        // Any index other than 0 maps to "F".
                        final String sex = (whichButton == 0) ? "M" : "F";
                        // Picking the sex already in the session returns before any dialog or
                        // request.
                        if(UserSession.getInstance().getUser().getSex() != null && UserSession.getInstance().getUser().getSex().equals(sex)){
                            return ;
                        }
                        map.put("sex", "" + sex);
                        // The loading dialog can't be dismissed by touching outside it, and both
                        // callbacks dismiss it.
                        final LoadingDialog2 loadingDialog = new LoadingDialog2(ProfileHomeActivity.this, getResources().getString(R.string.sp_settting));
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.show();
                        // Only the sex field is sent; the request runs on the IO scheduler and the
                        // callbacks run on the main thread.
                        ServiceManager.INS.getMideNixService().updateUserInfo(map)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new ServerResponseConsumer<Object>() {
                                    @Override
                                    public void onResponse(ServerResponse<Object> response) throws Exception {
                                        loadingDialog.dismiss();
                                        if (response.getCode() == 0){
                                            // The session is updated first and then fully redrawn
                                            // from, so the gender row shows the new value.
                                            UserSession.getInstance().setSex(sex);
                                            showProfile(UserSession.getInstance().getUser());
                                        } else {
                                            showTip(getResources().getString(R.string.sp_set_sex_error));
                                        }
                                    }
                                }, new ErrorConsumer() {
                                    @Override
                                    public void handleError(Throwable t) throws Exception {
                                        showTip(getResources().getString(R.string.sp_set_sex_error));
                                        loadingDialog.dismiss();
                                    }
                                });
                    }
                }).show();
    }

    private void chooseBirth() {
        // The stored birth date, read with the same yyyy-MM-dd pattern that formatDate writes.
        String birthDate = UserSession.getInstance().getUser().getBirth();
        try {
            Date currentDate = new Date();
            Calendar currentCal = Calendar.getInstance();
            Calendar leftDate = Calendar.getInstance();
            // Lower end of the picker range, in 1900; the upper end, rightDate, stays at the
            // current moment, so future dates can't be picked.
            leftDate.set(1900, 1, 1);
            Calendar rightDate = Calendar.getInstance();
            if(birthDate != null && !birthDate.equals("")){
                // A stored date that doesn't parse throws ParseException, which the empty catch
                // absorbs, so no picker opens at all.
                currentCal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthDate));
            } else {
                // With no stored date the picker starts 18 years back. set(year - 18, 0, 0) asks
                // for day 0 of January, which a lenient Calendar rolls back to 31 December of the
                // year before, so current year Y gives 31 December of Y - 19.
                currentCal.set(currentCal.get(Calendar.YEAR) - 18, 0, 0);
            }

            TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Formatted with the same yyyy-MM-dd pattern chooseBirth parses, so the stored
                    // value round-trips into the picker next time.
                    final String birthDate = formatDate(date);
                    Map<String,String> map = new HashMap<>();
                    map.put("birthDate", birthDate);
                    final LoadingDialog2 loadingDialog = new LoadingDialog2(ProfileHomeActivity.this, getResources().getString(R.string.sp_settting));
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                    // Only birthDate is sent; the request runs on the IO scheduler and both
                    // callbacks run on the main thread, where they touch the dialog and the views.
                    ServiceManager.INS.getMideNixService().updateUserInfo(map)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new ServerResponseConsumer<Object>() {
                                @Override
                                public void onResponse(ServerResponse<Object> response) throws Exception {
                                    loadingDialog.dismiss();
                                    if (response.getCode() == 0){
                                        // On code 0 the row and the session are updated; otherwise
                                        // both keep the old value and a tip is shown.
                                        showBirth(birthDate);
                                        UserSession.getInstance().setBirth(birthDate);
                                    } else {
                                        showTip(getResources().getString(R.string.sp_set_birth_error));
                                    }
                                }
                            }, new ErrorConsumer(){
                                @Override
                                public void handleError(Throwable t) throws Exception {
                                    // A failed request shows the same tip as a non-zero code.
                                    showTip(getResources().getString(R.string.sp_set_birth_error));
                                    loadingDialog.dismiss();
                                }
                            });
                }
            })
                    .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                    .setSubmitText(getResources().getString(R.string.sp_pd_sure))
                    .setCancelText(getResources().getString(R.string.sp_pd_cancel))
                    .setLabel("", "", "", "", "", "")
                    .setDate(currentCal)
                    .setRangDate(leftDate, rightDate)
                    .build();
            pvTime.show();
        } catch (ParseException e){
        }
    }

    private String formatDate(Date date){
        // A new SimpleDateFormat per call, with the default locale and time zone, gives the
        // yyyy-MM-dd form that chooseBirth parses.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    private void showTip(String msg) {
        tipBar.show(msg);
    }
}
