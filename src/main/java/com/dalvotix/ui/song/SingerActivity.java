/*
 * Shows a grid of hot artists and a list of artist categories, and opens SongsActivity or
 * SingerByCategoryActivity when one is tapped. loadCategories shows the loading state and requests
 * the data with true, and every outcome of that request is followed by a second request with false
 * in refreshCategories. Both requests pass their data to showSingers and showCategories. Those
 * methods refill the adapters and then set the grid and list heights explicitly from their
 * contents. The disposable field holds the latest request and is disposed when a new load starts
 * and in onDestroy. isListEmpty lets later failures keep content that is already shown instead of
 * replacing it with an error or no-network state.
 */
package com.dalvotix.ui.song;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Singer;
import com.dalvotix.bean.SingerCategory;
import com.dalvotix.bean.SingerCategoryData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.NetworkDialogs;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ui.song.adapter.SingerCategoryAdapter;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.NetworkUtils;
import com.dalvotix.view.EasyStatusView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class SingerActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout actionBar;
    private ImageView backButton;
    private ImageView searchButton;

    private ScrollView container;
    private GridView singerGrid;
    private ListView categoryList;
    private SingerAdapter singerAdapter;
    private SingerCategoryAdapter categoryAdapter;
    /**
     * This holds the first request's subscription and is then overwritten by the second one, so it
     * always refers to the most recent request.
     */
    private Disposable disposable;

    private EasyStatusView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = (RelativeLayout) findViewById(R.id.id_actionBar);
        backButton = (ImageView) findViewById(R.id.backBtn);
        searchButton = (ImageView) findViewById(R.id.id_searchBtn);
        singerGrid = (GridView) findViewById(R.id.id_singer_gv);
        categoryList = (ListView) findViewById(R.id.id_category_lv);
        container = (ScrollView) findViewById(R.id.id_container);
        statusView = (EasyStatusView) findViewById(R.id.esvlayout);

        // Retry and refresh both rerun the full two-step load, including the loading state.
        statusView.setEasyStatusListener(new EasyStatusView.EasyStatusListener() {
            @Override
            public void onRetry() {
                loadCategories();
            }

            @Override
            public void onRefresh() {
                loadCategories();
            }
        });

        // adjustGridHeight also divides by 4 to count rows, so this constructor argument,
        // setNumColumns and that divisor change together.
        singerAdapter = new SingerAdapter(new ArrayList<Singer>(), this , 4);
        singerGrid.setAdapter(singerAdapter);
        singerGrid.setNumColumns(4);
        singerAdapter.setListener(new SingerAdapter.SingerClickListener() {
            @Override
            public void onSingerClick(Singer singer) {
                Bundle extras = new Bundle();
                // The singer-grid path sends typeName "recommendArtist", while
                // SingerByCategoryActivity sends "artist" with the same id and name keys.
                extras.putString("typeName","recommendArtist");
                extras.putString("id",singer.getArtistId());
                extras.putString("name",singer.getName());
                ActivityNavigator.startActivity(SingerActivity.this, SongsActivity.class,extras);
            }
        });

        categoryAdapter = new SingerCategoryAdapter(new ArrayList<SingerCategory>(),this);
        categoryList.setAdapter(categoryAdapter);
        categoryAdapter.setOnCategoryClickListener(new SingerCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(SingerCategory category) {
                Bundle bundle =new Bundle();
                bundle.putString("category",category.getCategory());
                bundle.putString("title",category.getTitle());
                ActivityNavigator.startActivity(SingerActivity.this, SingerByCategoryActivity.class,bundle);
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        loadCategories();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing stops any pending callback from touching views after the activity is gone.
        if(disposable !=null)
            disposable.dispose();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.song_singer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.id_searchBtn:
                ActivityNavigator.startActivity(this,SearchActivity.class);
                break;
        }
    }
    /**
     * Requests with true and, on any response or on error, follows with refreshCategories. The
     * current request's Disposable is stored for onDestroy and disposed before a new load.
     */
    private void loadCategories() {
        if(disposable !=null)
            disposable.dispose();
        // The loading state stays up through a first response with a non-zero code, because only
        // refreshCategories then changes the status view.
        statusView.showLoading();
        disposable = ServiceManager.INS.getMideNixService().getSingerCategories(true)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SingerCategoryData>(){
                    @Override
                    public void onResponse(ServerResponse<SingerCategoryData> response) throws Exception {

                        // A code of 0 marks success, and only then is the data shown. Null
                        // hotArtists or categories are skipped, so each part is filled
                        // independently.
                        if(response.getCode() == 0){
                            statusView.showContent();
                            if(response.getData().getHotArtists()!=null) {
                                showSingers(response.getData().getHotArtists());
                            }
                            if(response.getData().getCategories()!=null){
                                showCategories(response.getData().getCategories());
                            }
                        }
                        // This runs whatever the first response's code was, so every first
                        // response leads to a second request.
                        refreshCategories();
                    }
                },new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        refreshCategories();
                    }
                });
    }


    /**
     * This second request always shows content first, so the loading state ends on any outcome.
     * The error state then appears only on a non-zero code with both adapters empty. The
     * no-network state appears only on a failure while both are empty and the device is offline.
     * On a failure with empty adapters and a working network, the empty content view stays.
     */
    private void refreshCategories() {
        disposable = ServiceManager.INS.getMideNixService().getSingerCategories(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ServerResponseConsumer<SingerCategoryData>() {
                    @Override
                    public void onResponse(ServerResponse<SingerCategoryData> response) throws Exception {
                        statusView.showContent();
                        if (response.getCode() == 0) {
                            if (response.getData().getHotArtists() != null) {
                                showSingers(response.getData().getHotArtists());
                            }
                            if (response.getData().getCategories() != null) {
                                showCategories(response.getData().getCategories());
                            }

                            // The network check comes after a successful response. So data that
                            // arrives while the device reports no network is still shown, and a
                            // toast is added.
                            if (!NetworkUtils.isNetworkAvailable(SingerActivity.this)) {
                                NetworkDialogs.showNetworkToast(SingerActivity.this);
                            }
                        } else if (isListEmpty()) {
                            statusView.showError();
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void handleError(Throwable e) throws Exception {
                        statusView.showContent();
                        if ((isListEmpty()) && (!NetworkUtils.isNetworkAvailable(SingerActivity.this)))
                        {
                            statusView.showNoNetwork();
                        }
                    }
                });
    }
    /**
     * This is empty only when both the grid and the category list have zero rows. Either one
     * holding data keeps the error states away.
     */
    private boolean isListEmpty(){
        return singerAdapter.getCount() <= 0 && categoryAdapter.getCount() <= 0;
    }

    private void showSingers(ArrayList<Singer> singers){
        // This replaces the grid contents in full, and the height is recomputed afterwards from
        // the new count.
        singerAdapter.setSingers(singers);
        singerAdapter.notifyDataSetChanged();
        adjustGridHeight();
    }

    /**
     * Flattens the groups into one list, with a blank entry between groups and none after the
     * last. Groups of sizes 3, 2 and 4 give 9 entries plus 2 separators, 11 rows, and separatorCount ends
     * at 2. An empty group list gives 0 rows.
     */
    private void showCategories(ArrayList<ArrayList<SingerCategory>> categoriesGroupList){
        ArrayList<SingerCategory> singerCategoryList = new ArrayList<SingerCategory>();
        // counts the blank separator entries inserted between groups
        int separatorCount = 0;
        for(ArrayList<SingerCategory> singerCategories : categoriesGroupList){

            for(SingerCategory singerCategory: singerCategories){
                singerCategoryList.add(singerCategory);
            }
            // A pad is created for every group but added only when the group is not the last.
            SingerCategory pad = new SingerCategory();
            // separatorCount rises once per non-last group, so separatorCount + 1 < size holds for every group
            // except the last.
            if(separatorCount + 1 < categoriesGroupList.size()){
                pad.setCategory("");
                pad.setTitle("");

                singerCategoryList.add(pad);
                separatorCount++;
            }
        }
        categoryAdapter.setCategories(singerCategoryList);
        categoryAdapter.notifyDataSetChanged();
        adjustListHeight(separatorCount);
    }

    /**
     * The grid has 4 columns, so the row count is count/4 rounded up. For example, 10 singers give
     * 2 + 1 = 3 rows. The method measures the views at positions 0 to rowCount−1 with unspecified
     * size, and treats each as one row's height. It then adds 24dp plus 10dp for each gap between
     * rows. With 10 singers that is h0 + h1 + h2 + 24dp + 2 × 10dp. With no singers, rowCount is 0
     * and the extra is 24dp − 10dp = 14dp.
     */
    public void adjustGridHeight() {
        int totalHeight=0;
        int count = singerAdapter.getCount();
        int rowCount = (count % 4) > 0 ? ((count / 4) + 1) : (count / 4);
        for(int i=0;i<rowCount;i++){
            View view=singerAdapter.getView(i,null, singerGrid);
            view.measure(0,0);
            totalHeight+=view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = singerGrid.getLayoutParams();
        layoutParams.height = totalHeight + DensityUtils.dip2px(this,24f) + DensityUtils.dip2px(this,10f) * (rowCount-1);
        singerGrid.setLayoutParams(layoutParams);
    }


    // separator rows are shorter than category rows
    public void adjustListHeight(int separatorCount){
        // This returns early if it is called before onCreate has built the adapter.
        if(categoryAdapter == null) return;
        float itemHeight = 40;
        float headerHeight = 15;
        // Example: 11 rows with 2 separators give 9 × 40dp + 2 × 15dp = 390dp. separatorCount must be
        // the count from showCategories.
        int totalHeight=(categoryAdapter.getCount() - separatorCount)* DensityUtils.dip2px(this, itemHeight);
        ViewGroup.LayoutParams layoutParams = categoryList.getLayoutParams();
        // The adapter count includes the separators, so they are subtracted above and added back
        // here at the shorter 15dp height.
        layoutParams.height = totalHeight + DensityUtils.dip2px(this,headerHeight) * separatorCount;
        categoryList.setLayoutParams(layoutParams);
    }


}
