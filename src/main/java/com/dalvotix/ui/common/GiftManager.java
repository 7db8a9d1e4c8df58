/*
 * Keeps the state of one gift-sending session in a process-wide singleton and drives it from
 * opening the gift list to the server call. openGiftList records the recipient, referrer and
 * source, then opens GiftListActivity. loadGifts fetches the catalogue once and caches it. The UI
 * then sets the selected gift and quantity, and sendGift either opens a payment screen when gold
 * is short or sends the gift. A successful send posts a GiftEvent, lowers the cached gold, logs
 * analytics by source and clears the selection; a failed one offers a retry dialog that calls
 * sendGift again.
 */
package com.dalvotix.ui.common;

import android.content.Context;
import android.os.Bundle;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.bean.Gift;
import com.dalvotix.bean.GiftData;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.event.EventNotifier;
import com.dalvotix.common.event.payload.GiftEvent;
import com.dalvotix.network.ErrorConsumer;
import com.dalvotix.network.ServerResponse;
import com.dalvotix.network.ServerResponseConsumer;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.widget.CommonDialog;
import com.dalvotix.ui.GooglePayActivity;
import com.dalvotix.ui.PayPalActivity;
import com.dalvotix.view.gift.GiftBarData;
import com.dalvotix.view.gift.GiftListActivity;

import java.util.List;

public class GiftManager {
    /**
     * Created lazily under the class lock by getInstance, so every screen shares the fields below.
     */
    private static GiftManager instance;
    private String targetUserId;
    /**
     * Filled only by a successful, non-empty response and never cleared here, so later loadGifts
     * calls reuse it.
     */
    private List<Gift> gifts;
    private Gift selectedGift;
    private int quantity;
    public static int defaultQuantity = 1;
    private String referrer;
    private String source;
    /**
     * True while a send request is in flight. A second sendGift call during that time returns
     * without doing anything.
     */
    private boolean sending = false;

    public synchronized static GiftManager getInstance() {
        if(instance == null) {
            instance = new GiftManager();
        }

        return instance;
    }

    /**
     * source must be non-null because it is compared with equals. A value outside the listed ones
     * still opens the list but logs no touch event. reset later clears referrer and source but
     * keeps targetUserId.
     */
    public void openGiftList(String targetUserId, Context context, String referrer, String source) {
        this.source = source;
        this.targetUserId = targetUserId;
        ActivityNavigator.startActivity(context, GiftListActivity.class);
        this.referrer = referrer;
        if (source.equals("giftRanking")) {
            AnalyticsTracker.logEvent("ranking_send_gifts_touch");
        } else if (source.equals("picks")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "picks");
            AnalyticsTracker.logEvent("community_send_gifts_touch", bundle);
        } else if (source.equals("recent")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "recent");
            AnalyticsTracker.logEvent("community_send_gifts_touch", bundle);
        } else if (source.equals("following")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "following");
            AnalyticsTracker.logEvent("community_send_gifts_touch", bundle);
        } else if (source.equals("worksheet")) {
            AnalyticsTracker.logEvent("worksheet_send_gifts_touch");
        } else if (source.equals("activity")) {
            AnalyticsTracker.logEvent("mine_send_gifts_touch");
        } else if (source.equals("workDetail")) {
            AnalyticsTracker.logEvent("content_send_gifts_touch");
        }

    }

    public void loadGifts(GiftListener listener) {
        // A cached list is handed back at once on the caller's thread. Otherwise the request runs
        // on the io scheduler and the listener is called on the main thread.
        if(gifts != null && gifts.size() > 0) {
            if(listener != null)
                listener.onGiftsLoaded(gifts);
            return;
        }

        ServiceManager.INS.getMideNixService().getGiftLists().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<GiftData>() {
            @Override
            public void onResponse(ServerResponse<GiftData> response) throws Exception {
                // Code 0 with an empty gift list counts as an error and is not cached, so the next
                // call asks the server again.
                if(response.getCode() == 0) {
                    if(response.getData().getGifts().size() > 0) {
                        gifts = response.getData().getGifts();
                        if(listener != null)
                            listener.onGiftsLoaded(gifts);
                    } else {
                        if(listener != null)
                            listener.onError();
                    }

                } else {
                    if(listener != null)
                        listener.onError();
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable throwable) throws Exception {
                if(listener != null)
                    listener.onError();
            }
        });
    }

    /**
     * Returns silently in several cases: no logged-in user, no selection, a quantity that is not
     * positive, no recipient, or a send already running. The activity supplies the fragment
     * manager for the retry dialog and the result target for the payment screen.
     */
    public void sendGift(final Context context, final android.support.v7.app.AppCompatActivity activity) {
        User user = UserSession.getInstance().getUser();
        if(user == null) {
            return;
        }

        if(selectedGift == null) {
            return;
        }

        if(quantity <= 0) {
            return;
        }

        // Example: worth 50 and quantity 3 cost 150. With 100 gold, the payment screen opens with
        // reachCoins 150 and nothing is sent. It is PayPalActivity when the stored PayPal setting
        // is open, and GooglePayActivity otherwise. This check runs before the recipient check.
        if(user.getGold() < selectedGift.getWorth() * quantity) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("insufficient", true);
            bundle.putInt("reachCoins", selectedGift.getWorth() * quantity);
            ActivityNavigator.startActivityForResult(activity, MyPreference.INS.loadPayPalBean().isOpen() ? PayPalActivity.class : GooglePayActivity.class, GiftListActivity.PAY_REQUEST_CODE, bundle);
            return;
        }

        if(selectedGift == null) {
            return;
        }
        if(targetUserId == null) {
            return;
        }

        if(quantity <= 0) {
            return;
        }


        if(sending) {
            return;
        }
        sending = true;
        ServiceManager.INS.getMideNixService().sendGiftToWork(targetUserId, selectedGift.getId(), quantity).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ServerResponseConsumer<Object>() {
            @Override
            public void onResponse(ServerResponse<Object> response) throws Exception {
                sending = false;
                // A non-zero code only clears the busy flag: no event, deduction, reset or dialog,
                // so the selection stays for another attempt.
                if(response.getCode() == 0) {
                    // buildAnimation has to run here, before reset clears selectedGift and
                    // quantity.
                    EventNotifier.getInstance().post(new GiftEvent(targetUserId, buildAnimation(), referrer));
                    User user = UserSession.getInstance().getUser();
                    if(user != null) {
                        // Deduct the gift cost locally, never going below zero
                        int left = user.getGold() - selectedGift.getWorth() * quantity;
                        // Example: 100 gold minus a cost of 150 gives -50, so 0 is stored; a cost
                        // of 30 leaves 70. Only the local user object changes.
                        if(left <= 0) {
                            user.setGold(0);
                        } else {
                            user.setGold(left);
                        }
                    }

                    trackSendSuccess();
                    // After reset, quantity is 0, so sendGift does nothing until a new gift and
                    // quantity are set.
                    reset();
                }
            }
        }, new ErrorConsumer() {
            @Override
            public void handleError(Throwable throwable) throws Exception {
                sending = false;
                final CommonDialog dialog = new CommonDialog();
                Bundle bundle = new Bundle();
                bundle.putString("song_dialog_content", context.getString(R.string.sp_send_gift_error));
                bundle.putString("song_dialog_positce_btn", context.getString(R.string.sp_delete_dialog_confirm));
                bundle.putString("song_dialog_negotive_btn", context.getString(R.string.sp_delete_dialog_cancel));
                dialog.setArguments(bundle);
                dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onPositive() {
                        dialog.dismissAllowingStateLoss();
                        // The retry uses the fields as they are now. Failure does not call reset,
                        // so the same gift, quantity and recipient go out again.
                        sendGift(context, activity);
                    }

                    @Override
                    public void onNegative() {
                        dialog.dismissAllowingStateLoss();
                    }
                });
                dialog.show(activity.getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Copies the animation, name, icon and worth from selectedGift, and the avatar, nickname and
     * id from the session user. Both must be non-null when it is called.
     */
    private GiftBarData buildAnimation() {
        GiftBarData data = new GiftBarData();
        data.setAnimationType(selectedGift.getAnimation().getType());
        data.setAnimationUrl(selectedGift.getAnimation().getGiftUrl());
        data.setGiftName(selectedGift.getName());
        data.setSenderAvatar(UserSession.getInstance().getUser().getAvatar());
        data.setSenderNickName(UserSession.getInstance().getUser().getNickName());
        data.setSenderId(UserSession.getInstance().getUser().getId());
        data.setQuantity(quantity);
        data.setIconUrl(selectedGift.getIcon().getBig());
        data.setWorth(selectedGift.getWorth());
        return data;
    }



    public void setSelectedGift(Gift selectedGift) {
        this.selectedGift = selectedGift;
    }

    public Gift getSelectedGift() {
        return selectedGift;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Sets referrer and source to empty strings rather than null, so source.equals in
     * trackSendSuccess works on a later send. Keeps targetUserId and the gift cache.
     */
    public void reset() {
        selectedGift = null;
        quantity = 0;
        referrer  = "";
        source = "";
    }

    /**
     * Always logs the general success event, then at most one source-specific event matching the
     * names in openGiftList. It must run before reset empties source.
     */
    private void trackSendSuccess() {
        AnalyticsTracker.logEvent("send_gifts_success");
        if (source.equals("giftRanking")) {
            AnalyticsTracker.logEvent("ranking_send_gifts_success");
        } else if (source.equals("picks")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "picks");
            AnalyticsTracker.logEvent("community_send_gifts_success", bundle);
        } else if (source.equals("recent")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "recent");
            AnalyticsTracker.logEvent("community_send_gifts_success", bundle);
        } else if (source.equals("following")) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "following");
            AnalyticsTracker.logEvent("community_send_gifts_success", bundle);
        } else if (source.equals("worksheet")) {
            AnalyticsTracker.logEvent("worksheet_send_gifts_success");
        } else if (source.equals("activity")) {
            AnalyticsTracker.logEvent("mine_send_gifts_success");
        } else if (source.equals("workDetail")) {
            AnalyticsTracker.logEvent("content_send_gifts_success");
        }

    }

    /**
     * Receives either the cached or freshly loaded list, or onError when the request fails,
     * returns a non-zero code or returns an empty list.
     */
    public interface GiftListener {
        void onGiftsLoaded(List<Gift> gifts);
        void onError();
    }
}
