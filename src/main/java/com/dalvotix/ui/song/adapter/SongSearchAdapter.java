/*
 * Shows song search results in a RecyclerView and colors the parts of each name and artist string
 * that the result marks between <em> and </em>. Results build up through addSongs and are removed
 * with clearSongs; the caller sends the refresh notifications. Each row reports a tap on the row
 * as a song click and a tap on its SingButton as a sing click. The last row drops its divider
 * margins so the divider spans the full width.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.bean.Song;
import com.dalvotix.view.SingButton;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SongSearchAdapter extends RecyclerView.Adapter {

    private ArrayList<Song> songs;
    private LayoutInflater inflater;
    private Resources resources;

    /**
     * The list is kept as given, and addSongs and clearSongs change it in place, so the caller's
     * list changes too.
     */
    public SongSearchAdapter(Context context,ArrayList<Song> songs){
        this.songs = songs;

        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
    }

    //追加songs
    public void addSongs(ArrayList<Song> songs){
        // The list given at construction must be non-null. New songs are appended in order, with
        // no duplicate check.
        this.songs.addAll(songs);
    }

    public void clearSongs(){
        if(songs != null){
            songs.clear();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it show up in the adapter.
     */
    public ArrayList<Song> getSongs(){
        return songs;
    }

    /**
     * Group 1 captures the text between <em> and </em> that contains no angle brackets. For
     * example, "Hello <em>Wor</em>ld" gives "Wor". The pattern is compiled again on each call.
     */
    private Pattern buildHighlightPattern(){
        //<em>之间的字即可
        return Pattern.compile("<em>([^<>]*?)<\\/em>");
    }


    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSong((SongHolder) holder,position);
    }

    //加载视图
    public SongHolder createSongHolder(ViewGroup parent,int viewType){
        View view = inflater.inflate(R.layout.song_item_simple,parent,false);
        return new SongHolder(view);
    }

    //绑定数据
    public void bindSong(SongHolder holder,int position){
        final Song song = songs.get(position);

        if(song.getHighlight() != null && ValidationUtils.isNonEmptyString(song.getHighlight().getName())) {
            SpannableString keywordSpan = new SpannableString(song.getName());

            // Each marked fragment is searched as literal, case-sensitive text in the plain name,
            // and only its first occurrence is colored. For highlight "<em>Love</em> Story" on
            // name "Love Story", 0–4 is colored.
            Matcher matcherKW = buildHighlightPattern().matcher(song.getHighlight().getName());
            while (matcherKW.find()) {
                Pattern pattern = Pattern.compile(Pattern.quote(matcherKW.group(1)));
                Matcher matcherName = pattern.matcher(song.getName());
                // A fragment that is not found in the plain name adds no span and is skipped.
                if (matcherName.find()) {
                    int start = matcherName.start();
                    int end = matcherName.end();

                    keywordSpan.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_theme)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            holder.nameView.setText(keywordSpan);
        } else {
            holder.nameView.setText(song.getName());
        }

        // Same steps as the name, but the fragments come from the artists highlight and are
        // searched in getArtists.
        if(song.getHighlight() != null && ValidationUtils.isNonEmptyString(song.getHighlight().getArtists_name())){
            SpannableString keywordSpan = new SpannableString(song.getArtists());

            Matcher matcherKW = buildHighlightPattern().matcher(song.getHighlight().getArtists_name());
            while (matcherKW.find()) {
                Pattern pattern = Pattern.compile(Pattern.quote(matcherKW.group(1)));
                Matcher matcherArtistName = pattern.matcher(song.getArtists());
                if (matcherArtistName.find()) {
                    int start = matcherArtistName.start();
                    int end = matcherArtistName.end();

                    keywordSpan.setSpan(new ForegroundColorSpan(resources.getColor(R.color.orange_theme)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            holder.authorView.setText(keywordSpan);
        } else {
            holder.authorView.setText(song.getArtists());
        }

        holder.sizeView.setText(song.getSize());

        // The song captured at this bind is passed, so a recycled row reports the song it
        // currently shows.
        holder.singButton.setSingButtonListener(new SingButton.SingButtonListener() {
            @Override
            public void onButtonClick(View view) {
                if(listener != null){
                    listener.onSingClick(song);
                }
            }
        });

        //判断是否是最后一行
        // Only the last row has its divider margins set to zero; other positions get the
        // margins from the layout back.
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
        if(songs.size() == position + 1){
            dividerParams.setMargins(0,0,0,0);
        } else {
            dividerParams.setMargins(holder.dividerMargins[0],holder.dividerMargins[1],holder.dividerMargins[2],holder.dividerMargins[3]);
        }
        // Reassigning the params applies the changed margins to the divider.
        holder.dividerView.setLayoutParams(dividerParams);

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The whole row reports a song click. The index from getPosition() is checked against songs.size()
     * before use, so a list that has shrunk is not read past its end.
     */
    class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView authorView;
        private TextView nameView;
        private TextView sizeView;
        private SingButton singButton;
        private View dividerView;
        private int[] dividerMargins;

        public SongHolder(View itemView) {
            super(itemView);

            authorView = (TextView) itemView.findViewById(R.id.id_author);
            nameView = (TextView) itemView.findViewById(R.id.id_name);
            sizeView = (TextView) itemView.findViewById(R.id.id_size);
            singButton = (SingButton) itemView.findViewById(R.id.id_singbtn);
            dividerView = itemView.findViewById(R.id.id_divide);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
            // Copied once, in left, top, right, bottom order, before any bind can zero them; later
            // binds restore from this copy.
            dividerMargins = new int[]{params.leftMargin,params.topMargin,params.rightMargin,params.bottomMargin};

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(listener != null && getPosition() >= 0 && getPosition() < songs.size()){
                listener.onSongClick(songs.get(getPosition()));
            }
        }
    }

    @Override
    public int getItemCount() {
        //列表为空时显示emptyView
        if(emptyView != null) {
            emptyView.setVisibility(songs != null && songs.size() <= 0 ? View.VISIBLE : View.INVISIBLE);
        }
        return songs != null ? songs.size() : 0;
    }

    private View emptyView;

    private OnSongClickListener listener;

    public void setOnSongClickListener(OnSongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike SongAdapter's listener, both callbacks pass the Song itself rather than a position.
     */
    public interface OnSongClickListener {
        void onSongClick(Song song);
        void onSingClick(Song song);
    }
}
