/*
 * Shows song categories as square cover tiles in a RecyclerView grid. Tile size is derived from
 * the screen width and the span count given at construction. A tap on a cover builds a map holding
 * the category name, a type of "language" or "style" and the matching id, and hands it to the
 * listener. The tile width is computed once in the constructor, so later changes to the screen
 * width or span count do not resize tiles.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.SongCategory;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.view.photopicker.utils.ActivityStateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SongCategoryAdapter extends RecyclerView.Adapter {

    private ArrayList<SongCategory> categories;

    private LayoutInflater inflater;
    private RequestManager requestManager;

    /**
     * spanCount must be positive: computeItemWidth divides by it, and zero throws
     * ArithmeticException.
     */
    public SongCategoryAdapter(Context context, RequestManager requestManager,ArrayList<SongCategory> categories, int spanCount){
        this.requestManager = requestManager;
        this.spanCount = spanCount;
        this.categories = categories;

        computeItemWidth(context,spanCount);

        inflater = LayoutInflater.from(context);
    }

    public void setCategories(ArrayList<SongCategory> categories){
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryHolder) holder,position);
    }

    //加载 视图
    public CategoryHolder createCategoryHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.song_category_item,parent,false);
        return new CategoryHolder(view);
    }

    //填充数据
    public void bindCategory(CategoryHolder holder,int position){
        final SongCategory category = categories.get(position);

        // The image is requested only when ActivityStateUtils reports the view's context as valid;
        // otherwise the load is skipped for this bind.
        if(ActivityStateUtils.isContextValid(holder.coverView.getContext())) {
            // override asks Glide for an itemWidth by itemWidth image, centerCrop fills that
            // square, thumbnail(0.5f) shows a half-size version first, and dontAnimate turns off
            // the fade.
            requestManager.load(category.getCover())
                    .override(itemWidth, itemWidth)
                    .placeholder(R.drawable.bitmap_square)
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.5f)
                    .into(holder.coverView);
        }

        // Only the cover image is clickable; the name and count do not report clicks.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(listener != null){
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("name",category.getName());

                    String typeName = "";//language,style
                    String id = "";
                    // A non-empty language id wins. Otherwise the category is sent as "style" with
                    // getStyleId as it is, even when that is null or empty.
                    if(category.getLanguageId() != null && !category.getLanguageId().equals("")) {
                        typeName = "language";
                        id = category.getLanguageId();
                    } else {
                        typeName = "style";
                        id = category.getStyleId();
                    }
                    parameters.put("typeName",typeName);
                    parameters.put("id",id);

                    // The map always holds exactly the keys "name", "typeName" and "id".
                    listener.onCategoryClick(parameters);
                }
            }
        });
        holder.nameView.setText(category.getName());
        holder.numberView.setText(CommonUtils.formatNumberCompact(category.getTotalNum()));
    }

    class CategoryHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView nameView;
        private TextView numberView;

        public CategoryHolder(View itemView) {
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
        }

    }

    private int itemWidth;
    private int spanCount;

    //计算每个item的宽度
    private void computeItemWidth(Context context,int spanCount){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int spaceWidth = DensityUtils.dpToPx(context,15.0f);

        // Leaves one gap before, between and after the columns. For a 1080 px screen, 3 spans and
        // a 15dp gap of 45 px: (1080 − 45 × 4) / 3 = 300 px. Integer division drops any remainder.
        itemWidth = (screenWidth - spaceWidth * (spanCount + 1)) / spanCount;
    }

    private OnCategoryClickListener listener;

    //点击category事件的监听器
    public void setOnCategoryClickListener(OnCategoryClickListener listener){
        this.listener = listener;
    }

    public interface OnCategoryClickListener{
        /**
         * A raw HashMap with String keys and Object values, filled in bindCategory.
         */
        void onCategoryClick(HashMap parameters);
    }
}
