/*
 * Hosts another user's home page. A non-empty "userId" extra is required, and the whole extras
 * bundle is passed to an OtherUserHomeFragment placed in the container. Gift events from the
 * shared EventNotifier are played in GiftShowView; the observer is registered in onCreate and
 * removed in onDestroy.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.view.gift.GiftShowView;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.Observable;
import java.util.Observer;

public class OtherUserHomeActivity extends BaseActivity implements View.OnClickListener{

    private GiftShowView giftShowView;
    private Observer giftObserver;

    @Override
    protected int getLayoutId() {
        return R.layout.other_user_home_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is set up and giftObserver stays null, which onDestroy allows
        // for.
        if(bundle == null){
            return;
        }
        String userId = bundle.getString("userId");
        // A missing or empty userId closes the screen before any observer is registered.
        if (!ValidationUtils.isNonEmptyString(userId)) {
            finish();
            return;
        }

        //用户信息界面
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the fragment manager restores the fragment
            // itself, and adding it again would stack a second copy.
            OtherUserHomeFragment fragment = new OtherUserHomeFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.id_container, fragment).commitAllowingStateLoss();
        }

        giftShowView = (GiftShowView) findViewById(R.id.id_giftShow);
        giftObserver = new Observer() {
            @Override
            public void update(Observable o, Object obj) {
                if (obj instanceof GiftEvent) {
                    GiftEvent event = (GiftEvent) obj;
                    // Only events labelled with this activity's local class name are shown; events
                    // labelled for other screens are ignored.
                    if(!event.getLabel().equals(getLocalClassName())){
                        return;
                    }
                    giftShowView.show(event.getGift());
                }
            }
        };
        EventNotifier.getInstance().addObserver(giftObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also null after the finish path for an empty userId.
        if (giftObserver != null) {
            EventNotifier.getInstance().deleteObserver(giftObserver);
        }
    }

    @Override
    public void onClick(View v) {
    }

}
