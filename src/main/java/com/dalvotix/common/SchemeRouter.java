package com.dalvotix.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.karaoke.boomsing.R;
import com.dalvotix.ui.MainActivity;
import com.dalvotix.ui.common.LoginProcedure;
import com.dalvotix.ui.community.ChatActivity;
import com.dalvotix.ui.community.TagWorkActivity;
import com.dalvotix.ui.community.WorkSheetActivity;
import com.dalvotix.ui.community.workdetail.WorkDetailActivity;
import com.dalvotix.ui.feed.NotificationFragment;
import com.dalvotix.ui.song.RankActivity;
import com.dalvotix.ui.song.SongDetailActivity;
import com.dalvotix.ui.song.SongListActivity;
import com.dalvotix.ui.song.SongNavigator;
import com.dalvotix.ui.user.OtherUserHomeActivity;
import com.dalvotix.ui.user.WebPageActivity;
import com.dalvotix.utils.MiscUtils;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.session.UserSession;

import java.util.Map;

public class SchemeRouter {

	public static void route(Context context, String url, String redirectFrom){

		url = url.replace("boomsing://", "midenix://").replace("gaaoplus://", "midenix://");
		try {
			final Map<String, String> params = MiscUtils.parseQueryParams(url);

			if(url.contains("midenix://share/workDetail")){
				openWorkDetail(context, params);

			}else if(url.contains("midenix://musics/sing")){
				openSongPlayer(context, params);
			}else if(url.contains("midenix://musics/not_found")){
				openNotFound(context, params);
			}else if(url.contains("midenix://musics/sheet")){ // song list
				openSongList(context, params, redirectFrom);

			}else if(url.contains("midenix://works/join")){ // join chorus
				openChorusJoin(context, params, redirectFrom);

			}else if(url.contains("midenix://ranks")){
				openRank(context, params, redirectFrom);

			}else if(url.contains("midenix://picks")){ // pick tab
				openPicks(context, params, redirectFrom);

			}else if(url.contains("midenix://works/list")) {
				openWorkSheet(context, params, redirectFrom);
			}else if(url.contains("midenix://songs/detail")){
				openSongDetail(context, params, redirectFrom);

			}else if(url.contains("midenix://work/comment")){
				runAfterLogin(context, new LoginAction() {
					@Override
					public void execute() {
						openCommentTab(context); // message tab
					}
				});
			}else if(url.contains("midenix://work/favourite")){
				runAfterLogin(context, new LoginAction() {
					@Override
					public void execute() {
						openFavouriteTab(context); // message tab
					}
				});
			}else if(url.contains("midenix://work/transmit")){
				runAfterLogin(context, new LoginAction() {
					@Override
					public void execute() {
						openCommentTab(context); // message tab
					}
				});
			}else if(url.contains("midenix://work/chorus/join")){
				runAfterLogin(context, new LoginAction() {
					@Override
					public void execute() {
						openCommentTab(context); // message tab
					}
				});
			}else if(url.contains("midenix://friend/follow")){
				runAfterLogin(context, new LoginAction() {
					@Override
					public void execute() {
						openFollowTab(context); // message tab
					}
				});
			}else if(url.contains("midenix://announcement")){
				runAfterLogin(context, new LoginAction() {
					@Override
					public void execute() {
					}
				});
			}else if(url.contains("midenix://user")){
				openUserHome(context, params);
			}else if(url.contains("midenix://work/gifts")){ // message tab
				runAfterLogin(context, new LoginAction() {
					@Override
					public void execute() {
						openGifts(context);
					}
				});
			}else if(url.contains("midenix://privateMsg")){
				runAfterLogin(context, new LoginAction() {
					@Override
					public void execute() {
						openChat(context, params);
					}
				});

            }else if(url.contains("midenix://tag/works")){
                runAfterLogin(context, new LoginAction() {
                    @Override
                    public void execute() {
                        openTagWorks(context, params);
                    }
                });
            }else if(url.contains("midenix://webpage")){
				openWebPage(context, params);
			}else {
				openHome();
			}
		}catch (Exception e){
			Log.w("SchemeRouter", "Failed to route scheme url", e);
		}
	}

	static interface LoginAction {
		public void execute();
	}

	public static void openHome(){
		ActivityNavigator.getInstance().finishAllExcept(MainActivity.class.getSimpleName());
		Activity activity = ActivityNavigator.getInstance().findActivity(MainActivity.class.getSimpleName());
		if(activity != null){
			String className = activity.getClass().getSimpleName();
			if(className != null && className.equals(MainActivity.class.getSimpleName())) {
				((MainActivity)activity).selectSingTab();
			}
		}
	}

	public static void openGifts(Context context){
		ActivityNavigator.getInstance().finishAllExcept(MainActivity.class.getSimpleName());
		Activity activity = ActivityNavigator.getInstance().findActivity(MainActivity.class.getSimpleName());
		if(activity != null){
			String className = activity.getClass().getSimpleName();
			if(className != null && className.equals(MainActivity.class.getSimpleName())) {
				((MainActivity)activity).openMessageWith("giftsPage");
			}
		}
	}

	public static void openWorkDetail(Context context, Map<String, String> params){
		String workId = params.get("workId");
		Bundle bundle = new Bundle();
		bundle.putString("workId", workId);
		ActivityNavigator.startActivity(context, WorkDetailActivity.class, bundle);
	}

	public static void openSongPlayer(Context context, Map<String, String> params){
		String songId = params.get("musicId");
		String songName = params.get("musicName");
		String singers = params.get("artist");

		Bundle bundle = new Bundle();
		bundle.putString("song_engin_id", songId);
		bundle.putString("song_engin_name", songName==null?"":songName);
		bundle.putString("song_engin_singers", singers==null?"":singers);
		SongNavigator.startSong(context, bundle);
		AnalyticsTracker.logEvent("sing_scheme");
	}

	public static void openNotFound(Context context, Map<String, String> params){
		if(context instanceof android.support.v7.app.AppCompatActivity){
			CommonDialog dialog = CommonDialog.create(R.drawable.music_not_found, context.getString(R.string.sp_no_karaoke_found),
					context.getString(R.string.sp_no_karaoke_found_content), context.getString(R.string.sp_ok),
					null, null, null);
			dialog.show(((android.support.v7.app.AppCompatActivity)context).getSupportFragmentManager(), "not_found");
			AnalyticsTracker.logEvent("sing_scheme_not_found");
		}
	}


	public static void openSongList(Context context, Map<String, String> params, String redirectFrom){
		String songListId = params.get("id");
		Bundle bundle = new Bundle();
		bundle.putString("songListId", songListId);
		bundle.putString("redirectFrom", redirectFrom);
		ActivityNavigator.startActivity(context, SongListActivity.class, bundle);
	}

	public static void openChorusJoin(Context context, Map<String, String> params, String redirectFrom){
		String songId = params.get("musicId");
		String songName = params.get("musicName");
		String artist = params.get("artist");
		String workId = params.get("workId");
		String authorId = params.get("userId");
		String avatar = params.get("avatar");
		String nickname = params.get("nickname");

		SongNavigator.openChorus(context, songId, songName, artist, workId, authorId);
	}

	public static void openRank(Context context, Map<String, String> params, String redirectFrom) {
		Bundle bundle = new Bundle();
		bundle.putString("redirectFrom", redirectFrom);
		ActivityNavigator.startActivity(context, RankActivity.class, bundle);
	}


	public static void openPicks(Context context, Map<String, String> params, String redirectFrom){
		openMainTab("picks_page");
	}

	public static void openMainTab(String mainTab){
		ActivityNavigator.getInstance().finishAllExcept(MainActivity.class.getSimpleName());
		Activity activity = ActivityNavigator.getInstance().findActivity(MainActivity.class.getSimpleName());
		if(activity != null){
			String className = activity.getClass().getSimpleName();
			if(className != null && className.equals(MainActivity.class.getSimpleName())) {
				((MainActivity)activity).openCommunityTopic(mainTab);
			}
		}
	}

	public static void openWorkSheet(Context context, Map<String, String> params, String redirectFrom){
		String workSheetId = params.get("id");
		Bundle bundle = new Bundle();
		bundle.putString("workSheetId", workSheetId);
		bundle.putString("redirectFrom", redirectFrom);
		ActivityNavigator.startActivity(context, WorkSheetActivity.class, bundle);
	}

	public static void openSongDetail(Context context, Map<String, String> params, String redirectFrom){
		String songId = params.get("songId");
		Bundle bundle = new Bundle();
		bundle.putString("musicId", songId);
		bundle.putString("redirectFrom", redirectFrom);
		ActivityNavigator.startActivity(context, SongDetailActivity.class, bundle);
	}

	public static void openCommentTab(Context context){
		ActivityNavigator.getInstance().finishAllExcept(MainActivity.class.getSimpleName());
		Activity activity = ActivityNavigator.getInstance().findActivity(MainActivity.class.getSimpleName());
		if(activity != null){
			String className = activity.getClass().getSimpleName();
			if(className != null && className.equals(MainActivity.class.getSimpleName())) {
				((MainActivity)activity).openMessageWith(NotificationFragment.pageComment);
			}
		}
	}

	public static void openFavouriteTab(Context context){
		ActivityNavigator.getInstance().finishAllExcept(MainActivity.class.getSimpleName());
		Activity activity = ActivityNavigator.getInstance().findActivity(MainActivity.class.getSimpleName());
		if(activity != null){
			String className = activity.getClass().getSimpleName();
			if(className != null && className.equals(MainActivity.class.getSimpleName())) {
				((MainActivity)activity).openMessageWith(NotificationFragment.pageFavourite);
			}
		}
	}

	public static void openFollowTab(Context context){
		ActivityNavigator.getInstance().finishAllExcept(MainActivity.class.getSimpleName());
		Activity activity = ActivityNavigator.getInstance().findActivity(MainActivity.class.getSimpleName());
		if(activity != null){
			String className = activity.getClass().getSimpleName();
			if(className != null && className.equals(MainActivity.class.getSimpleName())) {
				((MainActivity)activity).openMessageWith(NotificationFragment.pageFollower);
			}
		}
	}

	public static void openUserHome(Context context, Map<String, String> params) {
		String userId = params.get("userId");
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		ActivityNavigator.startActivity(context, OtherUserHomeActivity.class, bundle);
	}

	public static void openChat(Context context, Map<String, String> params) {
		String senderId = params.get("senderId");
		Bundle bundle = new Bundle();
		bundle.putString("peer", senderId);
		ActivityNavigator.startActivity(context, ChatActivity.class, bundle);
	}

    public static void openTagWorks(Context context, Map<String, String> params) {
        String tag = params.get("tag");
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        ActivityNavigator.startActivity(context, TagWorkActivity.class, bundle);
    }

	public static void openWebPage(Context context, Map<String, String> params){
		String url = params.get("url");
		String title = params.get("title");
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		ActivityNavigator.startActivity(context, WebPageActivity.class, bundle);
	}

	public static void runAfterLogin(Context context, final LoginAction action) {
		if(UserSession.getInstance().isLoggedIn()){
			action.execute();
		}else{
			LoginProcedure.INS.login(context, new LoginProcedure.Callback() {
				@Override
				public void onLoginSuccess() {
					action.execute();
				}
			});
		}
	}
}
