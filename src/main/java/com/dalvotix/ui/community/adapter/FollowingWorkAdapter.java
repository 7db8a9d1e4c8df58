/*
 * Keeps a list of works from followed users in step with local comment, favourite and gift events,
 * and binds those works into recycler rows. Each mutator finds a work by id in the shared items
 * list and changes its counters and preview lists in place without notifying the adapter, so
 * callers must refresh the rows themselves. A row is either a recommended-users header or a work
 * row. Work rows are filled by bindWork, then bindAuthor uses the type field and the session user
 * to decide whether to show the follow button, and caps the nickname width using the pixel widths
 * measured in the constructor.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.CommentGift;
import com.dalvotix.bean.FollowAbleUser;
import com.dalvotix.bean.FollowingsWork;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.user.adapter.BaseWorkAdapter;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;
import com.dalvotix.view.ButtonFollow;
import com.dalvotix.view.gift.GiftItem;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter for community work lists
 */

public class FollowingWorkAdapter extends BaseWorkAdapter<FollowingsWork> {

    /**
     * Public and static, so a change here alters the work-row view type for every instance of this
     * adapter.
     */
    public static int workViewType = 1;

    /**
     * Pixel widths measured once at construction and combined in computeTextMaxWidth; later
     * changes in screen size are not picked up.
     */
    private int screenWidth;
    private int thumbWidth;
    private int nameReserve;
    private int rightReserve;

    /**
     * WORKSHEET skips the comment and gift previews; only WORKSHEET, PICK and RECENT may show the
     * follow button.
     */
    public enum Type {
        WORKSHEET, RECENT, PICK, FEED
    }

    /**
     * Stays null until setType is called; a null type hides the follow button but still updates
     * the previews, since it is not WORKSHEET.
     */
    public Type type;

    public FollowingWorkAdapter(Context context, ArrayList<FollowingsWork> items) {
        super(context, items);
        screenWidth = ScreenUtil.getScreenWidth(context);
        thumbWidth = DensityUtils.dpToPx(context, 90.0F);
        nameReserve = DensityUtils.dpToPx(context, CommonUtils.getLimitLarge() + 15);
        rightReserve = DensityUtils.dpToPx(context, CommonUtils.getLimitMedium());
    }

    /**
     * Only the first work with this id is changed. The new comment goes to the front, and a
     * preview longer than 3 is passed to trimComments. The count rises even for WORKSHEET, which
     * keeps no preview list.
     */
    public void addComment(String workId, CommentGift.DataBean.CommentsBean comment) {
        for (FollowingsWork fw : items) {
            if (!fw.getWorkId().equals(workId)) continue;
            if (type != Type.WORKSHEET) {
                if (fw.getComments() == null) {
                    fw.setComments(new ArrayList<CommentGift.DataBean.CommentsBean>());
                }
                fw.getComments().add(0, comment);
                if (fw.getComments().size() > 3) {
                    trimComments(fw.getComments());
                }
            }
            fw.setCommentNum(fw.getCommentNum() + 1);
            return;
        }
    }

    /**
     * Scans from the end and removes at most one comment per work. The count drops even when no
     * comment matched the id, and it is clamped at 0. The loop does not return, so every work with
     * this id is updated.
     */
    public void removeComment(String workId, String commentId) {
        for (FollowingsWork fw : items) {
            if (!fw.getWorkId().equals(workId)) continue;
            if (fw.getComments() != null && fw.getComments().size() > 0) {
                for (int i = fw.getComments().size() - 1; i >= 0; i--) {
                    if (fw.getComments().get(i).getCommentId().equals(commentId)) {
                        fw.getComments().remove(i);
                        break;
                    }
                }
            }
            int newCount = fw.getCommentNum() - 1;
            if (newCount < 0) newCount = 0;
            fw.setCommentNum(newCount);
        }
    }

    /**
     * An operationType of 1 adds a favourite and any other value removes one. With a count of 0
     * and type 2, 0 + -1 = -1 is not above 0, so 0 is stored.
     */
    public void updateFavourite(String workId, int operationType, User author) {
        for (FollowingsWork fw : items) {
            if (!fw.getWorkId().equals(workId)) continue;
            int value = operationType == 1 ? 1 : -1;
            fw.setFavouriteNum(fw.getFavouriteNum() + value > 0 ? fw.getFavouriteNum() + value : 0);
            fw.setIsFavourite(operationType == 1);
        }
    }

    /**
     * For WORKSHEET nothing changes, counters included. Coins grow by count times price, so 3
     * gifts priced at 10 add 30. The sender goes to the front only if the list exists and
     * containsUser does not find them, and a list longer than 3 is passed to trimUsers.
     */
    public void addGift(String workId, User sender, GiftItem gift) {
        for (FollowingsWork fw : items) {
            if (fw.getWorkId().equals(workId) && type != Type.WORKSHEET) {
                fw.setGiftAmount(fw.getGiftAmount() + gift.getCount());
                fw.setGiftCoins(fw.getGiftCoins() + gift.getCount() * gift.getPrice());
                if (fw.getGifts() != null && sender != null) {
                    if (!containsUser(fw.getGifts(), sender)) {
                        fw.getGifts().add(0, sender);
                        if (fw.getGifts().size() > 3) {
                            trimUsers(fw.getGifts());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the index within items, not the adapter position: works after a header at position 1
     * sit one row later (see onBindViewHolder).
     */
    public int indexOfWork(String workId) {
        int index = 0;
        for (FollowingsWork fw : items) {
            if (fw.getWorkId().equals(workId)) return index;
            index++;
        }
        return -1;
    }

    private FollowingsWork getWorkAt(List<FollowingsWork> works, int position) {
        return works.get(position);
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * On a 1080 px screen at density 3, thumbWidth is 270, so without the follow button the limit
     * is 810 minus rightReserve, and nameReserve is also subtracted when the button shows.
     */
    private int computeTextMaxWidth(boolean followVisible, String nick) {
        return screenWidth - thumbWidth - (followVisible ? nameReserve : 0) - rightReserve;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows for which hasRecommendHeader is true are given VIEW_TYPE_HEADER and inflated from
        // recommend_users.
        if (hasRecommendHeader(position)) {
            return VIEW_TYPE_HEADER;
        } else {
            return workViewType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == VIEW_TYPE_HEADER) {
            view = inflater.inflate(R.layout.recommend_users, parent, false);
            holder = new RecommendHeaderHolder(view);
        } else {
            view = inflater.inflate(R.layout.community_work_item, parent, false);
            holder = new WorkViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header check must come first because header rows hold a RecommendHeaderHolder, not a
        // WorkViewHolder.
        if (hasRecommendHeader(position)) {
            bindHeader((RecommendHeaderHolder) holder, position);
        } else if (getItemViewType(position) == workViewType) {
            final WorkViewHolder workHolder = (WorkViewHolder) holder;
            // the header row at position 1 shifts the following works by one
            int workPosition = position > 1 && hasRecommendHeader(1) ? position - 1 : position;
            final FollowingsWork work = getWorkAt(items, workPosition);
            // bindWork receives the adapter position, not the shifted index into items.
            bindWork(workHolder, position, work);
            bindAuthor(workHolder, work);
        }
    }

    public void bindAuthor(WorkViewHolder holder, final FollowingsWork work) {
        boolean followVisible;
        // FEED and a null type never show the follow button.
        if (type != Type.WORKSHEET && type != Type.PICK && type != Type.RECENT) {
            followVisible = false;
        } else if (work.getAuthor() == null || work.getAuthor().isFollowing()) {
            followVisible = false;
        } else if (UserSession.getInstance().getUser() != null
                && UserSession.getInstance().getUser().getId() != null
        && UserSession.getInstance().getUser().getId().equals(work.getUserId())) {
            followVisible = false;
        } else {
            followVisible = true;
        }

        if (followVisible) {
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.bindUser(work.getAuthor());
            // The listener is replaced on every bind. notifyDataSetChanged rebinds all rows, so
            // followVisible is worked out again and the button hides once the author is followed.
            holder.followButton.setOnFollowListener(new ButtonFollow.OnFollowListener() {
                @Override
                public void onFollowResult(FollowAbleUser user, boolean followed) {
                    work.getAuthor().setFollowing(true);
                    notifyDataSetChanged();
                }

                @Override
                public void onUnfollowResult(FollowAbleUser user, boolean followed) {
                    work.getAuthor().setFollowing(false);
                    notifyDataSetChanged();
                }

                @Override
                public void onLoginComplete() {

                }
            });
        } else {
            holder.followButton.setVisibility(View.GONE);
        }

        // The work's own nickname is used first, then the author's, then an empty string.
        String nick = "";
        if (ValidationUtils.isNonEmptyString(work.getNickname())) {
            nick = work.getNickname();
        } else if (work.getAuthor() != null && ValidationUtils.isNonEmptyString(work.getAuthor().getNickName())) {
            nick = work.getAuthor().getNickName();
        }
        holder.nicknameText.setMaxWidth(computeTextMaxWidth(followVisible, nick));
    }

}
