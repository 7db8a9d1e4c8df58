/*
 * Shows at most one main-page pop-up ad per day, opens an ad's target, and turns server ad lists
 * into the stored ad set. showMainPageAd compares the current day-of-year number with the one
 * saved in MyPreference. It asks AdvertisementDao for an ad not yet shown and passes it to
 * PopWindowAdDialog, then marks the ad shown and records the day. Taps in the dialog go through
 * openAdvertisement, which uses the scheme tests below to choose between a web page and a scheme
 * link. cacheAdvertisements picks each ad's best-fitting image, stores the ads that pass the URL
 * checks and deletes the stored ads that don't.
 */
package com.dalvotix.ui.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.MyPreference;
import com.dalvotix.common.ActivityNavigator;
import com.dalvotix.common.AnalyticsTracker;
import com.dalvotix.common.CommonUtils;
import com.dalvotix.ormlite.dao.AdvertisementDao;
import com.dalvotix.ormlite.model.Advertisement;
import com.dalvotix.service.AdvertisementDownloadService;
import com.dalvotix.session.UserSession;
import com.dalvotix.songengine.utils.ScreenUtils;
import com.dalvotix.ui.user.WebPageActivity;
import com.dalvotix.utils.DensityUtils;
import com.dalvotix.utils.ScreenUtil;
import com.midenix.songengine.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvertisementPresenter {
    /**
     * Does nothing at all unless write-external-storage permission is granted. Logged-in users may
     * get any unshown "mainpage" ad, while guests get only ads that need no login. When there is
     * no ad, no dialog appears and the day is not recorded, so a later call on the same day can
     * still show one.
     */
    public void showMainPageAd(Context context, FragmentManager fragmentManager) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (today != MyPreference.INS.getPopWindowAdShowDay()) {
                Advertisement advertisement = null;
                if (UserSession.getInstance().isLoggedIn()) {
                    advertisement = AdvertisementDao.getInstance().queryForNotShown("mainpage");
                } else {
                    advertisement = AdvertisementDao.getInstance().queryForNotShownAndNoNeedLogin("mainpage");
                }
                if (advertisement != null) {
                    AnalyticsTracker.logEvent("pop_ads_page_open");
                    showPopWindowAd(context, fragmentManager, advertisement, today);
                }
            }
            // Starts the download service on every call that has the permission, even when the
            // pop-up was already shown today or no ad was found.
            context.startService(new Intent(context, AdvertisementDownloadService.class));
        }

    }

    /**
     * Marks the ad shown and saves it, so queryForNotShown skips it from now on. It also stores
     * today's day number, so showMainPageAd opens no second pop-up that day. The ad goes in the
     * arguments as a Serializable under "ads", and PopWindowAdDialog.onCreate reads it from there.
     */
    private void showPopWindowAd(Context context, FragmentManager fragmentManager,
                                        Advertisement advertisement, int today) {
        PopWindowAdDialog dialog = new PopWindowAdDialog();
        Bundle extras = new Bundle();
        extras.putSerializable("ads", advertisement);
        dialog.setArguments(extras);
        dialog.show(fragmentManager, "pop_window_ad");

        advertisement.setShown(true);
        AdvertisementDao.getInstance().update(advertisement);

        MyPreference.INS.setPopWindowAdShowDay(today);
    }

    public static void openAdvertisement(Context context, Advertisement advertisement) {
        if (isHttpUrl(advertisement.getTargetUri())
                && !advertisement.getTargetUri().startsWith("midenix://")) {
            Bundle extras = new Bundle();
            extras.putString("title", advertisement.getTitle());
            extras.putString("url", advertisement.getTargetUri());
            ActivityNavigator.startActivity(context, WebPageActivity.class, extras);
        } else if (isMidenixUrl(advertisement.getTargetUri())) {
            CommonUtils.openSchemeUrl(advertisement.getTargetUri(), context);
        }
    }

    /**
     * An in-app link, of the midenix scheme that SchemeRouter routes. find() is unanchored, so the
     * scheme can appear anywhere in the string. Null or empty input gives false.
     */
    public static boolean isMidenixUrl(String url) {
        if (!ValidationUtils.isNonEmptyString(url)) {
            return  false;
        }
        Pattern compile = Pattern.compile("(midenix):\\/\\/");
        Matcher matcher = compile.matcher(url);
        return (matcher.find());
    }

    public static boolean isHttpUrl(String url) {
        if (!ValidationUtils.isNonEmptyString(url)) {
            return  false;
        }
        Pattern compile = Pattern.compile("(http|ftp|https):\\/\\/");
        Matcher matcher = compile.matcher(url);
        return (matcher.find());
    }

    /**
     * True when either isHttpUrl or isMidenixUrl would be true. cacheAdvertisements uses it to
     * accept an ad's target.
     */
    public static boolean isHttpOrMidenixUrl(String url) {
        if (!ValidationUtils.isNonEmptyString(url)) {
            return  false;
        }
        Pattern compile = Pattern.compile("(http|ftp|https|midenix):\\/\\/");
        Matcher matcher = compile.matcher(url);
        return (matcher.find());
    }

    /**
     * A full-screen, frameless dialog that shows the ad image from its local file. A tap on the
     * image dismisses the dialog and opens the ad. A tap on the close view or the background only
     * dismisses it. The "ads" argument must be set before the dialog is created.
     */
    public static class PopWindowAdDialog extends DialogFragment implements View.OnClickListener {
        private Advertisement advertisement;

        private View closeView;
        private View backgroundView;
        private ImageView imageView;
        /**
         * Screen size taken in onCreate and used only in the analytics size string.
         */
        private int screenWidth;
        private int screenHeight;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);
            advertisement = (Advertisement) this.getArguments().getSerializable("ads");
            screenWidth = ScreenUtils.getScreenWidth(getActivity());
            screenHeight = ScreenUtils.getScreenHeight(getActivity());
        }

        @Override
        public void onStart() {
            super.onStart();
            int width = ScreenUtils.getScreenWidth(getActivity());
            int height = ScreenUtils.getScreenHeight(getActivity());
            Window window = this.getDialog().getWindow();
            window.setLayout(width, height);
            // 0xFFFFFF as an ARGB int has an alpha of zero, so the window background is fully
            // transparent.
            window.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
            window.setGravity(Gravity.CENTER);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_pop_win_ad, container, false);

            backgroundView = view.findViewById(R.id.background);
            backgroundView.setOnClickListener(this);

            imageView = view.findViewById(R.id.image);
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            // In that case the ImageView shows nothing, but it still accepts taps.
            Bitmap bitmap = BitmapFactory.decodeFile(advertisement.getImgPath());
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(this);

            closeView = view.findViewById(R.id.close);
            closeView.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // Logged before the tapped view is checked, so close and background taps also send
            // "ad_show". For example, a 600x800 image on a 1080x1920 screen gives
            // "600_800_1080_1920".
            bundle.putString("size", imageView.getWidth() + "_" + imageView.getHeight()
                    + "_" + screenWidth + "_" + screenHeight);
            AnalyticsTracker.logEvent("ad_show", bundle);
            if (view == imageView) {
                this.dismiss();
                openAdvertisement(getContext(), advertisement);
                AnalyticsTracker.logEvent("pop_ads_touch");
            } else if (view == closeView) {
                this.dismiss();
            } else if (view == backgroundView) {
                this.dismiss();
            }
        }
    }

    /**
     * Stores only ads with an http image and an http or midenix target, then deletes every stored
     * ad not in this batch. A null or empty list deletes them all.
     */
    public static void cacheAdvertisements(List<Advertisement> advertisementList) {
        if (ValidationUtils.isNonEmptyCollection(advertisementList)) {
            // The image area is the screen minus 60dp across and 290dp down, and ratio is height
            // over width. Example: on a 1080x1920 screen at density 3, width is 1080-180=900 and
            // maxHeight is 1920-870=1050, so ratio is about 1.167.
            int width = ScreenUtil.getScreenWidth(MainApplication.getInstance()) - DensityUtils.dpToPx(MainApplication.getInstance(), 60.0F);
            int maxHeight = ScreenUtil.getScreenHeight(MainApplication.getInstance()) - DensityUtils.dpToPx(MainApplication.getInstance(), 290.0F);
            float ratio = maxHeight * 1.0f / width;
            Set<String> ids = new HashSet<>();
            for(Advertisement advertisement: advertisementList) {
                try {
                    HashMap<String, String> imgMap = advertisement.getSpecImages();
                    if (imgMap != null) {
                        float minAbs = Float.MAX_VALUE;
                        String url = null;
                        for(String key: imgMap.keySet()) {
                            // Keys are read as "WIDTHxHEIGHT", and the key whose height/width is
                            // closest to ratio wins. With ratio 1.167, "600x700" (1.167) beats
                            // "600x900" (1.5). A zero width gives an infinite ratio and "0x0"
                            // gives NaN, and neither ever beats minAbs. When two keys tie, the one
                            // HashMap iterates first wins.
                            String[] wh = key.split("x");
                            float currRatio = Float.valueOf(wh[1]).floatValue() / Float.valueOf(wh[0]).floatValue();
                            float diff = Math.abs(ratio - currRatio);
                            if (diff < minAbs) {
                                minAbs = diff;
                                url = imgMap.get(key);
                            }
                        }
                        // The stored imgUrl is replaced only when the chosen image is http.
                        // Otherwise the ad keeps the image URL the server sent.
                        if (isHttpUrl(url)) {
                            advertisement.setImgUrl(url);
                        }
                    }
                } catch (Exception e) {e.printStackTrace();}

                if(isHttpUrl(advertisement.getImgUrl()) &&
                        isHttpOrMidenixUrl(advertisement.getTargetUri())) {
                    // Both times are multiplied by 1000 on the passed objects themselves, so
                    // passing the same objects in twice would scale them twice.
                    advertisement.setStartTime(advertisement.getStartTime() * 1000L);
                    advertisement.setEndTime(advertisement.getEndTime() * 1000L);
                    AdvertisementDao.getInstance().createIfNotExist(advertisement);
                    // Only accepted ads are added to ids, so a stored ad that this batch rejects
                    // is removed in the sweep below.
                    ids.add(advertisement.getId());
                }
            }
            // Every stored ad whose id is not in ids is collected and deleted in one call. Ads
            // written above stay.
            List<Advertisement> advertisements = AdvertisementDao.getInstance().queryForAll();
            List<Advertisement> todelete = new ArrayList<>();
            for(Advertisement ad: advertisements) {
                if (ids.contains(ad.getId())) {
                    continue;
                }
                todelete.add(ad);
            }

            if (ValidationUtils.isNonEmptyCollection(todelete)) {
                AdvertisementDao.getInstance().delete(todelete);
            }
        } else {
            AdvertisementDao.getInstance().delete(AdvertisementDao.getInstance().queryForAll());
        }

    }
}
