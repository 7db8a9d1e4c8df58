/*
 * Renders the author row of a work detail screen: a circle-cropped avatar, nickname, follower
 * count, level icon, verified names, a hashtag-linked description and a follow button. The
 * constructor inflates the layout, caches the child views and converts fixed dp widths to pixels
 * once. bindWork then fills every child from a Work and decides whether the follow button shows,
 * and that choice sets how wide the nickname may grow. A successful follow or unfollow updates the
 * Work in place, refreshes the follower text and reports to the OnFollowChangeListener set through
 * setOnFollowListener, while avatar taps go to the OnItemClickListener.
 */
package com.dalvotix.view.collab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.Work;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.session.UserSession;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.ui.community.TagWorkActivity;
import com.dalvotix.ui.user.SingerLevelActivity;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.ButtonFollow;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 作品详情作者头像和昵称和关注取关
 */
public class WorkDetailInfoView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private ImageView avatar;

    private TextView nickname;

    private ButtonFollow followButton;

    private LinearLayout verifiedLayout;

    private TextView verifiedName;

    private ImageView levelIcon;

    private TextView fansCount;

    private TextView shareText;

    /**
     * Told after a follow or unfollow succeeds; while null, no one is told.
     */
    private OnFollowChangeListener followChangeListener;

    /**
     * Receives avatar taps routed through onClick; it may stay null.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Pixel widths measured once in the constructor and read only by calcNameMaxWidth, so they
     * reflect the screen at construction time.
     */
    private int screenWidth;
    private int avatarSize;      // avatar dp + margins
    private int nameGap;         // follow button + margin
    private int levelIconSize;   // levelIcon + margin
    private int levelIconMargin;

    public WorkDetailInfoView(Context context) {
        this(context, null);
    }

    public WorkDetailInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkDetailInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // Inflating with this view as root attaches the layout's children here, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.work_detail_info, this);
        this.nickname = (TextView) findViewById(R.id.id_nickname);
        this.avatar = (ImageView) findViewById(R.id.id_avatar);
        this.shareText = (TextView) findViewById(R.id.id_shareText);
        this.followButton = (ButtonFollow) findViewById(R.id.id_buttonFollow);
        this.fansCount = (TextView) findViewById(R.id.fansNumTv);
        this.levelIcon = (ImageView) findViewById(R.id.id_level_iv);
        this.verifiedLayout = (LinearLayout) findViewById(R.id.id_verifiedCon);
        this.verifiedName = (TextView) findViewById(R.id.id_verifiedName);

        screenWidth = ScreenUtil.getScreenWidth(context);
        // 26 + 26 + 52 = 104 dp is reserved for the avatar and its margins.
        avatarSize = com.dalvotix.utils.DensityUtils.dpToPx(context, 26 + 26 + 52);
        nameGap = com.dalvotix.utils.DensityUtils.dpToPx(context, CommonUtils.getLimitLarge() + 15); // follow button + margin
        levelIconSize = com.dalvotix.utils.DensityUtils.dpToPx(context, CommonUtils.getLimitMedium()); // levelIcon + margin
        levelIconMargin = com.dalvotix.utils.DensityUtils.dpToPx(context, CommonUtils.getLimitSmall());

        // Only the avatar is wired to onClick; bindWork gives the level icon its own listener.
        this.avatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_avatar:
                if (null != this.itemClickListener) this.itemClickListener.onAvatarClick();
                break;
            default:
                break;
        }
    }

    /**
     * Calculate the max width available for the nickname TextView.
     */
    private int calcNameMaxWidth(boolean followVisible) {
        // Subtracts the reserved widths from the screen width. For example, with a 1080 px screen,
        // avatarSize 312, nameGap 150 and levelIconSize 60, the nickname may be 558 px wide with
        // the follow button shown and 708 px with it hidden.
        return screenWidth - avatarSize
                - (followVisible ? nameGap : 0)
                - levelIconSize;
    }

    /**
     * Does nothing when work is null; user is the viewer, whose id is compared with the work's
     * owner id to decide whether the follow button may show.
     */
    public void bindWork(final Work work, User user, final Context context, FragmentActivity activity) {
        if (work != null) {

            // A null avatar URL loads the default round drawable instead; the same drawable shows
            // while loading, and the result is cropped to a circle.
            Glide.with(context).load(work.getAvatar() != null ? work.getAvatar() : R.drawable.default_avatar_round)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)}).placeholder(R.drawable.default_avatar_round).into(avatar);
            nickname.setText(work.getNickname());

            // Stays true unless a branch below hides the button; false frees the follow button's
            // width for the nickname.
            boolean followVisible = true;

            // A missing or empty description hides the text view; otherwise each hashtag opens
            // TagWorkActivity with the tapped tag under the "tag" key.
            if (ValidationUtils.isNonEmptyString(work.getDescription())) {
                CommonUtils.linkHashTags(shareText, work.getDescription(), new CommonUtils.OnHashTagClickListener() {
                    @Override
                    public void onTagClick(String tag) {
                        Bundle tagBundle = new Bundle();
                        tagBundle.putString("tag", tag);
                        ActivityNavigator.startActivity(context, TagWorkActivity.class, tagBundle);
                    }
                });
                shareText.setVisibility(VISIBLE);
            } else {
                shareText.setVisibility(GONE);
            }

            // For example, a follower count of 12 shows as "12 " followed by the localized
            // followers label.
            fansCount.setText(work.getFollowerCount() + " " + context.getString(R.string.sp_followers_lower));

            // When logged in, the button is hidden if user is null, if the viewer owns the work or
            // if the viewer already follows the author. When logged out, it is bound to the author
            // and not hidden here.
            if (UserSession.getInstance().isLoggedIn()) {

                if (user != null && !user.getId().equals(work.getUserId())) {
                    if (work.getAuthor() != null && work.getAuthor().isFollowing()) {
                        followButton.setVisibility(View.GONE);
                        followVisible = false;
                    } else {
                        followButton.bindUser(work.getAuthor());
                    }
                } else {
                    followButton.setVisibility(View.GONE);
                    followVisible = false;
                }

            } else {
                followButton.bindUser(work.getAuthor());
            }


            // Must come after the visibility decision above, since the limit depends on it.
            this.nickname.setMaxWidth(calcNameMaxWidth(followVisible));
            CommonUtils.loadImage(Glide.with(context), work.getHierarchyIcon(), R.drawable.level_place, levelIcon, levelIconMargin);
            // Opens SingerLevelActivity with the owner's id and avatar URL under "userId" and
            // "avatar".
            levelIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", work.getUserId());
                    bundle.putString("avatar", work.getAvatar());
                    ActivityNavigator.startActivity(context, SingerLevelActivity.class, bundle);

                }
            });

            // Verified names are joined with commas; a missing or unverified record hides the
            // whole verified block.
            if (work.getVerified() != null && work.getVerified().isVerified()) {
                verifiedLayout.setVisibility(View.VISIBLE);
                verifiedName.setText(CommonUtils.joinWithComma(work.getVerified().getNames()));
            } else {
                verifiedLayout.setVisibility(View.GONE);
            }

            // Only a button left visible gets a follow listener here.
            if (followButton != null && followButton.getVisibility() == View.VISIBLE) {

                followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
                    @Override
                    public void onLoginComplete() {

                    }

                    @Override
                    public void onFollowResult(FollowAbleUser user, boolean success) {
                        if (success) {
                            work.getAuthor().setFollowing(true);
                            // The count moves by one locally and the label is rebuilt in the same
                            // format as above, before the owner id is reported as followed.
                            work.setFollowerCount(work.getFollowerCount() + 1);
                            fansCount.setText(work.getFollowerCount() + " " + context.getString(R.string.sp_followers_lower));
                            if (followChangeListener != null) {
                                followChangeListener.onFollowChanged(true, work.getUserId());
                            }
                        } else {
                            // A failed request only shows a centered toast and leaves the Work
                            // unchanged.
                            ToastUtil.showCenteredToast(context, context.getString(R.string.sp_follow_fail));
                        }
                    }

                    @Override
                    public void onUnfollowResult(FollowAbleUser user, boolean success) {
                        // Mirrors the follow case: clears the flag, lowers the count by one and
                        // reports false with the owner id.
                        if (success) {
                            work.getAuthor().setFollowing(false);
                            work.setFollowerCount(work.getFollowerCount() - 1);
                            fansCount.setText(work.getFollowerCount() + " " + context.getString(R.string.sp_followers_lower));
                            if (followChangeListener != null) {
                                followChangeListener.onFollowChanged(false, work.getUserId());
                            }
                        } else {
                            ToastUtil.showCenteredToast(context, context.getString(R.string.sp_follow_cancel_fail));
                        }
                    }
                });
            }

        }

    }

    public ButtonFollow getButtonFollow() {
        return followButton;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnFollowListener(OnFollowChangeListener listener) {
        this.followChangeListener = listener;
    }

    public interface OnItemClickListener {
        void onAvatarClick();

    }

    public interface OnFollowChangeListener {
        void onFollowChanged(boolean following, String userId);
    }
}
