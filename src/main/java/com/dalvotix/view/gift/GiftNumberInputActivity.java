/*
 * Hosts GiftNumberInputDialog for typing a custom gift quantity and stays open until a GiftEvent
 * arrives on the EventNotifier, which finishes it. A payment result sent back with
 * GiftListActivity.PAY_REQUEST_CODE replaces the session gold with its "coins" extra.
 */
package com.dalvotix.view.gift;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.session.UserSession;

import java.util.Observable;
import java.util.Observer;

public class GiftNumberInputActivity extends BaseActivity implements View.OnClickListener, Observer {

    @Override
    public int getLayoutId() {
        return R.layout.gift_number_input_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GiftNumberInputDialog giftNumberInputDialog = new GiftNumberInputDialog();
        giftNumberInputDialog.show(getSupportFragmentManager(), "giftNumberInputDialog");
        // Paired with deleteObserver in onDestroy so the notifier drops this activity.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the session gold changes here; this screen has no balance view to refresh.
        if (requestCode == GiftListActivity.PAY_REQUEST_CODE && data != null) {
            int coins=data.getIntExtra("coins",0);
            UserSession.getInstance().setGold(coins);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
