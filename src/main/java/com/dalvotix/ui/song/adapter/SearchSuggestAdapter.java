/*
 * Shows search suggestions in a RecyclerView and colors every case-insensitive occurrence of the
 * current keyword inside each suggestion's display text. setSuggests stores the list and the
 * keyword together, and bindSuggest reads both when a row is drawn. clearSuggests empties the held
 * list and notifies the view. Row taps go to the registered listener along with the suggestion
 * bound to that row.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;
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
import com.dalvotix.bean.MusicSearchSuggestData;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSuggestAdapter extends RecyclerView.Adapter {

    public  SearchSuggestAdapter(Context context){
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
    }
    private OnSuggestClickListener listener;

    private LayoutInflater inflater;
    private Resources resources;

    private List<MusicSearchSuggestData.SuggestsBean> suggests;
    private String keyword;

    /**
     * The list and keyword are replaced as a pair because the highlight is computed from this
     * keyword each time a row binds. No notify call happens here, so the caller decides when rows
     * redraw.
     */
    public void setSuggests(List<MusicSearchSuggestData.SuggestsBean> suggests,String keyword){
        this.suggests = suggests;
        this.keyword = keyword;
    }

    /**
     * Clears the list object itself rather than dropping the reference, so the list passed to
     * setSuggests is emptied too. Nothing happens, not even a notify, when no list was ever set.
     */
    public void clearSuggests(){
        if(suggests != null){
            suggests.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return suggests != null ? suggests.size() : 0;
    }

    @Override
    public SuggestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSuggestHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSuggest((SuggestHolder) holder,position);
    }

    //加载视图
    public SuggestHolder createSuggestHolder(ViewGroup parent,int viewType){
        View view = inflater.inflate(R.layout.song_search_suggest,parent,false);
        SuggestHolder holder = new SuggestHolder(view);
        return holder;
    }

    //绑定数据
    public void bindSuggest(SuggestHolder holder,int position){
        final MusicSearchSuggestData.SuggestsBean suggest = suggests.get(position);

        if(ValidationUtils.isNonEmptyString(keyword)){
            // Any exception from building the span or matching drops to the catch, which shows the
            // plain display text instead.
            try{
                SpannableString keywordSpan = new SpannableString(suggest.getSuggest_display());

                // Pattern.quote treats regex characters in the keyword as literal text.
                // Lower-casing both sides makes the search ignore case: keyword "ab" finds "AB" in
                // "xABy" at start 1, end 3.
                Pattern pattern = Pattern.compile(Pattern.quote(keyword.toLowerCase()));
                Matcher matcher = pattern.matcher(suggest.getSuggest_display().toLowerCase());
                // Each non-overlapping match gets its own span. Keyword "la" in "La La Land"
                // colors 0–2, 3–5 and 6–8.
                while (matcher.find()){
                    int start = matcher.start();
                    int end = matcher.end();

                    keywordSpan.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_theme)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.textView.setText(keywordSpan);
            }catch (Exception e){
                holder.textView.setText(suggest.getSuggest_display());
            }
        } else {
            holder.textView.setText(suggest.getSuggest_display());
        }

        // A new click listener is attached on every bind, so a recycled row reports the suggestion
        // it now shows. The listener field is read at click time, so a listener registered after
        // binding still receives clicks.
        holder.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(listener != null){
                    listener.onSuggestClick(suggest);
                }
            }
        });
    }


    /**
     * Caches the name TextView and uses the whole item view as the click target.
     */
    public class SuggestHolder extends RecyclerView.ViewHolder{
        private TextView textView;
        private View container;

        public SuggestHolder(View itemView) {
            super(itemView);

            this.textView = (TextView) itemView.findViewById(R.id.id_name);
            this.container = itemView;
        }

    }

    public void setOnSuggestClickListener(OnSuggestClickListener listener){
        this.listener = listener;
    }

    public interface OnSuggestClickListener{
        void onSuggestClick(MusicSearchSuggestData.SuggestsBean suggest);
    }
}
