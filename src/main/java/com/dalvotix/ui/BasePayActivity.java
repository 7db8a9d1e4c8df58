/*
 * Base screen for buying coins, shared by the payment-provider subclasses. onCreate exits at once
 * for logged-out users. Otherwise it reads two extras, binds the views and calls initViews.
 * Subclasses extend initViews, calling super first so the adapter exists, then load products into
 * setProducts. They report new balances through onBalanceUpdated, which updates the label, returns
 * the balance as the activity result and closes the screen once a requested target is met. Close
 * and background taps finish the screen, and the collect button opens the task screen. Every
 * finish plays a fade-out.
 */
package com.dalvotix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.base.BaseActivity;
import com.dalvotix.bean.Product;
import com.dalvotix.constants.LogEventConst;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.product.ListProductAdapter;
import com.dalvotix.ui.product.ProductAdapter;
import com.dalvotix.ui.user.TaskActivity;
import com.dalvotix.view.EasyStatusView;

import java.util.List;

public abstract class BasePayActivity extends BaseActivity implements View.OnClickListener, ProductAdapter.OnItemClickListener {
    private TextView balanceText;
    private View closeButton;
    private View backgroundView;
    private TextView titleText;
    private ImageView logoImage;
    private View collectButton;

    private int reachCoins;
    private boolean insufficient;
    private RecyclerView productList;
    protected EasyStatusView statusView;
    protected ProductAdapter productAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before the views are bound means initViews never runs for logged-out users, so
        // no subclass setup or product loading happens.
        if (!UserSession.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        // A reachCoins of 0, the default, disables the automatic close in onBalanceUpdated.
        reachCoins = getIntent().getIntExtra("reachCoins", 0);
        insufficient = getIntent().getBooleanExtra("insufficient", false);
        titleText = (TextView) findViewById(R.id.title);
        logoImage = (ImageView) findViewById(R.id.logo);
        productList = (RecyclerView) findViewById(R.id.product_list);
        statusView = (EasyStatusView) findViewById(R.id.easy_status_view);
        closeButton = findViewById(R.id.close);
        backgroundView = findViewById(R.id.background);
        balanceText = (TextView) findViewById(R.id.balance);
        collectButton = findViewById(R.id.collect);
        // Called last so every field above is already bound when subclasses run their overrides.
        initViews();
    }

    protected void initViews() {
        closeButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        productList.setLayoutManager(new LinearLayoutManager(this));
        productAdapter = new ListProductAdapter(this);
        productAdapter.setOnItemClickListener(this);
        productList.setAdapter(productAdapter);
        // The insufficient variant swaps in a different title and logo; otherwise the layout's
        // defaults stay.
        if (insufficient) {
            titleText.setText(R.string.sp_insufficient);
            logoImage.setImageResource(R.drawable.logo_coin_need);
        }
    }

    /**
     * Each call overwrites the result, so the caller receives the latest balance under "coins"
     * whenever the screen closes afterwards. For example, with reachCoins 100, a balance of 120
     * closes the screen, while 80 keeps it open.
     */
    protected void onBalanceUpdated(int currentGold) {
        balanceText.setText("" + currentGold);
        Intent data = new Intent();
        data.putExtra("coins", currentGold);
        setResult(RESULT_OK, data);
        if (reachCoins > 0 && currentGold >= reachCoins) {
            finish();
        }
    }

    // keeps at most three products: the first two and the last one
    protected void setProducts(List<Product> products) {
        // Repeatedly removing index 2 drops the middle items, so [a, b, c, d, e] becomes [a, b, d,
        // e] and then [a, b, e]. The caller's list is changed in place, so it must be modifiable.
        // Lists of three or fewer items pass through untouched.
        while (products.size() > 3) {
            products.remove(2);
        }
        productAdapter.setProducts(products);
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Both the close button and a tap on the background dismiss the screen.
        if (view == closeButton) {
            finish();
        } else if (view == backgroundView) {
            finish();
        } else if (view == collectButton) {
            AnalyticsTracker.logStringEvent("Mission_entrance_touch", LogEventConst.TaskEntry.entrance.tagName, LogEventConst.TaskEntry.Tag.Recharge_popup.tagName);
            ActivityNavigator.startActivity(this, TaskActivity.class);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every exit fades out, including the early exit for
        // logged-out users and the automatic close on reaching the target.
        overridePendingTransition(R.anim.null_anim, R.anim.fadeout);
    }
}
