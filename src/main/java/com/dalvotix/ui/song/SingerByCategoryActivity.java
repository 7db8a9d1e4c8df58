/*
 * Lists the artists of one category, whose id and title arrive as intent extras, and keeps a
 * letter index beside the list in step with it. loadSingers fetches the artists for the category,
 * sorts them by abbreviation with "#" last, and stores that list in the singers field and the
 * adapter. It then rebuilds the index letters from the adapter's section letters. Touching a
 * letter scrolls to the first singer whose abbreviation starts with it. Scrolling highlights the
 * letter of the top visible row and hides the index when every row fits on screen. Tapping an
 * artist opens SongsActivity with typeName "artist".
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Singer;
import com.dalvotix.bean.SingerData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.song.adapter.SingerListAdapter;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;
import com.dalvotix.view.fancyindexer.ui.FancyIndexer;
import com.midenix.songengine.utils.LogUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SingerByCategoryActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SingerByCategoryActivity";

    private TextView indexCenterText;
    private TextView titleText;
    private ImageView backButton;
    private ImageView searchButton;

    private EasyStatusView statusView;

    FancyIndexer indexer;
    private ListView singerList;
    /**
     * This is replaced wholesale by each non-empty successful response. Both listeners use list
     * positions as indexes into it, so it must stay in the same order as the adapter rows.
     */
    private ArrayList<Singer> singers ;
    private SingerListAdapter singerAdapter;

    /**
     * This orders singers by compareAbbreviations, so "#" entries fall to the end.
     */
    Comparator<Singer> singerComparator = new Comparator<Singer>() {
        @Override
        public int compare(Singer singer1, Singer singer2) {
            return compareAbbreviations(singer1.getAbbreviation(),singer2.getAbbreviation());
        }
    };
    private String category;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The category must be a numeric string, because loadSingers passes it to
        // Integer.parseInt, which throws NumberFormatException otherwise.
        category = extras.getString("category");
        String title = extras.getString("title");
        indexCenterText = (TextView) findViewById(R.id.tv_index_center);
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.id_backBtn);
        searchButton = (ImageView) findViewById(R.id.id_searchBtn);

        statusView = (EasyStatusView) findViewById(R.id.esvlayout);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        singerList = (ListView) findViewById(R.id.lv_content);
        singers =new ArrayList<>();
        if (singers != null)
            Collections.sort(singers, singerComparator);


        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                loadSingers();
            }

            @Override
            public void onRefresh() {
                loadSingers();
            }
        });
        titleText.setText(title);
        indexer = (FancyIndexer) findViewById(R.id.bar);
        indexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener()
        {
            @Override
            public void onLetterChanged(String letter)
            {
                // This scans in sorted order, so the first match is where that letter's section
                // begins. If no singer matches, the list does not move.
                if (singers == null)
                    return;
                for (int i=0;i<singers.size();i++) {
                    Singer singer = singers.get(i);
                    if (TextUtils.equals("" + singer.getAbbreviation().charAt(0), letter)) {
                        singerList.setSelection(i);
                        break;
                    }
                }
            }
        });

        // The adapter starts with the same empty list object as singers. Later loads swap in a new
        // list through setSingers.
        singerAdapter = new SingerListAdapter(singers, this , Glide.with(this));
        singerList.setAdapter(singerAdapter);
        singerAdapter.setOnSingerClickListener(new SingerListAdapter.OnSingerClickListener() {
            @Override
            public void onSingerClick(Singer singer) {
                Bundle extras = new Bundle();
                extras.putString("typeName","artist");
                extras.putString("id",singer.getArtistId());
                extras.putString("name",singer.getName());
                ActivityNavigator.startActivity(SingerByCategoryActivity.this, SongsActivity.class,extras);
            }
        });
        // Called here with an empty adapter, so the index starts from whatever section letters an
        // empty adapter reports.
        updateIndexer();
        singerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                LogUtils.debug(TAG, "onScroll");
                // firstVisibleItem is used directly as an index into singers, which assumes one
                // list row per singer in the same order.
                if (singers != null) {
                    if (singers.size() < 1)
                        return;
                    String abbr = singers.get(firstVisibleItem).getAbbreviation();
                    LogUtils.debug(TAG, "scrool state changed to idel " + firstVisibleItem + " abre " + abbr);
                    indexer.setSelectedIndex(indexer.indexOfLetter(abbr));
                    LogUtils.debug(TAG, "visibleCount is " + view.getChildCount() + "total count is " + totalItemCount);
                    // The index is shown only when some rows are off screen. For example, 8
                    // visible of 30 shows it, and 8 of 8 hides it.
                    if (visibleItemCount < totalItemCount)
                        indexer.setVisibility(View.VISIBLE);
                    else
                        indexer.setVisibility(View.GONE);
                }
            }
        });

        loadSingers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_backBtn:
                finish();
                break;
            case R.id.id_searchBtn:
                ActivityNavigator.startActivity(this,SearchActivity.class);
                break;
        }
    }


    private void loadSingers() {
        // Parsing and then converting back normalises the id text. For example, "007" becomes 7
        // and is sent as "7".
        int categoryId = Integer.parseInt(category);
        // Loading is shown only when no rows are displayed, so a retry over existing data keeps
        // the rows visible.
        if(singerAdapter.getCount() ==0){
            statusView.showLoading();
        }
        disposable = ServiceManager.INS.getMideNixService().getArtists(String.valueOf(categoryId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SingerData>(){
                    @Override
                    public void onResponse(ServerResponse<SingerData> response) throws Exception {

                        if(response.getCode() == 0){
                            ArrayList<Singer> singers = response.getData().getArtists();
                            // An empty successful result shows the empty state but leaves any
                            // earlier rows in the adapter and singers untouched.
                            if(singers.size() == 0){
                                statusView.showEmpty();
                            }else {
                                statusView.showContent();
                                // Sorting before storing keeps the adapter rows, the singers field
                                // and the index letters in the same order.
                                Collections.sort(singers,singerComparator);
                                SingerByCategoryActivity.this.singers = singers;
                                singerAdapter.setSingers(singers);
                                // The letters come from the adapter, so they are rebuilt only
                                // after setSingers has given it the new list.
                                updateIndexer();
                                singerAdapter.notifyDataSetChanged();
                            }
                        }else if(singerAdapter.getCount() == 0){
                            statusView.showError();
                        }
                    }
                },new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        // With rows already shown, the status view is left as it is.
                        if ((!NetworkUtils.isNetworkAvailable(SingerByCategoryActivity.this)) &&(singerAdapter.getCount()<=0)){
                            statusView.showNoNetwork();
                        }else if (singerAdapter.getCount()<=0){
                            statusView.showError();
                        }
                    }
                });
    }

    // "#" always sorts after every other abbreviation
    private int compareAbbreviations(String abbr1,String abbr2){
        if(abbr1.equals("#") || abbr2.equals("#"))
        {
            if(abbr1.equals(abbr2)) return 0;
            else if(abbr1.equals("#")) return 1;
            else return -1 ;
        }
        // Without "#", this is String.compareTo, which is case-sensitive by character code. For
        // example, "B" (66) sorts before "a" (97), and "#" against "A" returns 1.
        return abbr1.compareTo(abbr2);
    }

    /**
     * The index letters use the same ordering as the singers, so the index runs in list order with
     * "#" last.
     */
    Comparator<String> letterComparator= new Comparator<String>() {
        @Override
        public int compare(String left, String right) {
            return compareAbbreviations(left,right);
        }
    };

    /**
     * This sorts the adapter's returned list in place, then hands it to the indexer as an array. A
     * null list clears the letters.
     */
    private void updateIndexer(){
        ArrayList<String> abbreviations = singerAdapter.getSectionLetters();
        if(abbreviations!=null){
            Collections.sort(abbreviations,letterComparator);
            indexer.setLetters(abbreviations.toArray(new String[abbreviations.size()]));
        }else{
            indexer.setLetters(null);
        }

    }




    @Override
    protected int getLayoutId() {
        return R.layout.song_singer_by_category;
    }

}
