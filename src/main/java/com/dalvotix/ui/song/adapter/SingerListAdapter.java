/*
 * Lists singers in a ListView with a header letter shown on the first row of each run of singers
 * whose abbreviation starts with the same character. getView compares each singer's first
 * character with the previous singer's, loads the avatar through the supplied Glide RequestManager
 * and forwards row taps. getSectionLetters walks the same list with the same first-character rule,
 * so the section letters match the headers shown.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Singer;

import java.util.ArrayList;

public class SingerListAdapter extends BaseAdapter {

    private RequestManager glide;
    private ArrayList<Singer> singers;
    private Context context;

    /**
     * The RequestManager comes from the caller, so image loads follow whatever lifecycle the
     * caller bound it to.
     */
    public SingerListAdapter(ArrayList<Singer> singers, Context context,RequestManager requestManager){
        this.singers = singers;
        this.context = context;
        this.glide = requestManager;
    }

    public void setSingers(ArrayList<Singer> singers){
        this.singers = singers;
    }

    public int getCount() {
        return singers == null ? 0 : singers.size();
    }

    /**
     * Item lookup and ids are not supported here; singers reach callers only through the click
     * listener.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Inflated with no parent; the holder is created lazily from the tag below.
            convertView = View.inflate(context, R.layout.song_singer_item,null);
        }

        ViewHolder viewHolder = ViewHolder.getViewHolder(convertView);

        final Singer singer = singers.get(position);

        // A null or empty abbreviation gives "" as the letter, so such singers are grouped under
        // an empty header.
        String currentIndex = "";
        if(singer.getAbbreviation() != null && singer.getAbbreviation().length() > 0) {
            currentIndex += singer.getAbbreviation().charAt(0);
        }

        // Stays null for position 0. TextUtils.equals("A", null) is false, so the first row always
        // shows its letter, even when that letter is "".
        String previousIndex = null;
        if(position != 0){
            String previousLetter = "";
            if(singers.get(position - 1).getAbbreviation() != null && singers.get(position - 1).getAbbreviation().length() > 0){
                previousLetter += singers.get(position - 1).getAbbreviation().charAt(0);
            }
            previousIndex = previousLetter;
        }

        //只有首字母与上一个歌手不同时才显示索引
        previousIndex = TextUtils.equals(currentIndex,previousIndex) ? null : currentIndex;

        // previousIndex now holds either the header text or null. For abbreviations "adl", "avr",
        // "bno", row 0 shows "a", row 1 hides the header and row 2 shows "b".
        viewHolder.indexView.setVisibility(previousIndex == null ? View.GONE : View.VISIBLE);
        viewHolder.indexView.setText(previousIndex);
        viewHolder.nameView.setText(singer.getName());

        // Loading in both branches keeps a recycled ImageView from showing the previous singer's
        // avatar.
        if(singer.getAvatar() != null) {
            glide.load(singer.getAvatar()).placeholder(R.drawable.bitmap_square).into(viewHolder.avatarView);
        } else {
            // A null model replaces any earlier request on this view and shows the placeholder.
            glide.load((String) null).placeholder(R.drawable.bitmap_square).into(viewHolder.avatarView);
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(listener != null) {
                    listener.onSingerClick(singer);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder{
        public ImageView avatarView;
        public TextView indexView;
        public TextView nameView;

        /**
         * Builds and tags the holder the first time a view is seen; later calls read it back from
         * the tag.
         */
        public static ViewHolder getViewHolder(View rootView){
            ViewHolder viewHolder = (ViewHolder) rootView.getTag();

            if(viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.avatarView = (ImageView) rootView.findViewById(R.id.id_avatar);
                viewHolder.indexView = (TextView) rootView.findViewById(R.id.id_index);
                viewHolder.nameView = (TextView) rootView.findViewById(R.id.id_name);

                rootView.setTag(viewHolder);
            }
            return viewHolder;
        }
    }

    private OnSingerClickListener listener;

    public void setOnSingerClickListener(OnSingerClickListener listener){
        this.listener = listener;
    }

    public interface OnSingerClickListener{

        void onSingerClick(Singer singer);

    }

    /**
     * A letter is added only when it differs from the one before, so an ungrouped list repeats
     * letters: abbreviations starting a, b, a give [a, b, a]. Null is returned both for a null
     * list and for an empty one.
     */
    public ArrayList<String> getSectionLetters(){
        if(singers != null){
            String previousLetter = null;
            ArrayList<String> letters = new ArrayList<String>();
            for(Singer singer : singers){
                String currentLetter = "";
                if(singer.getAbbreviation() != null && singer.getAbbreviation().length() > 0) {
                    currentLetter += singer.getAbbreviation().charAt(0);
                }
                if(!currentLetter.equals(previousLetter)){
                    letters.add(currentLetter);
                    previousLetter = currentLetter;
                }
            }
            return letters.size() == 0 ? null : letters;
        }
        return null;
    }
}
