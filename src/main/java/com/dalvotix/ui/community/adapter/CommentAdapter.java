/*
 * Binds a list of Comment objects to RecyclerView rows that show a circular avatar, nickname,
 * relative publish time and content text. The caller passes in the backing list and later grows it
 * with addComments or prependComment; the adapter holds that same list, so getComments exposes it
 * live. Content text is styled per comment: comments with a replied-comment id or of TYPE_REPORT
 * get a grey prefix plus a clickable nickname, TYPE_COMMENT and TYPE_REPLY get a grey prefix, and
 * the rest show plain text. Avatar taps, content taps and long presses, and nickname-span taps all
 * go to the OnCommentClickListener.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Comment;
import com.dalvotix.ui.presenter.CommentPresenter;
import com.dalvotix.utils.MiscUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter {
    private Resources resources;
    private ArrayList<Comment> comments;
    private RequestManager requestManager;
    private CropCircleTransformation transformation;
    private OnCommentClickListener listener;
    private LayoutInflater inflater;
    /**
     * Colour of the clickable reply nickname, read once from resources in the constructor and
     * applied by ReplyUserSpan when it draws.
     */
    private int linkColor;

    public CommentAdapter(Context context, ArrayList<Comment> newComments) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
        this.transformation = new CropCircleTransformation(context);
        this.resources = context.getResources();
        // The caller's list is stored as is, not copied, so changes the caller makes to it show up
        // here once the adapter is notified.
        this.comments = newComments;
        this.linkColor = resources.getColor(R.color.orange_theme);
    }

    /**
     * Appends to the backing list without notifying RecyclerView, so the caller must call a notify
     * method for the rows to update.
     */
    public void addComments(ArrayList<Comment> newComments) {
        comments.addAll(newComments);
    }

    /**
     * Inserts at index 0 so the new comment is shown first; like addComments it makes no notify
     * call.
     */
    public void prependComment(Comment comment) {
        comments.add(0, comment);
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.community_comment_item, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
        CommentAdapter.CommentViewHolder holder = (CommentAdapter.CommentViewHolder) baseHolder;
        Comment comment = comments.get(position);
        // With an avatar URL the round default avatar is shown while loading; without one the same
        // drawable is loaded directly, and both paths crop to a circle.
        if (comment.getAvatar() != null) {
            requestManager
                    .load(comment.getAvatar())
                    .placeholder(resources.getDrawable(R.drawable.default_avatar_round))
                    .bitmapTransform(transformation)
                    .into(holder.avatarView);
        } else {
            requestManager
                    .load(R.drawable.default_avatar_round)
                    .bitmapTransform(transformation)
                    .into(holder.avatarView);
        }
        holder.nicknameView.setText(comment.getNickname());
        holder.dateView.setText(MiscUtils.getTimeAgo(comment.getPubTimestamp()));
        // The replied-comment id is tested first, so a comment that has one takes the reply layout
        // whatever its type; TYPE_REPORT comments take it too.
        if (ValidationUtils.isNonEmptyString(comment.getRepliedCommentId()) || comment.getCommentType() == CommentPresenter.TYPE_REPORT) {
            // The text is built as prefix, space, nickname, colon-space, content, and the span
            // offsets below depend on this exact order; the replied nickname must be non-null
            // because its length sets a span end.
            String replyString = resources.getString(R.string.sp_reply_to) + " " + comment.getRepliedUserNickname() + ": " + comment.getContent();
            SpannableString spannableString = new SpannableString(replyString);
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.lighterxBlack)),
                    0, resources.getString(R.string.sp_reply_to).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable range starts at the space after the prefix and ends after the
            // nickname: for a 5-character prefix and nickname Ann it covers indexes 5 to 9, that
            // is " Ann", leaving the colon and content plain.
            spannableString.setSpan(new ReplyUserSpan(comment.getRepliedUserId()),
                    resources.getString(R.string.sp_reply_to).length(),
                    resources.getString(R.string.sp_reply_to).length() + comment.getRepliedUserNickname().length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not route touches to ReplyUserSpan, so
            // the nickname would not respond to taps.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentView.setText(spannableString);
        } else if (comment.getCommentType() == CommentPresenter.TYPE_COMMENT) {
            holder.contentView.setText(buildPrefixedSpan(resources.getString(R.string.sp_share_on_you_cover), comment.getContent()));
        } else if (comment.getCommentType() == CommentPresenter.TYPE_REPLY) {
            holder.contentView.setText(buildPrefixedSpan(resources.getString(R.string.sp_join_invites_on_you_cover), comment.getContent()));
        } else {
            holder.contentView.setText(comment.getContent());
        }

        // Each handler reports the position passed to this bind call; the listener is used without
        // a null check, so setOnCommentClickListener must be called before any row is tapped.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAvatarClick(position);
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContentClick(view, position);
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                listener.onContentLongClick(v, position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Joins prefix and content with " : " and greys only the prefix: a 6-character prefix gets the
     * colour span over indexes 0 to 6, while the separator and content keep the default colour.
     */
    public SpannableString buildPrefixedSpan(String prefix, String content) {
        String contentString = prefix + " : " + content;
        SpannableString spannableString = new SpannableString(contentString);
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.lighterxBlack)),
                0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView dateView;
        private TextView contentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.id_avatar);
            nicknameView = (TextView) itemView.findViewById(R.id.id_nickname);
            dateView = (TextView) itemView.findViewById(R.id.id_date);
            contentView = (TextView) itemView.findViewById(R.id.id_content);
        }
    }

    /**
     * Removes by index, then notifyDataSetChanged rebinds every visible holder, so the positions
     * their listeners captured match the shortened list.
     */
    public void removeComment(int position) {
        comments.remove(position);
        notifyDataSetChanged();
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    public interface OnCommentClickListener {
        void onAvatarClick(int position);
        void onContentClick(View view, int position);
        void onUserClick(String uid);
        void onContentLongClick(View view, int position);
    }

    class ReplyUserSpan extends ClickableSpan {
        private String uid;

        public ReplyUserSpan(String uid) {
            this.uid = uid;
        }

        /**
         * Overriding without calling super sets only the colour, so the nickname is drawn in
         * linkColor without the underline a default ClickableSpan adds.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
        }

        @Override
        public void onClick(View widget) {
            // Passes the replied user's id rather than a row position, so the handler can open
            // that user whichever row holds the span.
            listener.onUserClick(uid);
        }
    }
}
