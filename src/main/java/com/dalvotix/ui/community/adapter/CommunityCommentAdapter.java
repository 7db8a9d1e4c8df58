/*
 * Shows comment notifications in a RecyclerView, one inflated row per entry in a list that the
 * adapter holds by reference and that the caller may swap or extend. Each bind fills a row from
 * its comment bean: a circular avatar loaded through Glide, the nickname, a relative time, and two
 * text lines. The labels on those text lines are picked from the feed type, the comment type and
 * whether a replied-to comment is present. Clicks on the row, the avatar and the reply view all go
 * to the single CommentActionListener given to setListener. Only markAllRead notifies the
 * RecyclerView itself; the other list mutators leave that to the caller.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.MessagesCommentsResponse;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.dalvotix.utils.MiscUtils;

import java.util.ArrayList;

public class CommunityCommentAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Held by reference: the constructor and setComments store the caller's list, addComments
     * appends into it, and getComments hands that same object back.
     */
    private ArrayList<MessagesCommentsResponse.DataBean.CommentsBean> comments;
    private CommentActionListener listener;
    private RequestManager requestManager;
    private jp.wasabeef.glide.transformations.CropCircleTransformation avatarTransform;
    private Resources resources;

    public CommunityCommentAdapter(Context context, ArrayList<MessagesCommentsResponse.DataBean.CommentsBean> comments) {
        inflater = LayoutInflater.from(context);
        // The Glide request manager, the crop-circle transform and the resources are created once
        // here and reused on every bind.
        requestManager = Glide.with(context);
        avatarTransform = new jp.wasabeef.glide.transformations.CropCircleTransformation(context);
        this.comments = comments;
        resources = context.getResources();
    }

    public void addComments(ArrayList<MessagesCommentsResponse.DataBean.CommentsBean> newComments) {
        // Appends in place with no notify call, so the new rows appear only after the caller
        // notifies the adapter.
        comments.addAll(newComments);
    }

    public void setComments(ArrayList<MessagesCommentsResponse.DataBean.CommentsBean> newComments) {
        // Replaces the list reference without notifying; the new size takes effect only once the
        // adapter is notified.
        comments = newComments;
    }

    /**
     * Sets the read flag on every held comment, then calls notifyDataSetChanged().
     */
    public void markAllRead() {
        for (MessagesCommentsResponse.DataBean.CommentsBean comment : comments) {
            comment.setHasRead(true);
        }

        notifyDataSetChanged();
    }

    public ArrayList<MessagesCommentsResponse.DataBean.CommentsBean> getComments() {
        return comments;
    }

    public interface CommentActionListener {
        void onItemClick(View v, int position);

        void onReplyClick(MessagesCommentsResponse.DataBean.CommentsBean comment);

        void onAvatarClick(View v, int position);
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCommentHolder((CommentViewHolder) holder, position);
    }

    public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.community_news_comment_item, parent, false);
        CommentViewHolder vh = new CommentViewHolder(v);
        return vh;
    }

    public void bindCommentHolder(CommentViewHolder holder, int position) {
        // Each visual state below is set in both branches of its if, because holders are recycled
        // and would otherwise keep state from an earlier comment.
        final MessagesCommentsResponse.DataBean.CommentsBean comment = comments.get(position);

        // Only the first row hides its divider, so no separator shows above the top entry.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        //load头像
        if (comment.getAvatar() != null) {
            // A non-null avatar URL loads with the round default as its placeholder. A null URL
            // loads that default drawable directly. Both are cropped to a circle.
            requestManager.load(comment.getAvatar()).
                    placeholder(R.drawable.default_avatar_round).bitmapTransform(avatarTransform).
                    into(holder.avatarView);
        } else {
            requestManager.load(R.drawable.default_avatar_round).bitmapTransform(avatarTransform).
                    into(holder.avatarView);
        }

        holder.nicknameView.setText(comment.getNickname());
        holder.dateView.setText(MiscUtils.getTimeAgo(comment.getPubTimestamp()));
        // Both helpers return an empty string when no case matches, leaving the view blank.
        holder.contentView.setText(getTitleText(comment));
        holder.sourceView.setText(getSubtitleText(comment));

        // Captures the position from this bind. The whole-row click reads getPosition() at click time
        // instead.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(v, position);
            }
        });

        // The unread dot is visible exactly when the bean's read flag is false, so after
        // markAllRead flips every flag and rebinds, all dots are hidden.
        if (!comment.isHasRead()) {
            holder.unreadDot.setVisibility(View.VISIBLE);
        } else {
            holder.unreadDot.setVisibility(View.GONE);
        }

        holder.replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the bean itself rather than a position, and does nothing while no
                // listener is set.
                if(null != listener){
                    listener.onReplyClick(comment);
                }
            }
        });

    }

    /**
     * Builds the main line as a localized label plus ": " and the comment text. For feed type
     * "work_comment", a non-empty replied-to comment or TYPE_REPORT is checked first and yields
     * the mentioned label, so TYPE_REPORT never reaches the later type checks. Otherwise
     * TYPE_NONE, TYPE_COMMENT and TYPE_REPLY each pick their own label. For "work_comment_delete"
     * only the deleted label is returned, with no content. Any other feed type, or a work_comment
     * whose type is unmatched, gives "".
     */
    private String getTitleText(MessagesCommentsResponse.DataBean.CommentsBean comment) {
        if (comment.getFeedType().equals("work_comment")) {
            if ((comment.getRepliedCommentContent() != null && !comment.getRepliedCommentContent().equals(""))
                    || comment.getCommentType() == CommentPresenter.TYPE_REPORT) {
                return resources.getString(R.string.sp_mentioned_you) + ": " + comment.getContent();
            } else if (comment.getCommentType() == CommentPresenter.TYPE_NONE) {
                return resources.getString(R.string.sp_commented_on_you_cover) + ": " + comment.getContent();
            } else if(comment.getCommentType() == CommentPresenter.TYPE_COMMENT){
                return resources.getString(R.string.sp_share_on_you_cover) + ": " + comment.getContent();
            } else if(comment.getCommentType() == CommentPresenter.TYPE_REPLY){
                return resources.getString(R.string.sp_join_invites_on_you_cover) + ": " + comment.getContent();
            }
        } else if (comment.getFeedType().equals("work_comment_delete")) {
            return resources.getString(R.string.sp_deleted_the_comment);
        }

        return "";
    }

    /**
     * TYPE_REPORT is reached here only when its value differs from TYPE_NONE, TYPE_REPLY and
     * TYPE_COMMENT. TYPE_NONE and TYPE_COMMENT share the same label.
     */
    private String getSubtitleText(MessagesCommentsResponse.DataBean.CommentsBean comment) {
        if (comment.getFeedType().equals("work_comment")) {
            // Same precedence as the title: a non-empty replied-to comment gives the my-comment
            // label followed by that text, ahead of any type check.
            if (comment.getRepliedCommentContent() != null && !comment.getRepliedCommentContent().equals("")) {
                return resources.getString(R.string.sp_my_comment) + ": " + comment.getRepliedCommentContent();
            } else if (comment.getCommentType() == CommentPresenter.TYPE_NONE) {
                return resources.getString(R.string.sp_my_cover) + ": " + comment.getMusicName();
            } else if (comment.getCommentType() == CommentPresenter.TYPE_REPLY) {
                return resources.getString(R.string.sp_my_collab) + ": " + comment.getMusicName();
            } else if(comment.getCommentType() == CommentPresenter.TYPE_COMMENT){
                return resources.getString(R.string.sp_my_cover) + ": " + comment.getMusicName();
            } else if (comment.getCommentType()== CommentPresenter.TYPE_REPORT) {
                // The text after the label is the gift name and count, for example name "Rose"
                // with count 3 gives "Rose x 3". With no gift, the label is followed by ": " and
                // nothing else.
                String giftStr = "";
                if(null != comment.getGift()){
                    giftStr = comment.getGift().getName() + " x " + comment.getGift().getCount();
                }
                return resources.getString(R.string.sp_gifts_from_you) + ": " + giftStr;
            }
        }
        return "";
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so the constructor or setComments must have supplied a non-null
        // list.
        return comments.size();
    }

    /**
     * Looks up each child view once per inflated row, and bindCommentHolder only writes into these
     * fields.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private ImageView unreadDot;
        private TextView nicknameView;
        private TextView dateView;
        private TextView contentView;
        private TextView sourceView;
        private LinearLayout containerView;
        private View dividerView;
        private TextView replyView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatar);
            unreadDot = (ImageView) itemView.findViewById(R.id.id_messageNew);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nickname);
            dateView = (TextView) itemView.findViewById(R.id.id_date);
            contentView = (TextView) itemView.findViewById(R.id.id_content);
            sourceView = (TextView) itemView.findViewById(R.id.id_source);
            containerView = (LinearLayout) itemView.findViewById(R.id.id_container);
            dividerView = itemView.findViewById(R.id.id_divide);
            replyView = (TextView) itemView.findViewById(R.id.id_reply);
            // Makes the whole row the target for onItemClick, while the avatar and reply views get
            // their own listeners at bind time.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes getPosition() read at click time, not the position captured at bind.
            listener.onItemClick(v, getPosition());
        }
    }
}
