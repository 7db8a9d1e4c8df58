/*
 * Supplies singer cells for an AdapterView laid out in a given number of columns, each with a
 * square cover image and a name. The cover size is computed once in the constructor from the
 * screen width, the column count and fixed dp margins. Views are reused through a holder stored in
 * the view's tag, and covers load with Glide into that square size. A click on a cell passes its
 * singer to the listener, if one is set.
 */
package com.dalvotix.ui.song;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.Singer;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;

import java.util.ArrayList;

class SingerAdapter extends BaseAdapter {
	private SingerClickListener listener;
	private LayoutInflater inflater;
	private ArrayList<Singer> singers;
	private int columns;
	private Context context;
	private RequestManager glide;
	/**
	 * Side length in pixels of each square cover, fixed at construction; rotating or resizing does
	 * not recompute it.
	 */
	private int itemWidth;

	@Override
	public Object getItem(int position) {
		return getSinger(position);
	}

	public SingerAdapter(ArrayList<Singer> singers, Context context,int column) {
		super();
		this.singers = singers;
		this.context = context;
		this.columns=column;
		
		glide = Glide.with(context);
		this.inflater = LayoutInflater.from(context);
		this.computeItemWidth(context, column);
	}

	@Override
	public int getCount() {
		return singers == null ? 0 : singers.size();
	}
	
	public Singer getSinger(int position) {
		return singers.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingerHolder holder;
		View view;
		
		// A new view is inflated only when none can be reused; a reused view gets its holder back
		// from the tag.
		if (convertView == null) {
			holder = new SingerHolder();
			view = inflater.inflate(R.layout.song_singer_hot_item, null);
			holder.cover = ( ImageView ) view.findViewById(R.id.id_coverUri);
			holder.nameView = ( TextView ) view.findViewById(R.id.id_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = ( SingerHolder ) view.getTag();
		}
		
		final Singer singer = getSinger(position);
		
		// The size is applied on every bind, so reused and new views get the same square.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemWidth, itemWidth);
		holder.cover.setLayoutParams(params);
		if (singer.getAvatar() != null && glide != null) {
			glide.load(CommonUtils
			        .resizeImageUrl(singer.getAvatar(), itemWidth))
					.dontAnimate()
					.thumbnail(0.5f)
					.override(itemWidth, itemWidth)
					.placeholder(R.drawable.bitmap_square)
					.into(holder.cover);
		} else if (glide != null) {
			// With no avatar a null load is still made, so a reused view shows the placeholder
			// instead of the previous singer's cover.
			glide.load((String) null)
					.placeholder(R.drawable.bitmap_square)
					.into(holder.cover);
		}
		
		// A new listener is set on every bind, capturing this position's singer; the field
		// listener is read at click time, so setListener also affects cells already shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onSingerClick(singer);
			}
		});
		
		holder.nameView.setText(singer.getName());
		
		return view;
	}
	
	/**
	 * Example with a 1080 px screen and 3 px per dp, in 3 columns: margin is 45 * 2 = 90, gaps are
	 * 30 * 2 = 60, width = 1080 - 60 - 90 = 930, item width = 310. Expects column to be at least
	 * 1, and integer division drops any remainder.
	 */
	private void computeItemWidth(Context context,int column) {
		int width=ScreenUtil.getScreenWidth(context);
		int margin=DensityUtils.dpToPx(context, 15) * 2;
		width=width-DensityUtils.dpToPx(context, 10) * (column - 1)-margin;
		this.itemWidth=width/column;
	}

	/**
	 * Only replaces the list; the caller must call notifyDataSetChanged for the view to show it.
	 */
	public void setSingers(ArrayList<Singer> singers) {
		this.singers = singers;
	}

	public void setListener(SingerClickListener listener) {
		this.listener = listener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class SingerHolder {
		ImageView cover;
		TextView nameView;
	}

	public interface SingerClickListener {
		void onSingerClick(Singer singer);
	}
}
