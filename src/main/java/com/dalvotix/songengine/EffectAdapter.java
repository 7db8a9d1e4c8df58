/*
 * Shows a list of effect items in a RecyclerView and tracks at most one selected item, both by
 * list position and by the item's effect index. onCreateViewHolder and onBindViewHolder forward to
 * newViewHolder and bindViewHolder. Those methods inflate the item layout and push the icons, name
 * and selected state into an EffectIcon. toggleSelection and selectById change the selection and
 * redraw the whole list with notifyDataSetChanged, so every bound holder re-applies its state. The
 * disabled flag picks a separate layout and blocks touches on each new icon.
 */
package com.dalvotix.songengine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.karaoke.boomsing.R;
import com.dalvotix.songengine.bean.EffectItem;
import com.dalvotix.songengine.widget.EffectIcon;

import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;

    private ArrayList<EffectItem> effects = null;
    /**
     * -1 means no row is selected; bindViewHolder compares each row's position with this value.
     */
    private int selectedPosition = -1;
    /**
     * Starts at 8, the effect index EffectItems gives the no-effect item, and becomes -1 after a
     * deselect.
     */
    private int selectedEffectId = 8;

    private boolean disabled = false;

    class EffectViewHolder extends RecyclerView.ViewHolder {
        EffectIcon icon;

        public EffectViewHolder(View itemView) {
            super(itemView);
            icon = (EffectIcon) itemView.findViewById(R.id.effect_icon);
            if (disabled){
                icon.setSelected(false);
                icon.setEnabled(false);
                // Returning true consumes every touch, so a disabled icon never reacts to taps.
                icon.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((EffectViewHolder)holder, position);
    }

    public EffectAdapter(Context context, ArrayList<EffectItem> items) {
        inflater = LayoutInflater.from(context);
        effects = items;
    }



    public EffectViewHolder newViewHolder(ViewGroup parent, int viewType){
        // With a null root the view is inflated without parent layout params; the RecyclerView
        // applies its own when it adds the view.
        View itemView = inflater.inflate(disabled? R.layout.item_effect_disable: R.layout.item_effect_layout, null);
        return new EffectViewHolder(itemView);
    }

    public void bindViewHolder(EffectViewHolder holder, int position){
        EffectItem item = effects.get(position);
        holder.icon.setIconResources(item.getDrawableRes(), item.getDrawableResSelected());
        holder.icon.setName(item.getName());
        holder.icon.applyState(position == selectedPosition);
    }

    public EffectItem getEffect(int position){
        // Returns null only when no list was given; an out-of-range position still throws from
        // ArrayList.get.
        return effects == null? null: effects.get(position);
    }

    @Override
    public int getItemCount() {
        return effects == null? 0: effects.size();
    }

    public void toggleSelection(int position){
        // Tapping the selected row again clears both the position and the id; for example,
        // toggling position 3 twice leaves -1 and -1.
        if (position == selectedPosition){
            selectedPosition =-1;
            selectedEffectId = -1;
            notifyDataSetChanged();
        }else {
            selectedPosition = position;
            EffectItem item = getEffect(position);
            selectedEffectId = item.getEffectIndex();
            notifyDataSetChanged();
        }
    }

    public int getSelectedEffectId(){
        return selectedEffectId;
    }

    public void selectById(int id){
        if (effects == null){
            return;
        }
        // Only the first item with a matching effect index is selected; an unknown id leaves the
        // selection unchanged.
        for (EffectItem effect: effects){
            if (effect.getEffectIndex() == id){
                selectedPosition = effects.indexOf(effect);
                notifyDataSetChanged();
                break;
            }
        }
    }

}
