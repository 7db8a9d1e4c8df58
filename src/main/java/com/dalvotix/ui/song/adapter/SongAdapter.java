/*
 * Binds songs to fixed-height ListView rows. Each row shows a cover thumbnail, name, size,
 * artists, a compact play count and an optional 1-based rank. Cover URLs are resized to the cover
 * size in pixels before Glide loads them. Row taps and taps on the row's SingButton are both
 * reported by position through one listener, which is read when the tap happens.
 */
package com.dalvotix.ui.song.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Song;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.view.SingButton;

import java.util.ArrayList;

public class SongAdapter extends BaseAdapter {

    private RequestManager requestManager;
    private ArrayList<Song> songs;
    private LayoutInflater inflater;
    private Resources resources;
    private boolean showIndex = false;
    private int itemHeight;
    private int coverSizePx;

    /**
     * Measured in dp and converted once in the constructor. Because the field is public and
     * static, every instance shares it, and a change affects only adapters built afterwards.
     */
    public static int coverSize = 58;

    public SongAdapter(ArrayList<Song> songs, Context context){
        this.songs = songs;

        this.requestManager = Glide.with(context);
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        // 78dp converted once; getView applies it to every row, so each row has this height
        // whatever the inflated layout declares.
        this.itemHeight = DensityUtils.dpToPx(context,78.0f);
        this.coverSizePx = DensityUtils.dpToPx(context,coverSize);
    }

    public void setShowIndex(boolean showIndex){
        this.showIndex = showIndex;
    }

    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    public Object getItem(int position) {
        return getSong(position);
    }

    public long getItemId(int position) {
        return position;//returning the position for id
    }

    public Song getSong(int position){
        return songs.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so root layout params come from the setLayoutParams
            // call at the end of getView.
            convertView = inflater.inflate(R.layout.song_item,null);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.id_coverUri);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
            viewHolder.sizeView = (TextView) convertView.findViewById(R.id.id_size);
            viewHolder.authorView = (TextView) convertView.findViewById(R.id.id_author);
            viewHolder.playCountView = (TextView) convertView.findViewById(R.id.id_singNums);
            viewHolder.singButton = (SingButton) convertView.findViewById(R.id.id_singbtn);
            viewHolder.indexView = (TextView) convertView.findViewById(R.id.num);

            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Recreated on each call so a recycled view reports the position it now holds rather than
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(v,position);
                }
            }
        });

        final Song song = getSong(position);

        // A missing cover still issues a load with a null model, so a recycled ImageView drops the
        // previous song's cover and shows the placeholder.
        if(song.getCover() != null && requestManager != null){
            final String coverUri = song.getCover();

            // The URL is rewritten by CommonUtils.resizeImageUrl for coverSizePx, the pixel value
            // of coverSize.
            requestManager.load(CommonUtils.resizeImageUrl(coverUri,coverSizePx))
                    .placeholder(R.drawable.bitmap_square)
                    .into(viewHolder.coverView);
        } else if(requestManager != null){
            requestManager.load((String) null)
                    .placeholder(R.drawable.bitmap_square)
                    .into(viewHolder.coverView);
        }

        //判断是否要显示index
        if(showIndex){
            // position + 1 makes the rank 1-based: the first row shows "1". Visibility is set in
            // both branches because recycled rows keep their earlier state.
            viewHolder.indexView.setText(String.valueOf(position + 1));
            viewHolder.indexView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.indexView.setVisibility(View.GONE);
        }

        viewHolder.nameView.setText(song.getName());
        viewHolder.sizeView.setText(song.getSize());
        viewHolder.authorView.setText(song.getArtists());

        // The request count is shortened by CommonUtils.formatNumberCompact, then a space and the
        // sp_hits string are appended.
        String numberText =  CommonUtils.formatNumberCompact(song.getRequestNum());
        numberText += " " + resources.getString(R.string.sp_hits);

        viewHolder.playCountView.setText(numberText);

        // The sing button reports the same captured position as the row, but through onSingClick.
        viewHolder.singButton.setSingButtonListener(new SingButton.SingButtonListener() {
            @Override
            public void onButtonClick(View view) {
                if(listener != null){
                    listener.onSingClick(view,position);
                }
            }
        });

        //每一行使用固定高度
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,itemHeight);
        // New AbsListView params replace the row's params on every call, pinning its height to
        // itemHeight.
        convertView.setLayoutParams(params);

        return convertView;
    }

    public class ViewHolder{

        ImageView coverView;
        TextView nameView;
        TextView authorView;
        TextView sizeView;
        TextView playCountView;
        SingButton singButton;
        TextView indexView;

    }

    /**
     * Swaps the reference only; the ListView redraws after notifyDataSetChanged is called.
     */
    public void setSongs(ArrayList<Song> songs){
        this.songs = songs;
    }

    private OnSongItemClickListener listener;

    public void setOnSongItemClickListener(OnSongItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Both callbacks pass a position, not a Song; callers resolve it with getSong.
     */
    public interface OnSongItemClickListener{
        void onItemClick(View view,int position);
        void onSingClick(View view,int position);
    }
}
