/*
 * Lets the user pick how many of the selected gift to send from a four-column grid of preset
 * amounts, with a last cell that opens GiftNumberInputActivity for a custom amount. Each pick
 * writes the quantity to GiftManager and shows the total popularity, the gift's popularity times
 * the quantity. Sending goes through GiftManager.sendGift, and any GiftEvent finishes this screen,
 * as it does the other gift screens.
 */
package com.dalvotix.view.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.common.GiftManager;
import com.dalvotix.ui.community.adapter.NumberSelectAdapter;

import java.util.Observable;
import java.util.Observer;

/**
 * The activity that user can change gift count
 */
public class GiftSelectNumberActivity extends BaseActivity implements View.OnClickListener, Observer {

    private TextView popularityView;
    private TextView selectNumView;
    private TextView sendGiftView;
    private RecyclerView recyclerView;
    private NumberSelectAdapter amountAdapter;
    private RelativeLayout rootView;
    private LinearLayout containerLayout;

    @Override
    public int getLayoutId() {
        return R.layout.gift_selectnumber_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        popularityView = (TextView) findViewById(R.id.id_popularityNum_tv);
        selectNumView = (TextView) findViewById(R.id.id_selectNum_tv);
        sendGiftView = (TextView) findViewById(R.id.id_sendGift_tv);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        rootView= (RelativeLayout) findViewById(R.id.id_rootview);
        containerLayout= (LinearLayout) findViewById(R.id.id_container_ll);

        sendGiftView.setOnClickListener(this);
        rootView.setOnClickListener(this);
        // containerLayout takes the listener so taps inside the panel are consumed there and do
        // not reach rootView, whose tap closes the screen.
        containerLayout.setOnClickListener(this);

        // Resets the quantity to 1 each time this screen is created, before the grid exists, so
        // the adapter's getSelectedNumber already reports 1 when it first binds.
        selectAmount("1");
        setupAmountList();
        sendGiftView.setOnClickListener(this);

        EventNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof GiftEvent) {
            this.finish();
        }
    }

    /**
     * Setup gift count list view
     */
    private void setupAmountList() {
        // Twelve cells fill three rows of four; the last is the localized custom label rather than
        // a number.
        String[] datas = new String[]{"1", "2", "5", "10", "20", "50","75","100","200","500","1000", getString(R.string.sp_custom)};
        amountAdapter = new NumberSelectAdapter(this, datas);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(amountAdapter);
        amountAdapter.setSelectListener(new NumberSelectAdapter.NumberSelectListener() {
            @Override
            public void onNumberClick(String number) {
                // The custom cell is recognized by comparing its text with the same string
                // resource.
                if (number.equals(getString(R.string.sp_custom))) {
                    ActivityNavigator.startActivity(GiftSelectNumberActivity.this, GiftNumberInputActivity.class);
                } else {
                    // Every other cell is one of the numeric presets, so parsing in selectAmount
                    // succeeds.
                    selectAmount(number);
                }
            }

            @Override
            public String getSelectedNumber() {
                // Returned as text so the adapter can compare it with the cell labels.
                return "" + GiftManager.getInstance().getQuantity();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_sendGift_tv) {
            GiftManager.getInstance().sendGift(this, this);
        } else if (id == R.id.id_rootview) {
            finish();
        }
    }

    /**
     * Stores the parsed count in GiftManager, shows the text as given, then recomputes the total
     * popularity.
     */
    private void selectAmount(String number) {
        GiftManager.getInstance().setQuantity(Integer.parseInt(number));
        selectNumView.setText(""+number);
        refreshPopularity();
    }

    /**
     * Refresh gift popularity display
     */
    private void refreshPopularity() {
        // Without a selected gift the popularity text is left unchanged.
        if(GiftManager.getInstance().getSelectedGift()==null){
            return;
        }
        int popularity= GiftManager.getInstance().getSelectedGift().getPopularity();
        // Total is popularity times quantity: a gift worth 5 with 20 chosen shows "+100".
        popularityView.setText("+" + popularity * GiftManager.getInstance().getQuantity());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the session gold is updated from the "coins" extra; no balance is shown here.
        if (requestCode == GiftListActivity.PAY_REQUEST_CODE && data != null) {
            int coins=data.getIntExtra("coins",0);
            UserSession.getInstance().setGold(coins);
        }
    }


}
