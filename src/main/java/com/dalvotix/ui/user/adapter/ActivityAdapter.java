/*
 * Feed adapter that renders activity entries, where each publish or transmit activity wraps one
 * work, and keeps those cached works in step with comment, favourite and gift events raised
 * elsewhere. getItemViewType picks a normal or deleted-work layout from the work's status,
 * onCreateViewHolder inflates that layout, and onBindViewHolder maps the RecyclerView position to
 * an item index around a recommend header before filling the work, the action row and the follow
 * button. The mutators edit FollowingsWork objects in place through findWork and do not notify the
 * adapter themselves, so a caller refreshes rows afterwards, for example at the index from
 * indexOfWork. The show flags and the listener are read at bind time, so a change takes effect
 * only when rows are bound again.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Activity;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.ButtonFollow;
import com.dalvotix.view.gift.GiftBarData;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;

public class ActivityAdapter extends BaseWorkAdapter<Activity> {
    /**
     * Activity type strings matched by findWork, getItemViewType and the bind methods; an activity
     * of any other type is drawn with the publish layout but gets no work bound.
     */
    public static String publishType = "news_publish";
    public static String transmitType = "news_transmit";
    /**
     * View types 3 to 6 pair each activity type with its deleted variant, which is picked when the
     * work's status is 0.
     */
    public static int viewTypePublish = 3;
    public static int viewTypePublishDelete = 4;
    public static int viewTypeTransmit = 5;
    public static int viewTypeTransmitDelete = 6;

    /**
     * Read in bindActions to show or hide the delete icon on every bound row, including rows in
     * the deleted layout.
     */
    private boolean showDelete = false;
    private ActivityActionListener actionListener;
    /**
     * Pixel sizes measured once in the constructor and combined by calcTextMaxWidth to cap the
     * nickname width.
     */
    private int screenWidth,avatarWidth,textOffset,rightMargin;
    private boolean showTopBorder = true;
    private boolean showFollowButton = true;

    public ActivityAdapter(Context context, ArrayList<Activity> items) {
        super(context, items);
        screenWidth = ScreenUtil.getScreenWidth(context);
        avatarWidth = DensityUtils.dip2px(context, 90.0F);
        textOffset = DensityUtils.dip2px(context, CommonUtils.getLimitLarge() + 15);
        rightMargin = DensityUtils.dip2px(context, CommonUtils.getLimitMedium());
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * Returns the activity's work only when the activity is a publish or transmit entry, has a
     * detail with a work, and that work's id equals workId; every other case gives null, so
     * callers test a single value.
     */
    private FollowingsWork findWork(Activity item, String workId) {
        FollowingsWork work = null;
        if (item.getType().equals(publishType) || item.getType().equals(transmitType)) {
            if (item.getDetail() != null && item.getDetail().getWork() != null) {
                work = item.getDetail().getWork();
            }
            if (work != null && work.getWorkId().equals(workId)) {
                return work;
            }
        }
        return null;
    }

    /**
     * Puts the new comment first in the first activity whose work matches and raises commentNum by
     * one; the loop stops there, so only that one cached work changes. A missing comment list is
     * created first so the insert can't hit null.
     */
    public void addComment(String workId, CommentGift.DataBean.CommentsBean comment) {
        for (Activity item : items) {
            FollowingsWork work = findWork(item, workId);
            if(work != null) {
                if (work.getComments() == null) {
                    work.setComments(new ArrayList<>());
                }
                work.getComments().add(0, comment);
                // trimComments runs only once the list holds more than three entries, for example
                // right after a fourth comment is inserted.
                if (work.getComments().size() > 3) {
                    trimComments(work.getComments());
                }
                work.setCommentNum(work.getCommentNum() + 1);
                break;
            }
        }
    }

    /**
     * Searches the cached comments from the end and deletes the first match found that way. The
     * loop does not stop at the first matching activity, so every activity holding the work is
     * updated, and the count drops by one even when the comment was not in the cached list.
     */
    public void removeComment(String workId, String commentId) {
        for (Activity item : items) {
            FollowingsWork work = findWork(item, workId);
            if(work != null) {
                if(work.getComments() != null && work.getComments().size() > 0) {
                    for (int i = work.getComments().size() - 1; i >=0; i--) {
                        if(work.getComments().get(i).getCommentId().equals(commentId)) {
                            work.getComments().remove(i);
                            break;
                        }
                    }
                }
                // Example: a commentNum of 0 gives -1 here, which is clamped back to 0.
                int commentNum = work.getCommentNum() - 1;
                if(commentNum < 0) {
                    commentNum = 0;
                }
                work.setCommentNum(commentNum);
            }
        }
    }

    /**
     * favouriteType 1 adds one favourite and sets the flag; any other value removes one and clears
     * it. Example: favouriteNum 0 with type 0 gives -1, clamped to 0. Every activity holding the
     * work is updated.
     */
    public void updateFavourite(String workId, int favouriteType, User user) {
        for (Activity item : items) {
            FollowingsWork work = findWork(item, workId);
            if(work != null) {
                int delta = (favouriteType == 1) ? 1 : -1;
                int favouriteNum = work.getFavouriteNum() + delta;
                if (favouriteNum <= 0) {
                    favouriteNum = 0;
                }
                work.setFavouriteNum(favouriteNum);
                work.setIsFavourite(favouriteType == 1);
            }
        }
    }

    /**
     * Adds the gift to every matching work: coins grow by amount times unit coins, so 2 gifts
     * worth 10 coins each add 20 coins and 2 to giftAmount. The giver is put first in the gifts
     * list only when that list exists, a user is given and that user is not already in it.
     */
    public void addGift(String workId, User user, GiftBarData gift) {
        for (Activity item : items) {
            FollowingsWork work = findWork(item, workId);
            if(work != null) {
                work.setGiftCoins(work.getGiftCoins() + gift.getAmount() * gift.getCoins());
                work.setGiftAmount(work.getGiftAmount() + gift.getAmount());
                if (work.getGifts() != null && user != null && !containsUser(work.getGifts(), user)) {
                    work.getGifts().add(0, user);
                    if (work.getGifts().size() > 3) {
                        trimUsers(work.getGifts());
                    }
                }
            }
        }
    }

    /**
     * Returns the index in items of the first activity holding the work, or -1; this is an item
     * index, not an adapter position, so it does not include the recommend header shift.
     */
    public int indexOfWork(String workId) {
        for (int i = 0; i < items.size(); i++ ) {
            Activity item = items.get(i);
            FollowingsWork work = findWork(item, workId);
            if(work != null && work.getWorkId().equals(workId)) {
                return i;
            }
        }
        return -1;
    }

    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    public void setShowTopBorder(boolean showTopBorder) {
        this.showTopBorder = showTopBorder;
    }

    /**
     * Width left for the nickname: screen width minus avatar width and right margin, minus
     * textOffset when the follow button is shown. Example with a 1080 px screen, 270 px avatar,
     * 150 px offset and 45 px margin: 615 px with the button, 765 px without.
     */
    private int calcTextMaxWidth(boolean followButtonVisible, String name) {
        return screenWidth - avatarWidth - (followButtonVisible ? textOffset : 0) - rightMargin;
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions come from hasRecommendHeader and are checked before any item lookup.
        if (hasRecommendHeader(position)) {
            return VIEW_TYPE_HEADER;
        }
        // When position 1 is taken by hasRecommendHeader(1), later positions shift down by one to index
        // items. Positions 0 and 1 map directly.
        final int adjpos = (position > 1 && hasRecommendHeader(1)) ? position - 1 : position;
        final Activity item = items.get(adjpos);
        // Status 0 selects the deleted layout. Publish and transmit items are read through
        // getDetail().getWork() here, so they must carry both.
        if(item.getType().equals(publishType)) {
            return (item.getDetail().getWork().getStatus() == 0) ? viewTypePublishDelete : viewTypePublish;
        } else if(item.getType().equals(transmitType)) {
            return (item.getDetail().getWork().getStatus() == 0) ? viewTypeTransmitDelete : viewTypeTransmit;
        } else {
            return viewTypePublish;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Publish and transmit share a layout per state; only the normal versus deleted state
        // changes which view is inflated.
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == VIEW_TYPE_HEADER) {
            view = inflater.inflate(R.layout.recommend_users, parent, false);
            holder = new RecommendHeaderHolder(view);
        } else if (viewType == viewTypePublish || viewType == viewTypeTransmit) {
            view = inflater.inflate(R.layout.activity_work_item, parent, false);
            holder = new ShareViewHolder(view);
        } else if (viewType == viewTypePublishDelete || viewType == viewTypeTransmitDelete) {
            view = inflater.inflate(R.layout.activity_work_item_delete, parent, false);
            holder = new ShareViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The same position-to-index mapping as getItemViewType is used below, so the bound item
        // matches the layout chosen for it.
        if (hasRecommendHeader(position)) {
            RecommendHeaderHolder headerHolder = (RecommendHeaderHolder) holder;
            bindHeader(headerHolder, position);
        } else if(getItemViewType(position) == viewTypePublish || getItemViewType(position) == viewTypeTransmit) {
            ShareViewHolder shareHolder = (ShareViewHolder) holder;
            int adjpos = (position > 1 && hasRecommendHeader(1)) ? position - 1 : position;

            final Activity item = items.get(adjpos);
            if (item.getType().equals(publishType) || item.getType().equals(transmitType)) {
                // Work fields are bound with the adapter position, while actions get the item
                // index.
                bindWork(shareHolder, position, item.getDetail().getWork());
                bindActions(shareHolder, item, adjpos);
                bindFollow(shareHolder, item);
            }
            updateItemBorder(holder, position);
        } else if(getItemViewType(position) == viewTypePublishDelete || getItemViewType(position) == viewTypeTransmitDelete) {
            ShareViewHolder shareHolder = (ShareViewHolder) holder;
            int adjpos = (position > 1 && hasRecommendHeader(1)) ? position - 1 : position;

            final Activity item = items.get(adjpos);
            // Deleted rows bind only the delete icon and the share row; the work itself is not
            // drawn.
            bindActions(shareHolder, item, adjpos);

            updateItemBorder(holder, position);
        }
    }

    /**
     * Header rows keep their own background. Row 0 gets border_normal_only_top when showTopBorder
     * is false and every other row gets border_normal; both branches set a drawable because
     * holders are reused.
     */
    private void updateItemBorder(RecyclerView.ViewHolder holder, int position) {
        if (hasRecommendHeader(position)) {
            return;
        }

        if(position == 0 && !showTopBorder) {
            ((ShareViewHolder)holder).rootView.setBackgroundDrawable(resources.getDrawable(R.drawable.border_normal_only_top));
        } else {
            ((ShareViewHolder)holder).rootView.setBackgroundDrawable(resources.getDrawable(R.drawable.border_normal));
        }
    }

    /**
     * Decides follow-button visibility for the work's author, then sizes the nickname to the width
     * that remains.
     */
    private void bindFollow(ShareViewHolder holder, final Activity activity) {
        FollowingsWork work = activity.getDetail().getWork();
        FollowAbleUser followAbleUser = activity.getDetail().getFriends();

        boolean followButtonVisible = false;

        // Shown only when the feed asks for follow buttons, friend data exists, the friend is not
        // already followed, and the work's author is not the signed-in user. With no user signed
        // in, the last condition counts as met.
        if(showFollowButton && followAbleUser != null
                && !activity.getDetail().getFriends().isFollowing()
                && (UserSession.getInstance().getUser() == null || !UserSession.getInstance().getUser().getId().equals(work.getUserId()))) {
            followButtonVisible = true;
            holder.followButton.setVisibility(View.VISIBLE);
            // The friend entry is given the work's author id before binding, so the button acts on
            // that author.
            activity.getDetail().getFriends().setId(work.getUserId());
            holder.followButton.bindUser(activity.getDetail().getFriends());
            holder.followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
                @Override
                public void onFollowResult(FollowAbleUser followUser, boolean status) {
                    // Only a successful result flips the cached flag; the full refresh then hides
                    // the button, because the visibility test above fails for a friend already
                    // followed.
                    if(status) {
                        activity.getDetail().getFriends().setFollowing(true);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onUnfollowResult(FollowAbleUser unfolllowUser, boolean status) {
                    if(status) {
                        activity.getDetail().getFriends().setFollowing(false);
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onLoginComplete() {

                }
            });
        } else {
            holder.followButton.setVisibility(View.GONE);
        }

        // The nickname falls back from the work's own nickname to its author's, and stays empty
        // when neither is set.
        String nickname = "";
        if (ValidationUtils.isNonEmptyString(work.getNickname())) {
            nickname = work.getNickname();
        } else if(ValidationUtils.isNonEmptyString(work.getAuthor().getNickName())) {
            nickname = work.getAuthor().getNickName();
        }

        holder.nicknameText.setMaxWidth(calcTextMaxWidth(followButtonVisible, nickname));
    }

    private void bindActions(ShareViewHolder holder, final Activity activity, int index) {
        // Listeners and visibilities are set on every bind because a holder may last have shown
        // another row.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDeleteClick(activity);
                }
            }
        });
        if(showDelete) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // Only transmit entries show the share row, filled from the activity's own author,
        // description and publish time rather than the work's; tapping it reports that author.
        if(activity.getType().equals(transmitType)) {
            holder.shareRow.setVisibility(View.VISIBLE);
            holder.shareNickText.setText(activity.getAuthor().getNickName());
            holder.shareDescText.setText(activity.getDesc());
            holder.shareDateText.setText(MiscUtils.getTimeAgo(activity.getPubTimestamp()));
            holder.shareRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onUserClick(activity.getAuthor());
                    }
                }
            });
        } else {
            holder.shareRow.setVisibility(View.GONE);
        }
    }

    public void setActivityActionListener(ActivityActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Row action callbacks; each one is skipped while no listener is set.
     */
    public static interface ActivityActionListener {
        public void onDeleteClick(Activity activity);
        public void onUserClick(User user);
    }
}
