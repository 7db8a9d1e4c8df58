/*
 * Hosts a WorkSheetFragment for the sheet id given in the "workSheetId" extra. It shows a gift
 * animation for gift events labelled with this activity's local class name, and passes activity
 * results on to the social callback manager. When opened with redirectFrom "push", a counted play
 * logs an activation event while the "user_active_1st" flag is enabled, and onDestroy sets that
 * flag to false. The gift observer is added to EventNotifier in onCreate and removed in onDestroy.
 */
package com.dalvotix.ui.community;

import android.content.Intent;
import android.os.Bundle;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.SocialCallbackHolder;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.common.recommend.FlagStore;
import com.dalvotix.ui.common.WorkActionHelper;
import com.dalvotix.view.CustomActionBar;
import com.dalvotix.view.gift.GiftShowView;

import java.util.Observable;
import java.util.Observer;

public class WorkSheetActivity extends BaseActivity {

    private CustomActionBar actionBar;
    private WorkSheetFragment sheetFragment;
    private String workSheetId;

    private Observer observer;

    /**
     * Null when the intent has no extras or no "redirectFrom"; both checks below treat null as not
     * from push.
     */
    public String redirectFrom;

    private GiftShowView giftShowView;

    @Override
    protected int getLayoutId() {
        return R.layout.work_sheet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = (CustomActionBar)findViewById(R.id.id_actionBar);
        giftShowView = (GiftShowView) findViewById(R.id.id_giftShow);
        if (getIntent().getExtras() != null) {
            workSheetId = getIntent().getExtras().getString("workSheetId");
            redirectFrom = getIntent().getExtras().getString("redirectFrom");
        }
        actionBar.setActionbarClickedListener(new CustomActionBar.OnActionbarClickedListener() {
            @Override
            public void onActionbarClicked() {
                finish();
            }
        });

        sheetFragment = new WorkSheetFragment();
        Bundle data = new Bundle();
        data.putString("sheetId", workSheetId);
        data.putString("redirectFrom", "push");
        sheetFragment.setArguments(data);
        // The fragment is placed into the container, replacing whatever was there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, sheetFragment).commit();

        observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg instanceof GiftEvent) {
                    GiftEvent event = (GiftEvent) arg;
                    // Only gift events labelled with this activity's local class name are shown,
                    // so events labelled for other screens are ignored.
                    if (event.getLabel().equals(getLocalClassName())) {
                        giftShowView.show(event.getGift());
                    }
                }
            }
        };
        EventNotifier.getInstance().addObserver(observer);

        // The play listener is attached only if the fragment's helper already exists at this
        // point. Otherwise a counted play logs nothing here.
        if (sheetFragment.getActionHelper() != null) sheetFragment.getActionHelper().setPlayListener(new WorkActionHelper.PlayListener() {
            @Override
            public void onPlayCounted() {
                // Logs for each counted play, but only on a push-opened screen while the flag is
                // enabled.
                if (redirectFrom != null && redirectFrom.equals("push") && FlagStore.getInstance().isFlagEnabled("user_active_1st")) {
                    AnalyticsTracker.logEvent("works_play_activate");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (redirectFrom != null && redirectFrom.equals("push")) {
            // Closing a push-opened screen sets the flag to false.
            FlagStore.getInstance().setFlag("user_active_1st", false);
        }
        if (observer != null) {
            EventNotifier.getInstance().deleteObserver(observer);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only when a callback manager is held.
        if (SocialCallbackHolder.getInstance().getCallbackManager() != null) {
            SocialCallbackHolder.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }
}
