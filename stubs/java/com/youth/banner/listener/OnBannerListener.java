package com.youth.banner.listener;

/** Stand-in for the youth Banner's click listener (banner 1.4 is not served). */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
