/*
 * Shows the coin purchase help layout in a TopBarActivity and sets the top bar title once
 * super.onCreate has run.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;

import com.karaoke.boomsing.R;

public class HelpCoinsActivity extends TopBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_coins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topBar.setTitleText(getString(R.string.coins_purchase_help));
    }

}
