/*
 * Renders a feed of sung works in a RecyclerView. The constructor caches strings, drawables and
 * dp-to-pixel margins, so binding does no resource lookups. Subclasses call bindWork to fill a
 * WorkViewHolder from a FollowingsWork, and bindHeader to fill the optional recommended-users
 * header. getItemCount adds one slot for that header when a presenter is set and the list is
 * non-empty, so subclasses must map adapter positions around it. Most row taps are forwarded to
 * the WorkActionListener; pause goes straight to the media service helper with the shared
 * playerBinder. The play, pause and preparing controls only reflect playback status as of the
 * row's last bind.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.bean.RecommendUser;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.community.adapter.CommentAdapter2;
import com.dalvotix.ui.community.adapter.FavouriteUserAdapter2;
import com.dalvotix.ui.community.adapter.RecommendUserAdapter;
import com.dalvotix.ui.presenter.WorkPresenter;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.view.ButtonFollow;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.player.IjkMediaService;
import com.dalvotix.view.player.IjkMediaServiceHelper;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public abstract class BaseWorkAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one value is shared by every instance and subclass; identifies the recommend
     * header row's view type.
     */
    public static int VIEW_TYPE_HEADER = 2;

    /**
     * Held by reference: setItems and the constructor store the caller's list, and clearItems,
     * addItems and removeItem change it in place. It must therefore be a modifiable list.
     */
    protected List<T> items;
    protected LayoutInflater inflater;
    /**
     * Glide request manager tied to the constructor's context; used for avatars, covers and the
     * level icon.
     */
    protected com.bumptech.glide.RequestManager imageLoader;
    /**
     * Source of the recommended users. While it is null, hasRecommendHeader answers false and no
     * header slot is counted.
     */
    private WorkPresenter presenter;
    /**
     * May be null; each forwarding click handler checks it first, so those taps do nothing until
     * setListener is called.
     */
    protected WorkActionListener listener;
    /**
     * Supplies the Context for the layout managers and nested adapters created while binding. It
     * must be set before binding a header, or a row with comments or gifts, because those paths
     * call getContext on it directly.
     */
    protected ContextProvider contextProvider;
    protected CropCircleTransformation roundTransform;
    protected Resources resources;
    protected String joinsText;
    protected String andText;
    protected String viewAllCommentsText;
    protected Drawable favouriteDrawable;
    protected Drawable likeDrawable;

    /**
     * Pixel values converted once from dp. setTopMargin and setBottomMargin apply the small or
     * large pair depending on the work's chorus type.
     */
    protected int topMarginSmall;
    protected int sideMargin;
    protected int topMarginLarge;
    protected int bottomMarginSmall;
    protected int bottomMarginLarge;

    /**
     * Playback binding shared by all rows. bindWork compares its current item with each row's work
     * id, and the pause button passes it to the helper. While it is null, every row shows the play
     * button.
     */
    IjkMediaService.PlayerBinder playerBinder;

    public void setPlayerBinder(IjkMediaService.PlayerBinder playerBinder) {
        this.playerBinder = playerBinder;
    }

    /**
     * Pixel size passed to CommonUtils.loadImage for the level icon.
     */
    protected int levelIconSize;

    /**
     * Reads every label, drawable and margin up front. The items list is stored as given, not
     * copied.
     */
    public BaseWorkAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        imageLoader = Glide.with(context);
        roundTransform = new CropCircleTransformation(context);
        resources = context.getResources();
        joinsText = context.getString(R.string.sp_joins);
        andText = context.getString(R.string.sp_and);
        viewAllCommentsText = context.getString(R.string.sp_view_all_comments);
        favouriteDrawable = context.getResources().getDrawable(R.drawable.favourite_fill);
        likeDrawable = context.getResources().getDrawable(R.drawable.work_list_like);

        topMarginSmall = DensityUtils.dpToPx(context, 8.0F);
        sideMargin = DensityUtils.dpToPx(context, 15.0F);
        topMarginLarge = DensityUtils.dpToPx(context, 18.0F);
        bottomMarginSmall = DensityUtils.dpToPx(context, 10.0F);
        bottomMarginLarge = DensityUtils.dpToPx(context, 20.0F);
        levelIconSize = DensityUtils.dpToPx(context, CommonUtils.getLimitSmall());
        // joinLabel and singLabel are declared near the end of the class. They have no
        // initializer, so the values set here stand.
        joinLabel = context.getResources().getString(R.string.sp_join);
        singLabel = context.getResources().getString(R.string.sp_sing);
    }

    /**
     * Replaces the list reference without notifying; the caller must call a notify method. A null
     * list makes getItemCount return 0, but clearItems and addItems would then throw.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Empties the shared list in place and does not notify the RecyclerView.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Appends to the current list in place and does not notify; any header slot stays counted as
     * before.
     */
    public void addItems(List<T> items) {
        this.items.addAll(items);
    }

    /**
     * Linear scan that matches by getId().equals, so two distinct User objects with the same id
     * count as present. The user argument must be non-null.
     */
    public boolean containsUser(ArrayList<User> users, User user) {
        for (User u : users) {
            if (u.getId().equals(user.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the first three users. Removal runs from the end down to index 3, so the earlier
     * indices never shift mid-loop. For example, with size 5 it removes index 4 and then 3,
     * leaving 0 to 2. Lists of three or fewer are untouched.
     */
    public void trimUsers(ArrayList<User> users) {
        if (users.size() > 3) {
            int lastIndex = users.size() - 1;
            for (int i = lastIndex; i > 2; i--) {
                users.remove(i);
            }
        }
    }

    /**
     * Same cut as trimUsers: only the first three comments are kept, removing from the end so
     * indices stay valid.
     */
    public void trimComments(ArrayList<CommentGift.DataBean.CommentsBean> comments) {
        if (comments.size() > 3) {
            int lastIndex = comments.size() - 1;
            for (int i = lastIndex; i > 2; i--) {
                comments.remove(i);
            }
        }
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * True only when items is non-empty, a presenter is set and position is 1. getItemCount always
     * passes 1, so there it simply asks whether the header slot exists.
     */
    public boolean hasRecommendHeader(int position) {
        return items != null && items.size() > 0 && presenter != null
                && position == 1;
    }

    /**
     * Both refresh controls call presenter.refresh(). The status view shows loading first;
     * otherwise it shows empty if loading finished with zero users; otherwise it shows content
     * with a freshly built horizontal recommend list.
     */
    public void bindHeader(final RecommendHeaderHolder holder, int position) {
        holder.refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        });

        holder.refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.refresh();
                }
            }
        });

        // The presenter is read here without a check, so the header must only be bound while a
        // presenter is set; hasRecommendHeader already requires that.
        if (presenter.isLoading()) {
            holder.statusView.showLoading();
        } else {
            // Emptiness is judged from getUsers, while the list below is filled from
            // getRecommendUsers. If the latter is empty, the status view is switched back to empty
            // even in this content branch.
            if (presenter.isLoaded() && presenter.getUsers().size() == 0) {
                holder.statusView.showEmpty();
            } else {
                holder.statusView.showContent();

                // A new layout manager and adapter are built on every bind. This replaces whatever
                // a recycled holder carried.
                final LinearLayoutManager llm = new LinearLayoutManager(contextProvider.getContext());
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                final RecommendUserAdapter adapter = new RecommendUserAdapter(contextProvider.getContext());
                if (presenter.getRecommendUsers() != null && presenter.getRecommendUsers().size() > 0) {
                    adapter.setUsers(presenter.getRecommendUsers());
                    adapter.notifyDataSetChanged();
                } else {
                    holder.statusView.showEmpty();
                }

                holder.recommendList.setLayoutManager(llm);
                holder.recommendList.setAdapter(adapter);

                // An avatar tap opens that user's home page with the id under the key "userId". A
                // follow tap is only logged for analytics.
                adapter.setListener(new RecommendUserAdapter.RecommendUserListener() {
                    @Override
                    public void onAvatarClick(RecommendUser u) {
                        Bundle b = new Bundle();
                        b.putString("userId", u.getUserId());
                        ActivityNavigator.openUserHome(contextProvider.getContext(), b);
                    }

                    @Override
                    public void onFollowed() {
                        AnalyticsTracker.logEvent("feed_follow_touch");
                    }
                });
            }
        }
    }

    /**
     * Turns the hashtags in text into clickable spans that report to listener.onLinkClicked.
     * LinkMovementMethod must be set, or the spans would not receive taps.
     */
    private void setLinkText(String text, TextView target) {
        SpannableString link = CommonUtils.linkHashTags(target, text, new CommonUtils.OnHashTagClickListener() {
            @Override
            public void onTagClick(String hashTag) {
                if (listener != null) {
                    listener.onLinkClicked(hashTag);
                }
            }
        });

        target.setMovementMethod(LinkMovementMethod.getInstance());
        target.setText(link);
    }

    /**
     * Fills every view of a row from work and reattaches every click listener, because the holder
     * may be recycled from another work. The else branches blank or hide views for the same
     * reason. All listeners capture this work, so a tap always reports the work bound last.
     */
    public void bindWork(final WorkViewHolder holder, int position, final FollowingsWork work) {
        // Nickname fallback order: the work's own nickname, then the author's nickname, otherwise
        // an empty string.
        if (ValidationUtils.isNonEmptyString(work.getNickname())) {
            holder.nicknameText.setText(work.getNickname());
        } else if (work.getAuthor() != null && ValidationUtils.isNonEmptyString(work.getAuthor().getNickName())) {
            holder.nicknameText.setText(work.getAuthor().getNickName());
        } else {
            holder.nicknameText.setText("");
        }

        // A null or empty description hides the share text; otherwise it is shown with hashtag
        // links.
        if (work.getDescription() == null) {
            holder.shareText.setVisibility(View.GONE);
        } else if (work.getDescription().isEmpty()) {
            holder.shareText.setVisibility(View.GONE);
        } else {
            holder.shareText.setVisibility(View.VISIBLE);
            setLinkText(work.getDescription(), holder.shareText);
        }

        holder.musicNameText.setText(getWorkTitle(work));
        holder.playNumText.setText(CommonUtils.formatNumber(work.getListenNum()));
        // giftCoinsText shows gift coins, while favouriteNumberText below shows the favourite
        // count.
        holder.giftCoinsText.setText(CommonUtils.formatNumber(work.getGiftCoins()));
        holder.favouriteNumberText.setText(CommonUtils.formatNumber(work.getFavouriteNum()));

        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAvatarClicked(work);
                }
            }
        });

        // The verified badge shows only when verification data exists and reports verified.
        if (work.getVerified() == null || !work.getVerified().isVerified()) {
            holder.verifiedIcon.setVisibility(View.GONE);
        } else {
            holder.verifiedIcon.setVisibility(View.VISIBLE);
        }

        // Avatar fallback order: the work's avatar URL, then the author's avatar, otherwise the
        // default round drawable, loaded without the circle transform.
        if (work.getAvatar() != null && !work.getAvatar().isEmpty()) {
            imageLoader.load(work.getAvatar())
                    .placeholder(R.drawable.default_avatar_round)
                    .bitmapTransform(roundTransform)
                    .into(holder.avatarImage);
        } else if (work.getAuthor() != null && ValidationUtils.isNonEmptyString(work.getAuthor().getAvatar()))  {
            imageLoader.load(work.getAuthor().getAvatar())
                    .placeholder(R.drawable.default_avatar_round)
                    .bitmapTransform(roundTransform)
                    .into(holder.avatarImage);
        } else {
            imageLoader.load(R.drawable.default_avatar_round)
                    .into(holder.avatarImage);
        }

        if (work.getCover() != null && !work.getCover().isEmpty()) {
            imageLoader.load(work.getCover())
                    .placeholder(R.drawable.bitmap_square)
                    .into(holder.coverImage);
        } else {
            imageLoader.load(R.drawable.bitmap_square)
                    .into(holder.coverImage);
        }
        // ImageView.setAlpha(int) takes 0 to 255, so 128 draws both icons at about half opacity.
        holder.playIcon.setAlpha(128);
        holder.favouriteIcon.setAlpha(128);

        holder.publishDateText.setText(MiscUtils.getTimeAgo(work.getPubTimestamp()));

        // Loads the hierarchy icon at levelIconSize, with level_place as the placeholder resource.
        CommonUtils.loadImage(imageLoader, work.getHierarchyIcon(), R.drawable.level_place, holder.levelIcon, levelIconSize);

        holder.levelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLevelClicked(work);
                }
            }
        });

        // The comment block is shown only when the work carries at least one comment.
        // viewAllCommentsText is a format string given the comment count as a string; a count of
        // 12 substitutes "12".
        if (work.getComments() != null && work.getComments().size() > 0) {
            String formattedViewAll = String.format(viewAllCommentsText, work.getCommentNum() + "");
            holder.viewAllText.setText(formattedViewAll);
            CommentAdapter2 adapter = new CommentAdapter2(inflater, resources);
            adapter.addComments(work.getComments());
            LinearLayoutManager llm = new LinearLayoutManager(contextProvider.getContext());
            holder.commentList.setLayoutManager(llm);
            holder.commentList.setAdapter(adapter);

            adapter.setListener(new CommentAdapter2.CommentListener() {
                @Override
                public void onCommentClick(CommentGift.DataBean.CommentsBean c) {
                    if (listener != null) {
                        // Taps on the current user's own comments are ignored; other comments are
                        // forwarded along with the tapped comment.
                        if (!UserSession.getInstance().isCurrentUser(c.getAuthor().getUserId())) {
                            listener.onCommentClicked(work, c);
                        }
                    }
                }
            });

            holder.commentContainer.setVisibility(View.VISIBLE);
        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        // The gift block is shown only when there are gifts. A new horizontal
        // FavouriteUserAdapter2 is built on each bind.
        if (work.getGifts() != null && work.getGifts().size() > 0) {
            FavouriteUserAdapter2 adapter = new FavouriteUserAdapter2(imageLoader, inflater, roundTransform);
            adapter.addUsers(work.getGifts());
            LinearLayoutManager llm = new LinearLayoutManager(contextProvider.getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.favouriteList.setLayoutManager(llm);
            holder.favouriteList.setAdapter(adapter);

            holder.favouriteContainer.setVisibility(View.VISIBLE);
        } else {
            holder.favouriteContainer.setVisibility(View.GONE);
        }

        // emptyView is visible when there is at least one comment or gift, and hidden only when
        // both are absent or empty.
        if ((work.getComments() != null && work.getComments().size() > 0)
                || (work.getGifts() != null && work.getGifts().size() > 0)) {
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyView.setVisibility(View.GONE);
        }

        holder.giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiftClicked(work);
                }
            }
        });

        holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFavouriteClicked(work);
                }
            }
        });

        // Passes a new, blank CommentsBean rather than null, so the listener always receives a
        // comment object; tapping a real comment passes that comment instead.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClicked(work, new CommentGift.DataBean.CommentsBean());
                }
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClicked(work);
                }
            }
        });

        holder.joinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the sing tap with the list location tag before forwarding it; the log runs
                // even when no listener is set.
                AnalyticsTracker.logStringEvent("sing_touch", LogEventConst.Location.location.name(), LogEventConst.Location.Tag.list.tagName);
                if (listener != null) {
                    listener.onWorkTextClicked(work, holder.joinText);
                }
            }
        });

        // Chorus type 1 shows the join label; any other value shows the sing label.
        holder.joinText.setText(work.getChorusType() == 1 ? joinLabel : singLabel);

        // Type 1 shows the formatted chorus count followed by joinsText, for example the formatted
        // 1200 then " " then joinsText, and uses small margins. Type 10 shows the collaboration
        // row with the original singer and this work's avatar. Any other type blanks the extras
        // and uses the large margins.
        if (work.getChorusType() == 1) {
            holder.andLabelText.setVisibility(View.GONE);
            holder.subDescText.setText(CommonUtils.formatNumber(work.getChorusCount()) + " " + joinsText);
            holder.collabContainer.setVisibility(View.GONE);
            setTopMargin(holder, topMarginSmall);
            setBottomMargin(holder, bottomMarginSmall);
        } else if (work.getChorusType() == 10) {
            holder.andLabelText.setVisibility(View.VISIBLE);
            // With no origin work user, the text is blanked and the avatar load below receives a
            // null model.
            String wholeNick = work.getOriginWorkUser() != null ? work.getOriginWorkUser().getNickname() : "";
            holder.subDescText.setText(wholeNick);

            holder.collabContainer.setVisibility(View.VISIBLE);

            imageLoader.load(work.getOriginWorkUser() != null ? work.getOriginWorkUser().getAvatar() : null)
                    .bitmapTransform(roundTransform)
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.startAvatar);

            // either an avatar URL or the default avatar resource id
            Object joinAvatar;
            if (ValidationUtils.isNonEmptyString(work.getAvatar())) {
                joinAvatar = work.getAvatar();
            } else if (work.getAuthor() != null && ValidationUtils.isNonEmptyString(work.getAuthor().getAvatar())) {
                joinAvatar = work.getAuthor().getAvatar();
            } else {
                joinAvatar = R.drawable.default_avatar;
            }
            imageLoader.load(joinAvatar)
                    .bitmapTransform(roundTransform)
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.joinAvatar);

            setTopMargin(holder, topMarginSmall);
            setBottomMargin(holder, bottomMarginSmall);
        } else {
            holder.andLabelText.setVisibility(View.GONE);
            holder.subDescText.setText("");
            holder.collabContainer.setVisibility(View.GONE);
            setTopMargin(holder, topMarginLarge);
            setBottomMargin(holder, bottomMarginLarge);
        }

        // State codes: 1 means idle (play button), 2 means preparing (animated icon), 3 means
        // playing (pause button). Only the row whose work id equals the binder's current item can
        // leave state 1. For example, status prepare on this work shows only prepareIcon and
        // starts its animation.
        int state = 1;
        if (playerBinder != null && playerBinder.getCurrentItem() != null
                && work.getWorkId().equals(playerBinder.getCurrentItem().workId)) {
            if (playerBinder.getStatus() == IjkMediaService.Status.prepare) {
                state = 2;
            } else if (playerBinder.getStatus() == IjkMediaService.Status.play) {
                //play
                state = 3;
            } else {
                //normal
                state = 1;
            }
        }
        holder.playButton.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        holder.pauseButton.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        holder.prepareIcon.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (state == 2) {
            // The cast requires prepareIcon's drawable to be an AnimationDrawable.
            AnimationDrawable prepareAnimation = (AnimationDrawable) (holder.prepareIcon.getDrawable());
            prepareAnimation.start();
        }
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlayClicked(work);
                }
            }
        });

        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause skips the listener and acts directly through the helper on the shared
                // playerBinder.
                IjkMediaServiceHelper.INS.pause(playerBinder);
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClicked(work);
                }
            }
        });
        // Shows the filled icon when the work is marked favourite, and the outline like icon
        // otherwise.
        holder.favouriteButton.setImageResource(work.isIsFavourite() ? R.drawable.favourite_fill : R.drawable.work_list_like);
    }

    /**
     * Replaces all four title margins: sideMargin on the left and right, the given top margin, and
     * zero at the bottom. The title's layout params must be MarginLayoutParams.
     */
    private void setTopMargin(WorkViewHolder holder, int marginPixel) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.musicNameText.getLayoutParams();
        layoutParams.setMargins(sideMargin, marginPixel, sideMargin, 0);
        holder.musicNameText.setLayoutParams(layoutParams);
    }

    /**
     * The play wrapper must sit in a RelativeLayout for this cast. The call sets side margins, a
     * zero top margin and the given bottom margin.
     */
    private void setBottomMargin(WorkViewHolder holder, int marginPixel) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.playWrap.getLayoutParams();

        layoutParams.setMargins(sideMargin, 0, sideMargin, marginPixel);
        holder.playWrap.setLayoutParams(layoutParams);
    }

    /**
     * Uses musicName when it is non-empty, otherwise name, otherwise an empty string. It never
     * returns null.
     */
    public static String getWorkTitle(FollowingsWork work) {
        return ValidationUtils.isNonEmptyString(work.getMusicName())
                ? work.getMusicName()
                : ValidationUtils.isNonEmptyString(work.getName())
                ? work.getName() : "";
    }

    /**
     * Uses userId when it is non-empty, otherwise the author's id. With no author it returns
     * userId unchanged, which may be null or empty.
     */
    public static String getWorkOwnerId(FollowingsWork work) {
        return ValidationUtils.isNonEmptyString(work.getUserId())
                ? work.getUserId()
                : work.getAuthor() != null
                ? work.getAuthor().getId() : work.getUserId();
    }

    /**
     * Item count plus one for the header slot. For example, 10 items with a presenter gives 11,
     * and with no presenter gives 10. An empty or null list gives 0 even with a presenter.
     */
    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size()) + (hasRecommendHeader(1) ? 1 : 0);
    }

    /**
     * index indexes into items, not adapter positions. The call refreshes the whole list rather
     * than animating a single removal.
     */
    public void removeItem(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    public void setPresenter(WorkPresenter presenter) {
        this.presenter = presenter;
    }

    public void setListener(WorkActionListener listener) {
        this.listener = listener;
    }

    public void setContextProvider(ContextProvider provider) {
        this.contextProvider = provider;
    }

    /**
     * Holds the views of the recommended-users header: two refresh controls, the horizontal list
     * and its status view.
     */
    public static class RecommendHeaderHolder extends
            RecyclerView.ViewHolder {

        public TextView refreshText;
        public RecyclerView recommendList;
        public ImageView refreshIcon;
        public EasyStatusView statusView;

        public RecommendHeaderHolder(View itemView) {
            super(itemView);
            refreshText = (TextView) itemView.findViewById(R.id.id_refresh_tv);
            recommendList = (RecyclerView) itemView.findViewById(R.id.id_rec_rv);
            refreshIcon = (ImageView) itemView.findViewById(R.id.id_refresh_iv);
            statusView = (EasyStatusView) itemView.findViewById(R.id.esvlayout);
        }
    }

    /**
     * Looks up every row view once, so the row layout must contain each of these ids with the cast
     * type.
     */
    public static class WorkViewHolder extends RecyclerView.ViewHolder {

        public ButtonFollow followButton;

        public RelativeLayout rootView;

        public TextView nicknameText;
        public TextView shareText;
        public ImageView avatarImage;
        public ImageView verifiedIcon;
        public TextView musicNameText;
        public ImageView coverImage;
        public TextView playNumText;
        public TextView giftCoinsText;
        public ImageView playIcon;
        public TextView favouriteNumberText;
        public ImageView favouriteIcon;
        public TextView publishDateText;
        public RecyclerView commentList;
        public RecyclerView favouriteList;
        public ImageView favouriteButton;
        public ImageView giftButton;
        public ImageView commentButton;
        public ImageView shareButton;
        public TextView viewAllText;
        public LinearLayout favouriteContainer;
        public LinearLayout commentContainer;
        public ImageView playButton;
        public ImageView pauseButton;
        public ImageView prepareIcon;
        public TextView joinText;
        public LinearLayout collabContainer;
        public ImageView startAvatar;
        public ImageView joinAvatar;
        public TextView subDescText;
        public RelativeLayout playWrap;
        public RelativeLayout emptyView;
        public TextView andLabelText;
        public ImageView levelIcon;

        public WorkViewHolder(View itemView) {
            super(itemView);
            followButton = (ButtonFollow) itemView.findViewById(R.id.id_buttonFollow);
            rootView = (RelativeLayout) itemView.findViewById(R.id.id_rootview);
            nicknameText = (TextView) itemView.findViewById(R.id.id_nickname);
            shareText = (TextView) itemView.findViewById(R.id.id_shareText);
            avatarImage = (ImageView) itemView.findViewById(R.id.id_avatar);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.id_verified);
            musicNameText = (TextView) itemView.findViewById(R.id.id_musicname);
            coverImage = (ImageView) itemView.findViewById(R.id.id_cover);
            playNumText = (TextView) itemView.findViewById(R.id.id_playNum);
            giftCoinsText = (TextView) itemView.findViewById(R.id.id_favouriteNum);
            playIcon = (ImageView) itemView.findViewById(R.id.id_playIcon);
            favouriteNumberText = (TextView) itemView.findViewById(R.id.id_favouriteNumber);
            favouriteIcon = (ImageView) itemView.findViewById(R.id.id_favouriteIcon);
            publishDateText = (TextView) itemView.findViewById(R.id.id_publishDate);
            commentList = (RecyclerView) itemView.findViewById(R.id.id_commentsRv);
            favouriteList = (RecyclerView) itemView.findViewById(R.id.id_favouritesRv);
            favouriteButton = (ImageView) itemView.findViewById(R.id.id_favouriteBtnIv);
            giftButton = (ImageView) itemView.findViewById(R.id.id_giftBtnIv);
            commentButton = (ImageView) itemView.findViewById(R.id.id_commentBtnIv);
            shareButton = (ImageView) itemView.findViewById(R.id.id_shareBtnIv);
            viewAllText = (TextView) itemView.findViewById(R.id.id_viewAllTv);
            favouriteContainer = (LinearLayout) itemView.findViewById(R.id.id_favouriteCon);
            commentContainer = (LinearLayout) itemView.findViewById(R.id.id_commentCon);
            playButton = (ImageView) itemView.findViewById(R.id.id_play_iv);
            pauseButton = (ImageView) itemView.findViewById(R.id.id_pause_iv);
            prepareIcon = (ImageView) itemView.findViewById(R.id.id_prepareing_iv);
            joinText = (TextView) itemView.findViewById(R.id.joinTv);
            collabContainer = (LinearLayout) itemView.findViewById(R.id.id_joinCollabs);
            startAvatar = (ImageView) itemView.findViewById(R.id.id_startAvatar);
            joinAvatar = (ImageView) itemView.findViewById(R.id.id_joinAvatar);
            subDescText = (TextView) itemView.findViewById(R.id.id_subDes);
            playWrap = (RelativeLayout) itemView.findViewById(R.id.id_playWrap);
            emptyView = (RelativeLayout) itemView.findViewById(R.id.id_emptyView);
            andLabelText = (TextView) itemView.findViewById(R.id.id_andTv);
            levelIcon = (ImageView) itemView.findViewById(R.id.id_level_iv);
        }
    }

    /**
     * Inherits every WorkViewHolder lookup, so its layout must contain those ids as well as the
     * share row views. It can therefore be passed to bindWork.
     */
    public static class ShareViewHolder extends WorkViewHolder {

        public ImageView shareIcon;
        public TextView shareNickText;
        public TextView shareDescText;
        public TextView shareDateText;
        public ImageView deleteIcon;

        public RelativeLayout shareRow;

        public ShareViewHolder(View itemView) {
            super(itemView);
            shareIcon = itemView.findViewById(R.id.id_share_iv);
            shareNickText = itemView.findViewById(R.id.id_shareOpeNick_tv);
            shareDescText = itemView.findViewById(R.id.id_shareOpeDesc_tv);
            shareDateText = itemView.findViewById(R.id.id_shareOpeDate_tv);
            deleteIcon = itemView.findViewById(R.id.id_delete_iv);
            shareRow = itemView.findViewById(R.id.id_shareOpe_Rl);
        }
    }

    /**
     * Button labels read in the constructor and chosen in bindWork by chorus type.
     */
    private String joinLabel;
    private String singLabel;

    /**
     * Callbacks for row actions; all of them except onLinkClicked receive the work the row was
     * last bound to.
     */
    public interface WorkActionListener {
        void onItemClicked(FollowingsWork w);

        void onWorkTextClicked(FollowingsWork w, TextView sourceText);

        void onCommentClicked(FollowingsWork w, CommentGift.DataBean.CommentsBean comment);

        void onLinkClicked(String hashTag);

        void onPlayClicked(FollowingsWork w);

        void onAvatarClicked(FollowingsWork w);

        void onFavouriteClicked(FollowingsWork w);

        void onGiftClicked(FollowingsWork w);

        void onShareClicked(FollowingsWork w);

        void onLevelClicked(FollowingsWork w);
    }

    /**
     * Supplies the Context needed while binding, from whoever hosts the adapter.
     */
    public interface ContextProvider {

        public Context getContext();
    }
}
