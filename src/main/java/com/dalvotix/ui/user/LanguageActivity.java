/*
 * Lets the user pick the app language from two options and then leaves for the main screen. Each
 * choice goes through switchLanguage, which rewrites the current Resources configuration and
 * stores the code in MyPreference. The skip button applies "en" just like the English option. Back
 * only closes the page.
 */
package com.dalvotix.ui.user;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.karaoke.boomsing.R;
import com.dalvotix.MyPreference;
import com.dalvotix.im.TimUserProfileCache;
import com.dalvotix.ui.common.BaseActivity;

import java.util.Locale;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

  private View backView;
  private View skipView;
  private View enView;
  private View hiView;

  @Override protected int getLayoutId() {
    return R.layout.activity_language;
  }

  @Override protected boolean isFullScreen() {
    return true;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    backView = findViewById(R.id.back);
    skipView = findViewById(R.id.skip);
    enView = findViewById(R.id.en);
    hiView = findViewById(R.id.hi);
    backView.setOnClickListener(this);
    skipView.setOnClickListener(this);
    enView.setOnClickListener(this);
    hiView.setOnClickListener(this);
    // Skip stays hidden unless the launching intent sets showSkip to true; an intent without the
    // extra gets GONE.
    boolean showSkip = getIntent().getBooleanExtra("showSkip", false);
    skipView.setVisibility(showSkip ? View.VISIBLE : View.GONE);
  }

  @Override public void onClick(View v) {
    if (v == backView) {
      finish();
    } else if (v == skipView) {
      switchLanguage("en");
      leaveToMain(this);
    } else if (v == enView) {
      switchLanguage("en");
      leaveToMain(this);
      // Only the English choice also empties the profile cache, and it does so after leaveToMain
      // has already been called.
      clearProfileCache();
    } else if (v == hiView) {
      switchLanguage("hi");
      leaveToMain(this);
    }
  }

  private void clearProfileCache() {
    TimUserProfileCache.INS.clear();
  }

  /**
   * Updates the live resources and then persists the code, for every option including skip.
   */
  private void switchLanguage(String language) {
    setAppLocale(this, language);
    MyPreference.INS.setSelfLanguage(language);
  }

  /**
   * Mutates the Configuration returned by the context's resources and pushes it back with the same
   * display metrics; the country string "in" is fixed, so only the language part varies between
   * calls.
   */
  public static void setAppLocale(Context context, String language) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    configuration.locale = new Locale(language, "in");
    resources.updateConfiguration(configuration, displayMetrics);
  }
}
