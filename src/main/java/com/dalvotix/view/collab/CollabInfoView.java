/*
 * Shows the user who started a collaborative work: round avatar, nickname, level icon, a
 * hashtag-linked description that can expand, a follow button and the join count and area. The
 * constructor inflates the layout, caches the child views and works out pixel sizes once. bind
 * then fills them from a Work, and whether the follow button is shown sets the nickname's maximum
 * width. Taps on the avatar, join text and join area go to the OnCollabClickListener. The triangle
 * toggles the description inside this view. Follow and unfollow results update the work's author
 * and go to the OnFollowChangeListener.
 */
package com.dalvotix.view.collab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.midenix.songengine.utils.ValidationUtils;
import com.dalvotix.ui.community.TagWorkActivity;
import com.dalvotix.ui.user.SingerLevelActivity;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.ButtonFollow;
import com.dalvotix.view.ToastUtil;

public class CollabInfoView extends LinearLayout implements View.OnClickListener {

    private TextView nicknameText;
    /**
     * A copy of the nickname's margins as inflated. bind changes the live params object in place
     * when there is no description, so this separate copy is what lets a later bind put the
     * margins back.
     */
    private ViewGroup.MarginLayoutParams nicknameMargins;
    private ImageView avatarView;
    private TextView descriptionText;
    private ImageView triangleIcon;
    private ButtonFollow followButton;
    private TextView joinNumText;
    private TextView joinText;
    private RelativeLayout joinArea;

    private OnCollabClickListener itemClickListener;
    private OnFollowChangeListener followListener;
    private Context context;
    private ImageView levelIcon;
    /**
     * The pixel sizes below are computed once in the constructor, and getNicknameMaxWidth uses
     * them to share the screen width between the nickname and its neighbours.
     */
    private int screenWidth;
    private int avatarWidth;
    private int followButtonGap;
    private int levelIconSize;
    private int levelIconMargin;

    public CollabInfoView(Context context) {
        this(context, null);
    }

    public CollabInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollabInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.work_detail_start_collab_info,this);
        nicknameText = (TextView) findViewById(R.id.id_nickname);
        nicknameMargins = new ViewGroup.MarginLayoutParams((MarginLayoutParams) nicknameText.getLayoutParams());
        avatarView = (ImageView) findViewById(R.id.id_avatar);
        descriptionText = (TextView) findViewById(R.id.startDesc);
        triangleIcon = (ImageView) findViewById(R.id.trigleIv);
        followButton = (ButtonFollow) findViewById(R.id.id_buttonFollow);
        joinNumText = (TextView) findViewById(R.id.id_joinNum); //参与人数
        joinText = (TextView) findViewById(R.id.joinTv); //参与
        joinArea = (RelativeLayout) findViewById(R.id.joinArea); //参与者
        levelIcon = (ImageView) findViewById(R.id.id_level_iv);

        screenWidth = ScreenUtil.getScreenWidth(context);
        // 120 − 16 = 104 dp, the horizontal space kept for the avatar column.
        avatarWidth = DensityUtils.dpToPx(context,120-16);
        // Horizontal space kept for the follow button; it is subtracted only when bind decides the
        // button is shown.
        followButtonGap = DensityUtils.dpToPx(context,CommonUtils.getLimitLarge()+15);
        levelIconSize = DensityUtils.dpToPx(context,CommonUtils.getLimitMedium());
        levelIconMargin = DensityUtils.dpToPx(context,CommonUtils.getLimitSmall());

        // Only these four children forward taps through onClick; the level icon gets its own
        // listener in bind.
        avatarView.setOnClickListener(this);
        joinText.setOnClickListener(this);
        joinArea.setOnClickListener(this);
        triangleIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_avatar: //点击头像
                if (itemClickListener != null) {
                    itemClickListener.onAvatarClick();
                }
                break;
            case R.id.joinTv: //点击参与
                if (itemClickListener != null) itemClickListener.onJoinClick();
                break;
            case R.id.joinArea: //参与者
                if (itemClickListener != null) itemClickListener.onJoinAreaClick();
                break;
            case R.id.trigleIv:
                toggleDescription(descriptionText,triangleIcon);
                break;
        }
    }

    /**
     * Subtracts the avatar, level icon and, if present, follow-button widths from the screen
     * width. For example, at 3 px per dp on a 1080 px screen with a 60 px icon and a 150 px gap:
     * 1080 − (312 + 150 + 60) = 558 px.
     */
    private int getNicknameMaxWidth(boolean hasFollow){
        int width = avatarWidth+ (hasFollow?followButtonGap:0) +levelIconSize;
        return screenWidth - width;
    }


    /**
     * Each run starts at 0 degrees, so an angle of 180 turns the arrow over and 0 brings it back
     * upright. setFillAfter keeps the end angle once the 500 ms run is over.
     */
    private void rotateArrow(ImageView imageView,float rotate){
        Animation rotateAnimation = new RotateAnimation(0f, rotate, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(rotateAnimation);
    }

    /**
     * The TextView's selected flag records whether it is expanded. Collapsed shows one line,
     * expanded shows up to ten.
     */
    private void toggleDescription(TextView descText,ImageView imageView){
        if (descText.isSelected()) {
            //收回
            descText.setSelected(false);
            descText.setMaxLines(1);
            rotateArrow(imageView,0);
        }else{
            //展开
            descText.setMaxLines(10);
            descText.setSelected(true);
            rotateArrow(imageView,180f);
        }
    }

    public void bind(final Work work, final User user, final Context context, FragmentActivity activity){
        // A null work returns at once, so the views keep whatever an earlier bind put in them.
        if (work == null) return;
        Glide.with(context)
                .load(work.getAvatar()!=null?work.getAvatar():R.drawable.default_avatar_round)
                .placeholder(R.drawable.default_avatar_round)
                .bitmapTransform(new Transformation[]{new jp.wasabeef.glide.transformations.CropCircleTransformation(context)})
                .into(avatarView);
        nicknameText.setText(work.getNickname());
        // 46 + 48 + 39 + 16 + 10 = 159 dp are taken from the screen width. The result is only used
        // below to decide whether the description overflows and needs the expand triangle.
        int maxTextWidth = ScreenUtil.getScreenWidth(context)-DensityUtils.dpToPx(context,46+48+39+16+10);

        if(ValidationUtils.isNonEmptyString(work.getDescription())) {
            // Hashtags in the description become tappable; a tap opens TagWorkActivity with the
            // tag name under the "tag" key.
            CommonUtils.linkHashTags(descriptionText, work.getDescription(), new CommonUtils.OnHashTagClickListener() {
                @Override
                public void onTagClick(String tagName) {
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", tagName);
                    ActivityNavigator.startActivity(getContext(), TagWorkActivity.class, bundle);
                }
            });
            // Clears the expanded flag and restores the saved nickname margins, because this view
            // may be bound again after a work that had no description.
            descriptionText.setSelected(false);
            ViewGroup.MarginLayoutParams nicknameParams = (MarginLayoutParams) nicknameText.getLayoutParams();
            nicknameParams.setMargins(nicknameMargins.leftMargin,nicknameMargins.topMargin,nicknameMargins.rightMargin,nicknameMargins.bottomMargin);
            nicknameText.setLayoutParams(nicknameParams);
            descriptionText.setVisibility(VISIBLE);
        }else {
            // With no description, the nickname gets fixed 15/16/20/0 dp margins so it sits alone
            // beside the avatar.
            ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) nicknameText.getLayoutParams();
            marginLayoutParams.setMargins(DensityUtils.dpToPx(context,15),DensityUtils.dpToPx(context,16),DensityUtils.dpToPx(context,20),0);
            nicknameText.setLayoutParams(marginLayoutParams);
            descriptionText.setVisibility(GONE);
        }

        // When logged in, the button is hidden if user is null, if it is the viewer's own work, or
        // if the author is already followed. Otherwise, and always when logged out, it is bound to
        // the author and hasFollow is set.
        boolean hasFollow = false;
        if (UserSession.getInstance().isLoggedIn()) { // 登录
            if (user == null || user.getId().equals(work.getUserId())) {//自己谱的曲 或 没有登录
                followButton.setVisibility(GONE);
            } else {
                if (work.getAuthor() != null && work.getAuthor().isFollowing()) {
                    followButton.setVisibility(GONE);
                } else {
                    followButton.bindUser(work.getAuthor());
                    hasFollow = true;
                }
            }
        } else {
            followButton.bindUser(work.getAuthor());
            hasFollow = true;//未登录默认有follow
        }

        // Must come after the follow decision, because the width depends on hasFollow.
        nicknameText.setMaxWidth(getNicknameMaxWidth(hasFollow));

        CommonUtils.loadImage(Glide.with(context),work.getHierarchyIcon(),R.drawable.level_place,levelIcon,levelIconMargin);

        // Opens SingerLevelActivity for the work's user, passing the userId and avatar extras.
        levelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("userId",work.getUserId());
                bundle.putString("avatar",work.getAvatar());
                ActivityNavigator.startActivity(context, SingerLevelActivity.class,bundle);
            }
        });

        // The triangle is shown only when the description's text does not fit in maxTextWidth.
        if (CommonUtils.isTextTooLong(descriptionText,maxTextWidth)) {
            triangleIcon.setVisibility(VISIBLE);
        } else {
            triangleIcon.setVisibility(GONE);
        }

        // Assumes getChorusStartInfo() is non-null for every bound work.
        joinNumText.setText(CommonUtils.formatNumber(work.getChorusStartInfo().getChorusCount()));

        Glide.with(context)
                .load(work.getHierarchyIcon())
                .placeholder(R.drawable.level_place)
                .error(R.drawable.level_place)
                .into(levelIcon);

        // The listener is attached only when the button ended up visible. On success it sets the
        // author's following flag on the Work, so binding the same Work again hides the button,
        // and then tells followListener with the work's userId. On failure it shows a toast.
        if (followButton != null && followButton.getVisibility() == VISIBLE){
            followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
                @Override
                public void onLoginComplete() {

                }

                @Override
                public void onFollowResult(FollowAbleUser user, boolean success) {
                    if (success) {
                        work.getAuthor().setFollowing(true);
                        if (followListener != null){
                            followListener.onFollowChanged(true,work.getUserId());
                        }
                    }else
                        ToastUtil.showCenteredToast(context,context.getString(R.string.sp_follow_fail));
                }

                @Override
                public void onUnfollowResult(FollowAbleUser user, boolean success) {
                    if (success) {
                        work.getAuthor().setFollowing(false);
                        if (followListener != null){
                            followListener.onFollowChanged(false,work.getUserId());
                        }
                    }else
                        ToastUtil.showCenteredToast(context,context.getString(R.string.sp_follow_cancel_fail));
                }
            });
        }
    }

    /**
     * Receives the taps that onClick forwards; the triangle tap is never sent here.
     */
    public interface OnCollabClickListener {
        void onAvatarClick();

        void onJoinClick();

        void onJoinAreaClick();

    }

    public void setOnItemClickListener(OnCollabClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Gives callers direct access to the follow button, for example to drive it from outside.
     */
    public ButtonFollow getButtonFollow(){
        return followButton;
    }

    /**
     * result is true after a successful follow and false after a successful unfollow.
     */
    public interface OnFollowChangeListener {
        public void onFollowChanged(boolean result, String userId);
    }

    public void setOnFollowListener(OnFollowChangeListener followListener){
        this.followListener = followListener;
    }

}
