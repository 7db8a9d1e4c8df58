/*
 * Renders comments as single styled text rows and reports a tap on a row to an optional listener.
 * Comments are appended through addComments and read by position in onBindViewHolder. For each
 * comment it builds either an "author reply-word replied-user: text" string or an "author: text"
 * string, then colors the nickname spans. The listener is read at click time, so setListener works
 * whether it is called before or after rows are bound.
 */
package com.dalvotix.ui.community.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.CommentGift;

import java.util.ArrayList;

public class CommentAdapter2 extends RecyclerView.Adapter<CommentAdapter2.CommentViewHolder>{
    private LayoutInflater inflater;
    private ArrayList<CommentGift.DataBean.CommentsBean> comments;
    private Resources resources;
    private CommentListener listener;

    public CommentAdapter2(LayoutInflater inflater, Resources resources) {
        this.inflater = inflater;
        this.resources = resources;
        this.comments = new ArrayList<>();
    }

    /**
     * Appends in the given order; it calls no notify method itself.
     */
    public void addComments(ArrayList<CommentGift.DataBean.CommentsBean> addedComments) {
        comments.addAll(addedComments);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.work_list_comment_item, parent, false);
        CommentViewHolder holder = new CommentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        final CommentGift.DataBean.CommentsBean comment = comments.get(position);
        String nickname = comment.getAuthor().getNickname();
        // A comment counts as a reply only when its replied-comment id is non-null and non-empty;
        // an empty id falls through to the plain "author: text" form.
        if (comment.getRepliedCommentId() != null && !comment.getRepliedCommentId().isEmpty()) {
            String replyNickname = comment.getRepliedUser().getNickname();
            // The order is nickname, space, reply word, space, replied nickname, colon, space,
            // content; the span offsets below depend on this exact order and spacing.
            String commentContent = nickname + " " + resources.getString(R.string.sp_reply_to) + " " + comment.getRepliedUser().getNickname() + ": " + comment.getContent();
            SpannableString spannableString = new SpannableString(commentContent);
            // Both the author's and the replied user's nicknames are shown in black.
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.black)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With nickname length n, reply-word length r and replied-nickname length m, the span
            // starts at n+r+2, where the replied nickname begins, and ends before n+r+m+3; for
            // n=3, r=5, m=2 that covers indices 10 to 12.
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.black)), nickname.length() + resources.getString(R.string.sp_reply_to).length() + 2,
                    nickname.length() + resources.getString(R.string.sp_reply_to).length() + replyNickname.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(spannableString);
        } else {
            String commentContent = nickname + ": " + comment.getContent();
            SpannableString spannableString = new SpannableString(commentContent);
            // Only indices 0 to n, the author's nickname, get the color; the ": " and the content
            // keep the TextView's default color.
            spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.black)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(spannableString);
        }
        // A fresh click listener is set on every bind, so a recycled row reports the comment now
        // at its position rather than the one it showed before.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(comment);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;
        private View rootView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.id_contentTv);
            rootView = itemView;
        }
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public interface CommentListener {
        void onCommentClick(CommentGift.DataBean.CommentsBean comment);
    }
}
