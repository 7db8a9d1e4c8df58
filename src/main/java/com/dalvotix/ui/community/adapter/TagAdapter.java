/*
 * Shows tags as "#title" rows with an optional delete control and reports deletes and taps to a
 * listener. setTags installs the caller's list together with the deletable flag and refreshes the
 * view, and binding reads the tags by position.
 */
package com.dalvotix.ui.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private Context context;
    /**
     * After setTags this is the caller's own list, so a delete and clearTags change that list too.
     */
    private List<Tag> tags;
    private boolean deletable;
    private TagListener listener;

    public TagAdapter(Context context) {
        this.tags = new ArrayList<>();
        this.deletable = false;
        this.context = context;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_tag, parent, false);
        TagViewHolder holder = new TagViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        final Tag tag = tags.get(position);
        holder.tagView.setText("#" + tag.getTitle());
        // The deletable flag applies to every row at once; GONE also takes the control out of the
        // layout.
        holder.deleteView.setVisibility(deletable ? View.VISIBLE : View.GONE);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove(Object) drops the first element equal to the tag, and it runs before
                // the listener is called, so the listener already sees the list without it.
                tags.remove(tag);
                if (listener != null) {
                    listener.onTagDelete(tag);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public void setTags(List<Tag> tags, boolean deletable) {
        this.tags = tags;
        this.deletable = deletable;
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place, which is the one last passed to setTags, then refreshes;
     * the deletable flag is kept.
     */
    public void clearTags() {
        this.tags.clear();
        notifyDataSetChanged();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagView;
        private View deleteView;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.tag);
            deleteView = itemView.findViewById(R.id.delete);
        }
    }

    public interface TagListener {
        void onTagDelete(Tag tag);

        void onTagClick(Tag tag);
    }

    public void setListener(TagListener listener) {
        this.listener = listener;
    }
}
