/*
 * Renders two stacked rows for a chorus work. The starter row comes from the Work itself and the
 * joiner row from its chorus join info, and each row has a circle-cropped avatar, nickname, level
 * icon, collapsible hashtag-linked description and follow button. The constructor inflates the
 * layout, caches both sets of views and measures fixed widths once. bindWork fills both rows and
 * decides each follow button's visibility, which sets each nickname's width limit, then attaches
 * follow listeners to the buttons left visible. When both rows belong to the same user, a follow
 * or unfollow in one row updates the other row's flag and rebinds its button.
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
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.ButtonFollow;
import com.dalvotix.view.ToastUtil;
import com.midenix.songengine.utils.ValidationUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 作品共唱参与者头像和昵称和关注取关
 */
public class WorkJoinCollabInfoView extends LinearLayout implements View.OnClickListener {

    private Context context;

    private ImageView avatar;

    private TextView nickname;

    private ButtonFollow followButton;

    private ImageView levelIcon;

    private TextView descText;

    /**
     * Arrow beside the starter description; tapping it toggles the description and turns the
     * arrow.
     */
    private ImageView descArrow;

    //合唱作者头像昵称
    private ImageView joinAvatar;

    /**
     * The join-prefixed views repeat the starter views for the chorus joiner's row.
     */
    private TextView joinNickname;

    private ButtonFollow joinFollowButton;

    private ImageView joinLevelIcon;

    private TextView joinDesc;

    private ImageView joinDescArrow;

    /**
     * Receives follow changes from both rows, each with the id of the user whose flag changed.
     */
    private OnFollowChangeListener followChangeListener;

    private OnItemClickListener itemClickListener;

    /**
     * Pixel widths measured once in the constructor; calcNameMaxWidth uses them for both
     * nicknames.
     */
    private int screenWidth;
    private int avatarSize;      // avatar dp + margins
    private int nameGap;         // follow button + margin
    private int levelIconSize;   // levelIcon + margin
    private int levelIconMargin;

    public WorkJoinCollabInfoView(Context context) {
        this(context, null);
    }

    public WorkJoinCollabInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkJoinCollabInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // Inflating with this view as root attaches the children here, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.work_detail_join_collab_info, this);
        this.nickname = (TextView) findViewById(R.id.id_nickname);
        this.avatar = (ImageView) findViewById(R.id.id_avatar);
        this.descText = findViewById(R.id.startDesc);
        this.descArrow = findViewById(R.id.trigleIv);
        this.levelIcon = (ImageView) findViewById(R.id.id_level_iv);
        this.followButton = (ButtonFollow) findViewById(R.id.id_buttonFollow);
        this.joinNickname = (TextView) findViewById(R.id.id_join_nickname);
        this.joinAvatar = (ImageView) findViewById(R.id.id_join_avatar);
        this.joinDesc = findViewById(R.id.joinDesc);
        this.joinDescArrow = findViewById(R.id.joinTrigleIv);
        this.joinFollowButton = (ButtonFollow) findViewById(R.id.id_join_buttonFollow);
        this.joinLevelIcon = (ImageView) findViewById(R.id.id_join_level_iv);

        screenWidth = ScreenUtil.getScreenWidth(context);
        // 26 + 26 + 52 = 104 dp is reserved for the avatar and its margins.
        avatarSize = DensityUtils.dpToPx(context, 26 + 26 + 52);
        nameGap = DensityUtils.dpToPx(context, CommonUtils.getLimitLarge() + 15); // follow button + margin
        levelIconSize = DensityUtils.dpToPx(context, CommonUtils.getLimitMedium()); // levelIcon + margin
        levelIconMargin = DensityUtils.dpToPx(context, CommonUtils.getLimitSmall());

        // Both avatars and both arrows share this listener; onClick tells them apart by id.
        this.avatar.setOnClickListener(this);
        this.joinAvatar.setOnClickListener(this);
        this.descArrow.setOnClickListener(this);
        this.joinDescArrow.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Avatar ids go to the item listener when one is set; each arrow id toggles the
        // description paired with that arrow.
        switch (v.getId()) {
            case R.id.id_avatar:
                if (null != this.itemClickListener) this.itemClickListener.onAvatarClick();
                break;
            case R.id.id_join_avatar:
                if (null != this.itemClickListener) this.itemClickListener.onJoinAvatarClick();
                break;
            case R.id.trigleIv:
                toggleDescription(descText, descArrow);
                break;
            case R.id.joinTrigleIv:
                toggleDescription(joinDesc, joinDescArrow);
                break;
            default:
                break;
        }
    }

    private void rotateArrow(ImageView descArrow, float toDegrees) {
        // Pivots on the arrow's own center and always starts from 0 degrees.
        Animation rotateAnimation = new RotateAnimation(0.0f,
                toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        // Keeps the end angle after the animation, so the arrow stays turned 180 degrees while
        // expanded.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        descArrow.startAnimation(rotateAnimation);
    }

    /**
     * The selected state serves as the expanded flag: selected means up to 10 lines and a flipped
     * arrow, unselected means one line. Two taps expand and then collapse.
     */
    private void toggleDescription(TextView descText, ImageView descArrow) {
        if (descText.isSelected()) {
            descText.setSelected(false);
            descText.setMaxLines(1);
            // Animates from 0 to 0, so the arrow returns to its unrotated pose at once without a
            // visible turn.
            rotateArrow(descArrow, 0.0f);
        } else {
            descText.setMaxLines(10);
            descText.setSelected(true);
            rotateArrow(descArrow, 180f);
        }
    }

    /**
     * Calculate the max width available for the nickname TextView.
     */
    private int calcNameMaxWidth(boolean followVisible) {
        // Same arithmetic as the author row. For example, a 1080 px screen, avatarSize 312,
        // nameGap 150 and levelIconSize 60 give 558 px with the follow button and 708 px without
        // it.
        return screenWidth - avatarSize
                - (followVisible ? nameGap : 0)
                - levelIconSize;
    }

    /**
     * When work is null no row is rebound and no follow listener is attached.
     */
    public void bindWork(final Work work, User user, final Context context, FragmentActivity activity) {
        if (work != null) {

            // A null avatar URL falls back to the round default drawable, which also serves as the
            // placeholder; the image is cropped to a circle.
            Glide.with(context).load(work.getAvatar() != null ? work.getAvatar() : R.drawable.default_avatar_round)
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)}).placeholder(R.drawable.default_avatar_round).into(avatar);
            nickname.setText(work.getNickname());

            // Width used to decide whether description arrows show: the screen width minus 159 dp.
            // On a 1080 px screen where 159 dp is 477 px, the limit is 603 px.
            int maxContentWidth = ScreenUtil.getScreenWidth(context) - DensityUtils.dpToPx(context, 159);

            if (!ValidationUtils.isNonEmptyString(work.getDescription())) {
                // With no description, the text view is hidden and the nickname margins become 15
                // dp left, 16 dp top, 20 dp right and 0 bottom; the cast needs the parent to give
                // the nickname margin layout params.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) nickname.getLayoutParams();

                marginLayoutParams.setMargins(DensityUtils.dpToPx(context, 15),
                        DensityUtils.dpToPx(context, 16), DensityUtils.dpToPx(context, 20),
                        0);
                nickname.setLayoutParams(marginLayoutParams);
                descText.setVisibility(View.GONE);
            } else {
                // Each hashtag opens TagWorkActivity with the tapped tag under the "tag" key.
                CommonUtils.linkHashTags(descText, work.getDescription(), new CommonUtils.OnHashTagClickListener() {
                    @Override
                    public void onTagClick(String tag) {
                        Bundle tagBundle = new Bundle();
                        tagBundle.putString("tag", tag);
                        ActivityNavigator.startActivity(getContext(), TagWorkActivity.class, tagBundle);
                    }
                });
                // Clears the expanded flag so the next arrow tap takes the expand branch of
                // toggleDescription.
                descText.setSelected(false);
                descText.setVisibility(View.VISIBLE);
            }
            // Stays true unless the starter's button is hidden below; false frees its width for
            // the nickname.
            boolean followVisible = true;

            // When logged in, the starter's button is hidden if user is null or has an empty id,
            // if the viewer is the starter, or if the viewer already follows the starter. When
            // logged out, it is bound to the starter.
            if (UserSession.getInstance().isLoggedIn()) {

                if (user != null && ValidationUtils.isNonEmptyString(user.getId()) && !user.getId().equals(work.getUserId())) {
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

            // Must run after the visibility decision, since the limit depends on it.
            this.nickname.setMaxWidth(calcNameMaxWidth(followVisible));
            CommonUtils.loadImage(Glide.with(context), work.getHierarchyIcon(), R.drawable.level_place, levelIcon, levelIconMargin);
            // Opens SingerLevelActivity with the starter's id and avatar under "userId" and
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

            // The arrow shows only when CommonUtils.isTextTooLong reports true for the description
            // against maxContentWidth.
            if (!CommonUtils.isTextTooLong(descText, maxContentWidth)) {
                descArrow.setVisibility(View.GONE);
            } else {
                descArrow.setVisibility(View.VISIBLE);
            }

            // Without chorus join info, only the joiner's follow button is hidden; the other
            // joiner views keep their earlier content.
            if (work.getChorusJoinInfo() != null) {
                // The joiner avatar falls back to default_avatar1, not the round default used for
                // the starter.
                Glide.with(context).load(work.getChorusJoinInfo().getAuthor().getAvatar() != null ? work.getChorusJoinInfo().getAuthor().getAvatar() : R.drawable.default_avatar1)
                        .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)}).placeholder(R.drawable.default_avatar1).into(joinAvatar);
                joinNickname.setText(work.getChorusJoinInfo().getAuthor().getNickName());
                // Joiner hashtags link the same way; an empty description skips relinking, and the
                // view is hidden further down.
                if (ValidationUtils.isNonEmptyString(work.getChorusJoinInfo().getWorkDescription())) {

                    CommonUtils.linkHashTags(joinDesc, work.getChorusJoinInfo().getWorkDescription(), new CommonUtils.OnHashTagClickListener() {
                        @Override
                        public void onTagClick(String tag) {
                            Bundle tagBundle = new Bundle();
                            tagBundle.putString("tag", tag);
                            ActivityNavigator.startActivity(getContext(), TagWorkActivity.class, tagBundle);
                        }
                    });
                    joinDesc.setSelected(false);
                }
                // The joiner's level icon is loaded only when a joiner author is present.
                if (work.getChorusJoinInfo() != null && work.getChorusJoinInfo().getAuthor() != null) {
                    CommonUtils.loadImage(Glide.with(context), work.getChorusJoinInfo().getAuthor().getHierarchyIcon(), R.drawable.level_place, joinLevelIcon, levelIconMargin);
                }
                // Opens the level screen with the joiner's id and avatar under "userId" and
                // "avatar".
                joinLevelIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", work.getChorusJoinInfo().getAuthor().getId());
                        bundle.putString("avatar", work.getChorusJoinInfo().getAuthor().getAvatar());
                        ActivityNavigator.startActivity(context, SingerLevelActivity.class, bundle);
                    }
                });

                // Same margin change as the starter row, applied when the joiner description is
                // null or empty.
                if (work.getChorusJoinInfo().getWorkDescription() == null || work.getChorusJoinInfo().getWorkDescription().isEmpty()) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) joinNickname.getLayoutParams();

                    marginLayoutParams.setMargins(DensityUtils.dpToPx(context, 15),
                            DensityUtils.dpToPx(context, 16), DensityUtils.dpToPx(context, 20),
                            0);
                    joinNickname.setLayoutParams(marginLayoutParams);
                    joinDesc.setVisibility(GONE);
                } else {
                    joinDesc.setVisibility(VISIBLE);
                }

                // The joiner's button follows the same show-or-hide rules as the starter's, with
                // the joiner author in place of the starter.
                boolean joinFollowVisible = true;
                if (UserSession.getInstance().isLoggedIn()) {

                    if (user != null && !user.getId().equals(work.getChorusJoinInfo().getAuthor().getId())) {
                        if (work.getChorusJoinInfo().getAuthor() != null && work.getChorusJoinInfo().getAuthor().isFollowing()) {
                            joinFollowButton.setVisibility(View.GONE);
                            joinFollowVisible = false;
                        } else {
                            joinFollowButton.bindUser(work.getChorusJoinInfo().getAuthor());
                        }
                    } else {
                        joinFollowButton.setVisibility(View.GONE);
                        joinFollowVisible = false;
                    }
                } else {
                    joinFollowButton.bindUser(work.getChorusJoinInfo().getAuthor());
                }
                // Both nicknames use the same width formula, differing only in which follow button
                // is visible.
                joinNickname.setMaxWidth(calcNameMaxWidth(joinFollowVisible));
                joinLevelIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", work.getChorusJoinInfo().getAuthor().getId());
                        bundle.putString("avatar", work.getChorusJoinInfo().getAuthor().getAvatar());
                        ActivityNavigator.startActivity(context, SingerLevelActivity.class, bundle);
                    }
                });

                // A null joiner description never shows the arrow; otherwise the same
                // isTextTooLong test as the starter decides.
                if (work.getChorusJoinInfo().getWorkDescription() != null && CommonUtils.isTextTooLong(joinDesc, maxContentWidth)) {
                    joinDescArrow.setVisibility(View.VISIBLE);
                } else {
                    joinDescArrow.setVisibility(View.GONE);
                }

            } else {
                joinFollowButton.setVisibility(View.GONE);
            }


        }

        // Guarded by work != null because it sits outside the bind block; only a visible starter
        // button gets a listener.
        if (work != null && followButton != null && followButton.getVisibility() == View.VISIBLE) {

            followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
                @Override
                public void onLoginComplete() {

                }

                @Override
                public void onFollowResult(FollowAbleUser user, boolean success) {
                    // On success, the starter is marked followed. If the starter is also the
                    // joiner, the joiner's flag is set too and its button is rebound so both rows
                    // agree, and then the starter's id is reported.
                    if (success) {
                        work.getAuthor().setFollowing(true);
                        if (isSelfChorus(work)) {
                            work.getChorusJoinInfo().getAuthor().setFollowing(true);
                            joinFollowButton.bindUser(work.getChorusJoinInfo().getAuthor());
                        }
                        if (followChangeListener != null) {
                            followChangeListener.onFollowChanged(true, work.getUserId());
                        }
                    } else {
                        // A failure only shows a centered toast and leaves both flags unchanged.
                        ToastUtil.showCenteredToast(context, context.getString(R.string.sp_follow_fail));
                    }
                }

                @Override
                public void onUnfollowResult(FollowAbleUser user, boolean success) {
                    if (success) {
                        work.getAuthor().setFollowing(false);
                        // Same mirroring as the follow case, with the flags cleared.
                        if (isSelfChorus(work)) {
                            work.getChorusJoinInfo().getAuthor().setFollowing(false);
                            joinFollowButton.bindUser(work.getChorusJoinInfo().getAuthor());
                        }
                        if (followChangeListener != null) {
                            followChangeListener.onFollowChanged(false, work.getUserId());
                        }
                    } else {
                        ToastUtil.showCenteredToast(context, context.getString(R.string.sp_follow_cancel_fail));
                    }
                }
            });
        }

        // The joiner's button gets its own listener only when visible; it is always hidden when
        // there is no chorus join info.
        if (work != null && joinFollowButton != null && joinFollowButton.getVisibility() == View.VISIBLE) {

            joinFollowButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
                @Override
                public void onLoginComplete() {

                }

                @Override
                public void onFollowResult(FollowAbleUser user, boolean success) {
                    // Marks the joiner followed, mirrors this to the starter row when both are the
                    // same user, and reports the joiner's id.
                    if (success) {
                        work.getChorusJoinInfo().getAuthor().setFollowing(true);
                        if (isSelfChorus(work)) {
                            work.getAuthor().setFollowing(true);
                            followButton.bindUser(work.getAuthor());
                        }
                        if (followChangeListener != null) {
                            followChangeListener.onFollowChanged(true, work.getChorusJoinInfo().getAuthor().getId());
                        }
                    } else {
                        ToastUtil.showCenteredToast(context, context.getString(R.string.sp_follow_fail));
                    }
                }

                @Override
                public void onUnfollowResult(FollowAbleUser user, boolean success) {
                    if (success) {
                        work.getChorusJoinInfo().getAuthor().setFollowing(false);
                        if (isSelfChorus(work)) {
                            work.getAuthor().setFollowing(false);
                            followButton.bindUser(work.getAuthor());
                        }
                        if (followChangeListener != null) {
                            followChangeListener.onFollowChanged(false, work.getChorusJoinInfo().getAuthor().getId());
                        }
                    } else {
                        ToastUtil.showCenteredToast(context, context.getString(R.string.sp_follow_cancel_fail));
                    }
                }
            });
        }
    }

    /**
     * True when the work's author and the chorus joiner have the same id. False without chorus
     * join info; otherwise this requires the author, the joiner and the author id to be non-null.
     */
    private boolean isSelfChorus(Work work) {
        return work.getChorusJoinInfo() != null
                && work.getAuthor().getId().equals(work.getChorusJoinInfo().getAuthor().getId());
    }

    public ButtonFollow getButtonFollow() {
        return followButton;
    }

    /**
     * Gives callers the joiner row's follow button, as getButtonFollow does for the starter.
     */
    public ButtonFollow getJoinButtonFollow() {
        return joinFollowButton;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * One listener serves both rows; its userId argument tells which user changed.
     */
    public void setOnFollowListener(OnFollowChangeListener listener) {
        this.followChangeListener = listener;
    }

    public interface OnItemClickListener {
        void onAvatarClick();

        void onJoinAvatarClick();
    }

    public interface OnFollowChangeListener {
        void onFollowChanged(boolean following, String userId);
    }
}
