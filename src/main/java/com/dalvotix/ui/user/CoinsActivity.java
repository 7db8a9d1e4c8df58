/*
 * Shows the user's coin balance above a tab pager whose tabs depend on configuration. The static
 * block sets exchangeTabIndex and purchaseTabIndex from MainApplication.isExchangeHidden.
 * setupTabs builds the fragments in the same order as the titles set in onCreate: free coins, an
 * optional exchange tab, and then either an in-app purchase tab backed by BillingPresenter or a
 * PayPal tab. The billing presenter exists only when GMS is available and the PayPal switch is
 * off; onActivityResult forwards results to it, and onDestroy detaches and unbinds it.
 */
package com.dalvotix.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.MyPreference;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.PayPalBean;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.Callback;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.presenter.BillingPresenter;
import com.dalvotix.ui.presenter.LocationProviderBase;
import com.dalvotix.utils.DialogUtil;
import com.dalvotix.view.NavigationTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CoinsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab shown when the launching intent carries no "tab" extra; being static, it is shared by
     * every instance.
     */
    public static int defaultTab;
    private NavigationTabStrip tabStrip;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private TextView coinCountText;
    private View backButton;
    private View billButton;
    private View helpButton;
    private ExchangeFragment exchangeFragment;
    private int initialTab;
    /**
     * Public tab positions for selecting a tab; the value -1 marks the exchange tab as absent.
     */
    public static int exchangeTabIndex;
    public static int purchaseTabIndex;
    private BillingPresenter payPresenter;
    // Tab positions shift when the exchange tab is not shown
    static {
        // For example, with exchange shown the tabs are free 0, exchange 1 and purchase 2; with it
        // hidden they are free 0 and purchase 1.
        if (!MainApplication.isExchangeHidden) {
            exchangeTabIndex = 1;
            purchaseTabIndex = 2;
        } else {
            exchangeTabIndex = -1;
            purchaseTabIndex = 1;
        }
    }

    /**
     * Read once when the activity object is constructed, and consulted both when building tabs and
     * on each resume.
     */
    private PayPalBean payPalBean = MyPreference.INS.loadPayPalBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish skips all view setup for users who are not logged in.
        if (!UserSession.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        initialTab = getIntent().getIntExtra("tab", defaultTab);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        billButton = findViewById(R.id.bill);
        billButton.setOnClickListener(this);
        helpButton = findViewById(R.id.help);
        helpButton.setOnClickListener(this);
        coinCountText = (TextView) findViewById(R.id.coin_count);
        tabStrip = (NavigationTabStrip) findViewById(R.id.nts);
        if (!MainApplication.isExchangeHidden) {
            tabStrip.setTitles(new String[]{getString(R.string.sp_free_coins), getString(R.string.sp_exchange), getString(R.string.sp_purchase)});
        } else {
            tabStrip.setTitles(new String[]{getString(R.string.sp_free_coins), getString(R.string.sp_purchase)});
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        setupTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the PayPal switch on, the user is re-fetched behind a progress dialog. The success
        // and failure callbacks both close the dialog, but only success updates the displayed
        // count.
        if (payPalBean.isOpen()) {
            final Dialog dialog = DialogUtil.showDialog(this, getString(R.string.sp_requesting));
            UserSession.getInstance().fetchCurrentUser(new Callback<User>() {
                @Override
                public void accept(User user) {
                    DialogUtil.dismissDialog(dialog);
                    coinCountText.setText("" + UserSession.getInstance().getUser().getGold());
                }
            }, new Callback<User>() {
                @Override
                public void accept(User user) {
                    DialogUtil.dismissDialog(dialog);
                }
            });
        } else {
            // Otherwise the balance comes straight from the session's current user.
            coinCountText.setText("" + UserSession.getInstance().getUser().getGold());
        }

    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void setupTabs() {
        // Whether the presenter is created decides the last tab: purchase when GMS is present and
        // PayPal is off, PayPal otherwise.
        if (LocationProviderBase.isGmsAvailable() && !payPalBean.isOpen()) {
            payPresenter = new BillingPresenter(this);
        }
        fragments.add(new FreeCoinFragment());
        if (!MainApplication.isExchangeHidden) {
            exchangeFragment = new ExchangeFragment();
            fragments.add(exchangeFragment);
        }
        if (payPresenter != null) {
            PurchaseFragment purchaseFragment = new PurchaseFragment();
            purchaseFragment.setPresenter(payPresenter);
            fragments.add(purchaseFragment);
        } else {
            PayPalFragment noPurchaseFragment = new PayPalFragment();
            fragments.add(noPurchaseFragment);
        }
        // The adapter serves pages from the prebuilt list, so pages and titles line up only while
        // this order matches the titles set in onCreate.
        android.support.v4.app.FragmentPagerAdapter pagerAdapter = new android.support.v4.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // initialTab comes from the intent extra, or from defaultTab when there is none, and is
        // the starting position.
        tabStrip.setViewPager(viewPager, initialTab);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == billButton) {
            ActivityNavigator.startActivity(this, BillsActivity.class);
        } else if (v == helpButton) {
            ActivityNavigator.startActivity(this, HelpCoinsActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payPresenter != null) {
            // The view is detached before the billing service is unbound.
            payPresenter.setView((BillingPresenter.BillingView) null);
            payPresenter.unbindBillingService();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payPresenter != null) {
            // Results are forwarded only when in-app billing is in use.
            payPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets the displayed balance directly, without touching the session user.
     */
    public void setCoinCount(int coinCount) {
        coinCountText.setText("" + coinCount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gold;
    }
}
