/*
 * Singer-level page built on UserRankActivity, which supplies the top bar, level view, icon,
 * next-level text, avatar and userId used here. onCreate sets the title, turns on the logo,
 * attaches a vertical image list and calls loadSingerLevel. That method requests the user's level,
 * keeps the subscription so onDestroy can dispose it, and fills the adapter with four fixed
 * drawables without waiting for the reply. The reply fills the level view and icon and, when
 * points are still missing, builds a partly highlighted next-level line.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.bean.SingerLevel;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.user.adapter.ImageListAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class SingerLevelActivity extends UserRankActivity {
    private RecyclerView recyclerView;
    private ImageListAdapter levelAdapter;
    /**
     * Kept so onDestroy can dispose the request and stop the callback from touching views after
     * the screen is gone.
     */
    private Disposable levelDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // topBar and levelView are not declared here, so they must already exist after
        // super.onCreate.
        topBar.setTitleText(getString(R.string.sp_singer_level));
        levelView.setShowLogo(true);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        levelAdapter = new ImageListAdapter(this);
        recyclerView.setAdapter(levelAdapter);
        loadSingerLevel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_singer_level;
    }

    @Override
    protected void onDestroy() {
        // Null if onDestroy runs before loadSingerLevel has assigned it.
        if (levelDisposable != null) {
            levelDisposable.dispose();
        }
        super.onDestroy();
    }

    private void loadSingerLevel() {

        // The request is for userId, which is not declared in this class, so it may be another
        // user's level.
        levelDisposable = ServiceManager.INS.getMideNixService()
                .getSingerLevel(userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SingerLevel>() {
                    @Override
                    protected void onResponse(ServerResponse<SingerLevel> response) throws Exception {
                        if (response.getCode() == 0) {
                            SingerLevel singerLevel = response.getData();
                            // Hierarchy and popularity go to the level view together with the
                            // avatar, and the logo URL is loaded into the icon by Glide.
                            levelView.setData(singerLevel.getHierarchy(), singerLevel.getPopularity(), avatar);
                            Glide.with(SingerLevelActivity.this)
                                    .load(singerLevel.getLogo())
                                    .into(levelIcon);

                            int gap = singerLevel.getGapPopularity();
                            // A zero or negative gap means no next-level line is shown, and the
                            // text is cleared below.
                            if (gap > 0) {
                                SpannableString nextLevelText = new SpannableString(getString(R.string.sp_next_singer_level, gap));
                                int start = 0;
                                // The span covers the first characters, as many as gap has digits:
                                // a gap of 250 makes characters 0 to 3 white.
                                int end = start + String.valueOf(gap).length();

                                nextLevelText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                nextLevel.setText(nextLevelText);
                                nextLevel.setMovementMethod(LinkMovementMethod.getInstance());

                            } else {
                                // The text is cleared so the view doesn't keep a line from earlier
                                // content.
                                nextLevel.setText("");
                            }
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable throwable) throws Exception {

                    }
                });

        // These four fixed images are shown whether or not the request succeeds.
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.singer_level_1);
        images.add(R.drawable.singer_level_2);
        images.add(R.drawable.singer_level_3);
        images.add(R.drawable.singer_level_4);

        levelAdapter.setImages(images);
    }
}
