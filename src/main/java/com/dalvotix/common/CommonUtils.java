/*
 * Static helpers shared across screens. They cover image URL resizing, launch counting and
 * one-time analytics kept in the "analytics" preferences, navigation shortcuts, work caching,
 * compact number formatting, web URL and user-agent building, image loading, hashtag linking and
 * error text. Most helpers stand alone. trackOnce relies on recordAppStart having updated the
 * start counter and on markAndCheckFlag to log each event only once.
 */
package com.dalvotix.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.karaoke.boomsing.R;
import com.dalvotix.MainApplication;
import com.dalvotix.bean.CollabsData;
import com.dalvotix.bean.MyWork;
import com.dalvotix.bean.Nationalitie;
import com.dalvotix.bean.Song;
import com.dalvotix.bean.Work;
import com.dalvotix.ormlite.model.User;
import com.dalvotix.session.CollabWorkCache;
import com.dalvotix.session.MyWorkCache;
import com.dalvotix.session.UserSession;
import com.dalvotix.ui.song.SongDetailActivity;
import com.dalvotix.utils.MiscUtils;
import com.midenix.songengine.utils.LogUtils;
import com.midenix.songengine.utils.ValidationUtils;

import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Only URLs containing "images-origin" with a positive size are rewritten. The size is rounded
     * up to the next fixed step (106, 115, 135, 140, 155, 180, 200, 210, 300) and the marker
     * becomes "images/NxN". For example, size 120 gives "images/135x135", and size 400 is above
     * every step, so it stays as "images/400x400". url must not be null.
     */
    public static String resizeImageUrl(String url, int size) {
        if (url.indexOf("images-origin") > -1 && size > 0) {
            int newSize = size;

            if (size <= 106) {
                newSize = 106;
            } else if (size <= 115) {
                newSize = 115;
            } else if (size <= 135) {
                newSize = 135;
            } else if (size <= 140) {
                newSize = 140;
            } else if (size <= 155) {
                newSize = 155;
            } else if (size <= 180) {
                newSize = 180;
            } else if (size <= 200) {
                newSize = 200;
            } else if (size <= 210) {
                newSize = 210;
            } else if (size <= 300) {
                newSize = 300;
            }

            return url.replace("images-origin", "images/" + newSize + "x" + newSize);
        }

        return url;
    }

    /**
     * Increments the "startNumber" counter. commit writes synchronously, so a later isFirstLaunch
     * in the same run sees the new value.
     */
    public static void recordAppStart(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        int number = sharedPreferences.getInt("startNumber", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("startNumber", number + 1);
        editor.commit();
    }

    /**
     * True while the counter is 0 or 1. After recordAppStart has run once, the first session still
     * counts as a first launch; from the second start on, this returns false.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        int number = sharedPreferences.getInt("startNumber", 0);
        LogUtils.debug("analytics1", "number:" + number);
        return number <= 1;
    }

    /**
     * Returns the flag's previous value and sets it to true, so the first call for a key returns
     * false and every later call returns true.
     */
    public static boolean markAndCheckFlag(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        boolean flag = sharedPreferences.getBoolean(key, false);
        LogUtils.debug("analytics1", key + " : " + flag);
        if (!flag) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, true);
            editor.commit();
        }
        return flag;
    }

    // launch check
    public static void trackOnce(Context context, String event) {
        // 检测是启动
        if (isFirstLaunch(context)) {
            // 检测是否已经log过event
            if (!markAndCheckFlag(context, event)) {
                // Reached only during a first launch and only the first time this event name is
                // checked, so each event is logged at most once while the preferences are kept.
                LogUtils.debug("analytics1", event);
                AnalyticsTracker.logEvent(event);

            }
        }
    }

    public static void openSchemeUrl(String url, Context context) {
        CommonUtils.openSchemeUrl(url, context, "");
    }

    /**
     * Routes the url through SchemeRouter; nothing is sent to AnalyticsTracker here.
     */
    public static void openSchemeUrl(String url, Context context, String fromPage) {
        MiscUtils.parseQueryParams(url);
        SchemeRouter.route(context, url, fromPage);
    }

    public static void openUserHome(Activity activity, User user) {
        Bundle params = new Bundle();
        params.putString("userId", user.getId());
        ActivityNavigator.openUserHome(activity, params);
    }

    /**
     * Compares the measured pixel width of the whole text, taken as a single line, with width;
     * wrapping and padding are ignored.
     */
    public static boolean isTextTooLong(TextView textView, int width) {
        TextPaint paint = textView.getPaint();
        String str = textView.getText().toString();
        float textWidth = paint.measureText(str);
        return textWidth > width;
    }

    public static void openSongDetail(Activity activity, Song song) {
        Bundle params = new Bundle();
        params.putSerializable("song", song);
        ActivityNavigator.startActivity(activity, SongDetailActivity.class, params);
    }

    /**
     * A null work is ignored. Chorus type 1 goes to CollabWorkCache with the chorus count and
     * author, which requires getChorusStartInfo() to be non-null. Any other type goes to
     * MyWorkCache with the listen count and privacy setting.
     */
    public static void cacheWork(Work work) {
        if (work != null) {
            if (work.getChorusType() == 1) {

                CollabsData.CollabWork collabWork = new CollabsData.CollabWork();
                collabWork.setChorusCount(work.getChorusStartInfo().getChorusCount());
                collabWork.setMusicName(work.getMusicName());
                collabWork.setCover(work.getCover());
                collabWork.setChorusType(work.getChorusType());
                collabWork.setAuthor(work.getAuthor());
                collabWork.setWorkId(work.getWorkId());
                collabWork.setMusicId(work.getMusicId());
                CollabWorkCache.getInstance().insertWork(collabWork);
            } else {
                MyWork myWork = new MyWork();
                myWork.setListenNum(work.getListenNum());
                myWork.setMusicName(work.getMusicName());
                myWork.setCover(work.getCover());
                myWork.setWorkId(work.getWorkId());
                myWork.setIsPrivate(work.isIsPrivate());
                myWork.setChorusType(work.getChorusType());
                myWork.setIsPrivate(work.isIsPrivate());
                MyWorkCache.getInstance().insertWork(myWork);
            }
        }
    }

    /**
     * Negative numbers give "". The digit count picks the unit, and RoundingMode.DOWN truncates
     * the value to one decimal. For example, 12345 gives "12.3K", 1234567 gives "1.2M", and 9999
     * stays "9999". The largest int, 2147483647, gives "2.1B".
     */
    public static String formatNumber(int number) {
        if (number < 0) {
            return "";
        }

        int digitCount = ("" + number).length();
        String result;
        if (digitCount >= 10) {
            DecimalFormat df = new DecimalFormat("#.0B");
            df.setRoundingMode(RoundingMode.DOWN);
            result = "" + df.format(number / 1000000000f);
        } else if (digitCount >= 7) {
            DecimalFormat df = new DecimalFormat("#.0M");
            df.setRoundingMode(RoundingMode.DOWN);
            result = "" + df.format(number / 1000000f);
        } else if (digitCount >= 5) {
            DecimalFormat df = new DecimalFormat("#.0K");
            df.setRoundingMode(RoundingMode.DOWN);
            result = "" + df.format(number / 1000f);
        } else {
            result = "" + number;
        }

        LogUtils.verbose("getNumberFormat", result);
        return result;
    }

    /**
     * Works like formatNumber except that four-digit numbers are also shortened, so 1500 gives
     * "1.5K" while 999 stays "999". Nothing is logged.
     */
    public static String formatNumberCompact(int number) {
        if (number < 0) {
            return "";
        }

        int digitCount = ("" + number).length();
        String result;
        if (digitCount >= 10) {
            DecimalFormat df = new DecimalFormat("#.0B");
            df.setRoundingMode(RoundingMode.DOWN);
            result = "" + df.format(number / 1000000000f);
        } else if (digitCount >= 7) {
            DecimalFormat df = new DecimalFormat("#.0M");
            df.setRoundingMode(RoundingMode.DOWN);
            result = "" + df.format(number / 1000000f);
        } else if (digitCount >= 4) {
            DecimalFormat df = new DecimalFormat("#.0K");
            df.setRoundingMode(RoundingMode.DOWN);
            result = "" + df.format(number / 1000f);
        } else {
            result = "" + number;
        }
        return result;
    }

    public static int getLimitLarge() {
        return 60;
    }

    public static int getLimitMedium() {
        return 25;
    }

    public static int getLimitSmall() {
        return 17;
    }

    /**
     * Builds a new list on each call with four fixed entries; in each entry, countryCode and
     * displayCode hold the same value.
     */
    public static List<Nationalitie> getNationalities() {
        List<Nationalitie> nationalities = new ArrayList<>();
        nationalities.add(createNationality("Nigeria", "NG", "234", "234"));
        nationalities.add(createNationality("Kenya", "KE", "254", "254"));
        nationalities.add(createNationality("Tanzania", "TZ", "255", "255"));
        nationalities.add(createNationality("India", "IN", "91", "91"));
        return nationalities;
    }

    public static Nationalitie createNationality(String name, String shortX
            , String countryCode, String displayCode) {
        Nationalitie nationalitie = new Nationalitie();
        nationalitie.setName(name);
        nationalitie.setShortX(shortX);
        nationalitie.setCountryCode(countryCode);
        nationalitie.setDisplayCode(displayCode);
        return nationalitie;
    }

    /**
     * Appends userId (when a logged-in user has a non-empty id) and countryAbbr to the url's
     * query, then rebuilds the url with URI. For example, query a=1 for user 7 with country value
     * KE in a non-India build becomes a=1&userId=7&countryAbbr=KE. Any exception, such as one from
     * a malformed url, returns weburl unchanged.
     */
    public static String buildUrl(String weburl) {
        try {
            // 添加额外的参数
            // 1. 用户id
            // 2. 所在国家码
            String userId = "";
            if (UserSession.getInstance().getUser() != null) {
                userId = UserSession.getInstance().getUser().getId();
            }
            String country = MideNixLocationManager.getInstance().getDisplayName();
            URL url = new URL(weburl);
            String query = "";
            if (url.getQuery() != null) {
                query = url.getQuery();
            }
            if (ValidationUtils.isNonEmptyString(userId)) {
                // A separator is added only when the existing query is non-empty and does not
                // already end in '&'.
                if (ValidationUtils.isNonEmptyString(query)
                        && query.charAt(query.length() - 1) != '&') {
                    query += "&";
                }
                query += ("userId=" + userId);
            }

            // The India build always sends IN and ignores the location manager's value.
            if (MainApplication.isIndiaBuild) {
                query += "&countryAbbr=IN";
            } else if (ValidationUtils.isNonEmptyString(country)) {
                query += "&countryAbbr=" + country;
            }

            // The five-argument constructor percent-encodes characters that are not legal in each
            // component, including '%' itself, so a pre-encoded %20 comes out as %2520 before the
            // next line runs.
            URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), query, null);
            // Escapes already present in weburl keep their original form.
            return uri.toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
        } catch (Exception e) {
            return weburl;
        }
    }

    public static String getEscapedUserAgent(Context context) {
        String ua;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                ua = System.getProperty("http.agent");
            }
        } else {
            ua = System.getProperty("http.agent");
        }
        // escape characters outside printable ASCII
        StringBuffer sb = new StringBuffer();

        for (int i = 0, length = ua.length(); i < length; i++) {
            char c = ua.charAt(i);
            if (c > '\u001f' && c < '\u007f') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Loads the bitmap at its original size, because Integer.MIN_VALUE dimensions mean that in
     * this Glide API. The view is then resized to maxHeight tall, with the width scaled by the
     * bitmap's aspect ratio: a 400x200 bitmap with maxHeight 100 gives 200x100. Multiplying before
     * dividing avoids truncating the ratio early.
     */
    public static void loadImage(com.bumptech.glide.RequestManager requestManager, String url, int defaultImage
            , final ImageView imageView, final int maxHeight) {
        requestManager.load(url)
                .asBitmap()
                .placeholder(defaultImage)
                .error(defaultImage)
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        int bitmapWidth = resource.getWidth();
                        int bitmapHeight = resource.getHeight();
                        params.height = maxHeight;
                        params.width = maxHeight * bitmapWidth / bitmapHeight;
                        imageView.setLayoutParams(params);
                        imageView.setImageDrawable(new BitmapDrawable(resource));
                    }
                });
    }

    /**
     * Each match is '#' followed by 1 to 100 characters that are not punctuation, separators or
     * whitespace. '_' is allowed explicitly because it counts as punctuation. For example, "hi
     * #top_song!" links "#top_song" and passes "top_song" to the callback; both spans cover the
     * '#' as well.
     */
    public static SpannableString linkHashTags(TextView textView, final String text, final OnHashTagClickListener callback) {
        final SpannableString spanText = new SpannableString(text);
        Pattern pattern = Pattern.compile("#[[^\\p{P}\\p{Z}\\s]_]{1,100}");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String tag = matcher.group().substring(1);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#40a2ed"));
            spanText.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanText.setSpan(new HashTagSpan(tag, callback), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spanText);
        // Without LinkMovementMethod, taps would not reach HashTagSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return spanText;
    }

    /**
     * Returns "" when either argument is null. Otherwise it returns "timeout" for a
     * SocketTimeoutException, then the exception's own message, and finally the generic
     * request-error string.
     */
    public static String getErrorMessage(Context c, Throwable e) {
        if (e == null) {
            return "";
        }
        if (c == null) {
            return "";
        }
        String msg = "";
        if (e instanceof SocketTimeoutException) {
            msg = "timeout";
        }
        if (ValidationUtils.isNonEmptyString(msg)) {
            return msg;
        } else if (ValidationUtils.isNonEmptyString(e.getMessage())) {
            return e.getMessage();
        }
        return c.getString(R.string.sp_request_error);
    }

    /**
     * Joins the items with ',' and drops the trailing comma. [a, b] gives "a,b", an empty list
     * gives "", and a null element appears as "null".
     */
    public static String joinWithComma(List<String> list) {
        String s = "";
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            s += "" + iterator.next() + ",";
        }
        if (s.isEmpty()) {
            return s;
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * Click target for one hashtag. updateDrawState removes the underline that ClickableSpan draws
     * by default, and a null listener makes clicks do nothing.
     */
    public static class HashTagSpan extends ClickableSpan {
        private String tag;
        private OnHashTagClickListener listener;

        public HashTagSpan(String tag, OnHashTagClickListener listener) {
            this.tag = tag;
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onTagClick(tag);
            }
        }
    }

    public interface OnHashTagClickListener {
        void onTagClick(String tag);
    }
}
