/*
 * Shows a wealth ranking list in which each row has the user's name, a circle-cropped avatar and a
 * wealth-level icon; tapping a row opens that user's home page. The first three rows show
 * drawables from rankIcons, and later rows show their 1-based rank as text. Each bind reports its
 * position to checkLoadMore from LoadMoreAdapter. release clears the context, after which binds
 * return early.
 */
package com.dalvotix.ui.user.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.WealthRankResponse;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ormlite.model.User;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

public class WealthRankAdapter extends LoadMoreAdapter<WealthRankAdapter.WealthRankViewHolder>{
	private Context context;
	private List<WealthRankResponse.RankUser> users = new ArrayList<>();
	private int[] rankIcons;
	private CropCircleTransformation avatarTransform;

	public WealthRankAdapter(Context context) {
		this.context = context;
		// Indexed by position for the top three rows only, so the array length must match the
		// cutoff in onBindViewHolder.
		rankIcons = new int[]{R.drawable.rank1,R.drawable.rank2,R.drawable.rank3};
		// Created once and reused for every avatar load.
		avatarTransform = new CropCircleTransformation(context);
	}

	public List<WealthRankResponse.RankUser> getUsers() {
		return users;
	}
	
	@Override
	public WealthRankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new WealthRankViewHolder(LayoutInflater.from(context).inflate(R.layout.view_item_user_level, parent, false));
	}

	@Override
	public void onBindViewHolder(WealthRankViewHolder holder, int position) {
		if (context == null) {
			return;
		}
		checkLoadMore(position);
		// RankUser values are read through the User type.
		final User user = users.get(position);
		holder.nameView.setText(user.getNickName());
		// Positions 0 to 2 pick rankIcons[0] to rankIcons[2], while position 4 shows the text 5.
		// Each branch also hides the other view for recycled rows.
		if(position < 3){
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankText.setVisibility(View.GONE);
			holder.rankIcon.setBackgroundResource(rankIcons[position]);
		}else{
			holder.rankIcon.setVisibility(View.GONE);
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankText.setText((position+1)+"");
		}

		Glide.with(context)
				.load(user.getAvatar())
				.bitmapTransform(avatarTransform)
				.placeholder(R.drawable.default_avatar_round)
				.into(holder.avatar);

		Glide.with(context)
				.load(user.getWealthHierarchyIcon())
				.into(holder.icon);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The user is captured at bind time, so a tap opens the profile of the row as it
				// was last bound.
				bundle.putString("userId", user.getId());
				ActivityNavigator.openUserHome(context, bundle);
			}
		});
	}

	@Override
	public int getItemCount() {
		return users.size();
	}
	
	public void setUsers(List<WealthRankResponse.RankUser> users) {
		this.users = users;
		notifyDataSetChanged();
	}
	
	/**
	 * After this, onBindViewHolder returns before touching the holder, so rows bound later keep
	 * whatever they last showed.
	 */
	public void release(){
		context = null;
	}

	public void addUsers(List<WealthRankResponse.RankUser> users) {
		this.users.addAll(users);
	}

	class WealthRankViewHolder extends RecyclerView.ViewHolder {
		private ImageView avatar;
		private ImageView icon;
		private TextView rankText;
		private TextView nameView;
		private ImageView rankIcon;

		public WealthRankViewHolder(View itemView) {
			super(itemView);
			avatar = (ImageView) itemView.findViewById(R.id.avatar);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			nameView = (TextView) itemView.findViewById(R.id.name);
			rankText = (TextView) itemView.findViewById(R.id.rank_tv);
			rankIcon = (ImageView) itemView.findViewById(R.id.rank_iv);
		}
	}
}
