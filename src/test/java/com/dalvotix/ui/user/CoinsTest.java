/*
 * Tests the coins screen and the server's payment endpoints for a signed-in user. The first test
 * drives the screen: it exchanges boom coins for coins, opens a payment page and reads the bills.
 * The other tests mostly call ApiService directly. One creates a pay order and feeds the store a
 * purchase for it that fails the signature check. Another sends purchases built by purchase(order)
 * to validatePayOrder, and the last checks the codes the boom coin calls return.
 * ShadowPlayServices.installed is a static flag, so the test that sets it resets it in finally,
 * keeping it from leaking into later tests.
 */
package com.dalvotix.ui.user;

import static com.dalvotix.AppHost.await;
import static com.dalvotix.AppHost.boot;
import static com.dalvotix.AppHost.launch;
import static com.dalvotix.AppHost.next;
import static com.dalvotix.AppHost.says;
import static com.dalvotix.AppHost.signIn;
import static com.dalvotix.AppHost.tap;
import static com.dalvotix.AppHost.tapInDialog;
import static com.dalvotix.AppHost.tapText;
import static com.dalvotix.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.dalvotix.AppHost;
import com.dalvotix.ShadowPlayServices;
import com.dalvotix.TestApp;
import com.dalvotix.bean.PayResult;
import com.dalvotix.network.ApiService;
import com.dalvotix.network.ServiceManager;
import com.dalvotix.view.EasyStatusView;
import com.karaoke.boomsing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import server.LocalServer;

/**
 * The coins screen: the exchange of boom coins, the PayPal page, the Play Store's billing (which
 * sells nothing here) and the bills, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CoinsTest {

    @Test
    public void boomCoinsAreExchangedForCoinsThePayPalPageNamesTheProductAndTheBillsShowTheExchange() throws Exception {
        boot();
        String user = signIn("8040000301", "coins-first");
        // 600 boom coins on the server, so after the 500-coin exchange 600 − 500 = 100 remain.
        LocalServer.chargeBoomCoins(user, 600);
        Activity main = launch();
        tap(main, R.id.tab_me);
        tap(main, R.id.id_coins_rl);
        Activity coins = next();
        // Read before any waiting: the coin count starts at "0" while the boom coin count is still
        // loading.
        assertEquals("0", text(coins, R.id.coin_count));
        await("the boom coins", () -> text(coins, R.id.boom_coins_count).equals("600"));
        tapText(coins, "500");
        // The confirmation text is sp_content_exchange filled with 300 and 500, the coins received
        // and the boom coins spent for this product.
        tapInDialog(coins.getString(R.string.sp_content_exchange, 300, 500), R.id.dialog_btn_positive);
        await("the exchange", () -> text(coins, R.id.coin_count).equals("300"));
        assertEquals("100", text(coins, R.id.boom_coins_count));
        tap(coins, R.id.fix_now);
        tapInDialog(coins.getString(R.string.sp_coins_well), R.id.dialog_btn_positive);

        ((ViewPager) coins.findViewById(R.id.view_pager)).setCurrentItem(2);
        tapText(coins, "$5");
        Intent page = shadowOf(coins).getNextStartedActivity();
        // The query carries product, price, a title with its space encoded as "+", and the user's
        // name and id, in that order.
        assertEquals(LocalServer.ADDRESS + "/files/paypal.html?product_id=coins_330&price=5000000&title=330+coins"
                + "&user_name=coins-first&user_id=" + user, page.getDataString());

        tap(coins, R.id.bill);
        Activity bills = next();
        // The bill appears once loaded; its "+300" and the "Exchange of 500 boom coins" text match
        // the exchange above.
        await("the bill", () -> says(bills.findViewById(R.id.bill_list), "+300"));
        assertTrue(says(bills.findViewById(R.id.bill_list), "Exchange of 500 boom coins"));
    }

    @Test
    public void aPurchaseThatFailsTheSignatureCheckGivesNoCoins() throws Exception {
        // The purchase page is driven here with ShadowPlayServices reporting the services as
        // installed.
        ShadowPlayServices.installed = true;
        try {
            unverifiedPurchase();
        } finally {
            ShadowPlayServices.installed = false;
        }
    }

    private static void unverifiedPurchase() throws Exception {
        boot();
        signIn("8040000302", "coins-play");
        Activity main = launch();
        tap(main, R.id.tab_me);
        tap(main, R.id.id_coins_rl);
        FragmentActivity coins = (FragmentActivity) next();
        ((ViewPager) coins.findViewById(R.id.view_pager)).setCurrentItem(2);
        Fragment purchase = null;
        // Keeps the last PurchaseFragment found. If there were none, purchase stays null and the
        // next line throws.
        for (Fragment fragment : coins.getSupportFragmentManager().getFragments()) {
            purchase = fragment instanceof PurchaseFragment ? fragment : purchase;
        }
        EasyStatusView status = purchase.getView().findViewById(R.id.easy_status_view);
        // The store in the test sells nothing, so the page first shows its error view; the test
        // waits for it before adding a purchase.
        await("the Play Store's answer: it sells nothing here", () -> status.getErrorView().isShown());
        // A real order from the server supplies the developer payload, so the purchase refers to
        // an order the server knows.
        String order = ServiceManager.INS.getMideNixService().createPayOrder("coins_60", "1000000", "USD")
                .blockingFirst().getData().getDeveloperPayload();
        // The signature given with the purchase is one the test expects to fail the check.
        AppHost.billing().addPurchase("coins_60", purchase(order), "bm90IHNpZ25lZA==");
        purchase.getView().findViewById(R.id.fix_now).performClick();
        // Pressing fix re-submits the purchase, and sp_fix_fail is the dialog the test expects
        // when it is refused.
        tapInDialog(coins.getString(R.string.sp_fix_fail), R.id.dialog_btn_positive);

        // No coins on the screen or on the server. The store still lists exactly one purchase, so
        // the refused purchase was left unconsumed.
        assertEquals("0", text(coins, R.id.coin_count));
        assertEquals(0, ServiceManager.INS.getMideNixService().getSelfUserInfo().blockingFirst().getData().getGold());
        assertEquals(1, AppHost.billing().getPurchases(3, coins.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    @Test
    public void theServerPaysAPurchaseOfItsOwnOrderOnce() throws Exception {
        boot();
        signIn("8040000304", "coins-order");
        ApiService api = ServiceManager.INS.getMideNixService();
        String order = api.createPayOrder("coins_60", "1000000", "USD").blockingFirst().getData().getDeveloperPayload();
        // One purchase of the server's own order and one whose payload names no order, sent
        // together as a JSON array.
        RequestBody purchases = RequestBody.create(MediaType.parse("application/json"),
                "[" + purchase(order) + ", " + purchase("not-an-order") + "]");
        PayResult paid = api.validatePayOrder(purchases).blockingFirst().getData();
        // Expected "60 0 1": 60 coins credited, status 0 for the real order and 1 for the unknown
        // one.
        assertEquals("60 0 1", paid.getCurrentGold() + " " + paid.getProducts().get(0).getStatus() + " " + paid.getProducts().get(1).getStatus());
        purchases = RequestBody.create(MediaType.parse("application/json"), "[" + purchase(order) + "]");
        // Sending the same order's purchase again leaves the gold at 60, so an order is paid only
        // once.
        assertEquals(60, api.validatePayOrder(purchases).blockingFirst().getData().getCurrentGold());
    }

    /**
     * The store's data of a purchase of 60 coins for the order.
     */
    private static String purchase(String order) {
        // The token is "token-" plus the order, so resending an order gives the same token; order
        // "abc" gives "token-abc" and developerPayload "abc".
        return "{\"productId\":\"coins_60\",\"purchaseState\":0,\"purchaseToken\":\"token-" + order
                + "\",\"developerPayload\":\"" + order + "\"}";
    }

    @Test
    public void boomCoinsAreExchangedOnlyFromAChargedWalletOfANumberThatHoldsEnough() throws Exception {
        boot();
        String user = signIn("8040000303", "coins-rules");
        ApiService api = ServiceManager.INS.getMideNixService();
        // Before any charge the products call answers 11001.
        assertEquals(11001, api.getBoomcoinProducts().blockingFirst().getCode());
        LocalServer.chargeBoomCoins(user, 99);
        // With 99 boom coins, exchanging boom_100 answers 11002, and the balance stays at 99.
        assertEquals(11002, api.exchangeBoomcoin("boom_100").blockingFirst().getCode());
        assertEquals(99, api.getBoomcoinProducts().blockingFirst().getData().getBoomCoins());
        // Switches the session to a third-party login; from then on both calls answer 10106.
        api.thirdPartyLogin("facebook", Collections.singletonMap("userAccessToken", "coins-facebook")).blockingFirst();
        assertEquals(10106, api.getBoomcoinProducts().blockingFirst().getCode());
        assertEquals(10106, api.exchangeBoomcoin("boom_100").blockingFirst().getCode());
    }
}
