/*
 * Backs a ListView of singer categories in which an entry whose title and category key are both
 * empty strings acts as a section separator, not a selectable row. getView reuses rows through a
 * holder stored in the view's tag. It then shows either the spacer or the content layout. The
 * divider is hidden under the last item of the list and under any item directly followed by a
 * separator. Taps on non-separator rows go to the registered listener.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.SingerCategory;

import java.util.ArrayList;

public class SingerCategoryAdapter extends BaseAdapter {

    /**
     * category的key值为“”，title也是“”时，该元素表示分隔线
     */
    private ArrayList<SingerCategory> categories;
    private LayoutInflater inflater;
    private RequestManager requestManager;

    public SingerCategoryAdapter(ArrayList<SingerCategory> categories, Context context){
        this.categories = categories;
        this.requestManager = Glide.with(context);
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    public Object getItem(int position) {
        return getCategory(position);
    }

    public long getItemId(int position) {
        return position;//returning the position for id
    }

    public SingerCategory getCategory(int position){
        // Positions outside the list throw IndexOutOfBoundsException. getCount reports 0 for a
        // null list.
        return categories.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so layout params declared on the XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.song_singer_category_item,null);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_name);
            viewHolder.spaceView = (TextView) convertView.findViewById(R.id.id_space);
            viewHolder.divideView = (TextView) convertView.findViewById(R.id.id_divide);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.id_content);

            // The holder is stored in the tag so recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SingerCategory category = getCategory(position);

        // Reattached on every call so a recycled view reports the category now at this position.
        // The listener field is read only when the click happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //当category的key值为“”，title也是“”，在代码里是来体现分割线的
                if(category.getTitle().equals("") && category.getCategory().equals("")){
                    return;
                }

                if(listener != null){
                    listener.onCategoryClick(category);
                }
            }
        });

        // Separator rows hide the content layout and show only the spacer. Normal rows reverse
        // both visibilities further down, because recycled views keep whatever state they had
        // before.
        if(isSeparator(category)){
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.spaceView.setVisibility(View.VISIBLE);
        } else {
            // The divider starts visible and is switched off in two cases. Setting it on every
            // call matters because a recycled view may still be GONE from an earlier row. For [A,
            // B, separator, C], A keeps its divider, B loses it because a separator follows, and C
            // loses it as the last item.
            viewHolder.divideView.setVisibility(View.VISIBLE);
            //判断这是否是列表的最后一个元素
            if((position + 1) == categories.size()){
                viewHolder.divideView.setVisibility(View.GONE);
            }
            //判断这是否是category的最后一个元素
            if((position + 1) < categories.size() && isSeparator(categories.get(position + 1))){
                viewHolder.divideView.setVisibility(View.GONE);
            }
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.spaceView.setVisibility(View.GONE);
        }
        viewHolder.titleView.setText(category.getTitle());

        return convertView;
    }

    //判断SingerCategory是不是一个分隔线
    public boolean isSeparator(SingerCategory category){
        return category.getTitle().equals("") && category.getCategory().equals("");
    }

    /**
     * Swaps the reference only; notifyDataSetChanged must be called for the list to redraw.
     */
    public void setCategories(ArrayList<SingerCategory> categories){
        this.categories = categories;
    }

    public class ViewHolder{
        TextView titleView;
        TextView spaceView;
        TextView divideView;
        RelativeLayout contentLayout;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener){
        this.listener = listener;
    }
    /**
     * Read at click time, so it may be set before or after rows are shown.
     */
    private OnCategoryClickListener listener;
    public interface OnCategoryClickListener{

        void onCategoryClick(SingerCategory category);

    }
}
