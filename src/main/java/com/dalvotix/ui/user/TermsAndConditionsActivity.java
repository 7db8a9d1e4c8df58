/*
 * Terms screen on TopBarActivity: it sets the title and routes the terms and privacy rows to
 * WebPageActivity, giving each a title and a url. Every click first goes to the parent's onClick.
 */
package com.dalvotix.ui.user;

import android.os.Bundle;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.constants.UrlConst;

public class TermsAndConditionsActivity extends TopBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topBar.setTitleText(getString(R.string.sp_terms_and_conditions));

        findViewById(R.id.id_terms).setOnClickListener(this);
        findViewById(R.id.id_privacy).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terms_and_conditioins;
    }

    @Override
    public void onClick(View v) {
        // The parent sees every click first, so its own views still work; the branches below
        // handle only the two row ids.
        super.onClick(v);
        if (v.getId() == R.id.id_terms) {
            Bundle term = new Bundle();
            term.putString("title", getString(R.string.sp_terms_of_service));
            term.putString("url", UrlConst.termsOfServiceUrl);
            ActivityNavigator.startActivity(this, WebPageActivity.class, term);

        } else if (v.getId() == R.id.id_privacy) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.sp_privacy_policy));
            bundle.putString("url", UrlConst.privacyPolicyUrl);
            ActivityNavigator.startActivity(this, WebPageActivity.class, bundle);
        }

    }
}
