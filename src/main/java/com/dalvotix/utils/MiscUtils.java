/*
 * Independent static helpers: age from a birth date string, English date formatting, a digit
 * check, query-string parsing, relative "time ago" labels in English or Hindi picked by the saved
 * language, and one boolean flag in the default shared preferences. No state is kept beyond the
 * constant name tables.
 */
package com.dalvotix.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dalvotix.MyPreference;
import com.midenix.songengine.utils.LogUtils;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscUtils {

    public static int getAge(String birthDay) {
        // A null or empty birthday gives 0; an unparseable one also gives 0, because the parse
        // failure is swallowed and date stays null.
        if(birthDay == null || birthDay.equals("")) return 0;
        Calendar birthCalendar = null;
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(birthDay);
        } catch (ParseException e) {}
        birthCalendar = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        int age = 0;
        if(date != null){
            today.setTime(new Date());
            birthCalendar.setTime(date);
            // A birth date later than now throws rather than returning a negative age.
            if (birthCalendar.after(today)) {
                throw new IllegalArgumentException("Can't be born in the future");
            }
            age = today.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
            // Subtracts one when this year's birthday hasn't come yet: birth month 6 day 15 with
            // today month 6 day 14 gives the year difference minus one.
            if (today.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        }
        return age;
    }

    public static String formatDate(Date date) {
        // Locale.ENGLISH fixes the month abbreviation regardless of device language; output is
        // day, short month, four-digit year, "at", 24-hour time.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy 'at' HH:mm:ss", Locale.ENGLISH);
        return format.format(date);
    }

    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy 'at' HH:mm:ss", Locale.ENGLISH);
        return format.format(timestamp);
    }

    /**
     * 是否是数字
     */
    public static boolean isNumeric(String str) {
        // With the star quantifier the empty string counts as numeric; signs, decimal points and
        // non-ASCII digits give false.
        Pattern pattern = Pattern.compile("[0-9]*");

        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }

        return true;
    }

    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> map = new HashMap<>();
        if (url.contains("?")) {
            // Only the text between the first and a second question mark is parsed; "a?" splits to
            // one element, since trailing empty strings are dropped, and returns an empty map.
            String[] urlParts = url.split("[?]");
            if (urlParts.length < 2) return map;
            LogUtils.debug("action11", urlParts[1] + ":");
            String[] pairs = urlParts[1].split("&");
            for (String value : pairs) {
                if (value != null) {
                    String[] keyValue = value.split("=");
                    // A pair without "=" maps to an empty string, text after a second "=" in a
                    // value is lost, and a repeated key keeps its last value. Only values are
                    // decoded.
                    map.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1]) : "");
                }
            }
            return map;
        } else
            return map;
    }

    private static final String[] WEEK_DAYS_EN = new String[]{
            "Sun", "Mon", "Tues", "Wed", "Thurs", "Fri", "Sat"
    };
    private static final String[] WEEK_DAYS_HI = new String[]{
            "रविवार", "सोमवार", "मंगलवार", "बुधवार", "गुरूवार", "शुक्रवार", "शनिवार"
    };

    private static final String[] MONTHS_EN = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    private static final String[] MONTHS_HI = new String[]{
            "जनवरी", "फरवरी", "मार्च", "अप्रैल", "मई", "जून",
            "जुलाई", "अगस्त", "सितंबर", "अक्टूबर", "नवम्बर", "दिसंबर"
    };


    /**
     * s秒
     *
     * @param time
     */
    public static String getTimeAgo(long time) {
        // time is in seconds since the epoch; a future time gives a negative duration and falls
        // into the first case, "just now".
        long current = System.currentTimeMillis() / 1000;
        long duration = current - time;
        String lang = MyPreference.INS.getSelfLanguage();
        // Only "hi" selects the Hindi tables; every other language, including "in", uses English.
        String[] weeks = lang.equals("hi") ? WEEK_DAYS_HI : WEEK_DAYS_EN;
        String[] months = lang.equals("hi") ? MONTHS_HI : MONTHS_EN;
        String[] texts = null;
        if (lang.equals("hi"))
            texts = new String[]{"अभी", "मिनट", "मिनट", "घंटा", "घंटा"};
        else {
            texts = new String[]{"just now", "min", "mins", "hr", "hrs"};

        }

        if (duration < 60) {
            return texts[0];
        }
        if (duration == 60) {
            return 1 + " " + texts[1];
        }
        // Minutes are rounded down: 150 seconds gives "2 mins".
        if (duration > 60 && duration < 3600) {
            return (duration / 60) + " " + texts[2];
        }
        if (duration >= 3600 && duration < 3600 * 24) {
            int hr = (int) (duration / 3600);
            // 7200 seconds gives "2 hrs"; 3600 to 7199 gives the singular label.
            return hr + (hr > 1 ? " " + texts[4] : " " + texts[3]);
        }
        if (duration >= 3600 * 24 && duration <= 3600 * 24 * 7) {
            Date date = new Date(time * 1000);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(date);
            // DAY_OF_WEEK counts Sunday as 1, so subtracting one indexes the tables that start
            // with Sunday.
            int week = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (week < 0) week = 0;
            String weekResult = weeks[week];

            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String suffix = format.format(date.getTime());
            // Language "in" drops the word "at" between weekday and time.
            if (lang.equals("in"))
                return weekResult + " " + suffix;
            return weekResult + " at " + suffix;
        }

        Date date = new Date(time * 1000);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);

        Date currentDate = new Date(current * 1000);
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);
        String month = months[mCalendar.get(Calendar.MONTH)];
        String day = mCalendar.get(Calendar.DAY_OF_MONTH) + " ";
        String year = String.valueOf(mCalendar.get(Calendar.YEAR));
        // Beyond a week: same year and month gives "day month at time", same year only "day
        // month", otherwise the year is appended; day already carries its trailing space.
        if (mCalendar.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)) {
            if (mCalendar.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                String suffix = format.format(date.getTime());
                return day + month + " at " + suffix;
            }
            return day + month;
        } else {
            return day + month + " " + year;
        }
    }

    public static boolean isCpuAbiReported(Context context) {
        // Getter and setter share this key; apply writes asynchronously but updates the in-memory
        // value at once, so an immediate read sees it.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isDoneCput", false);
    }

    public static void setCpuAbiReported(Context context, boolean reported) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isDoneCput", reported).apply();
    }

    public static String identity(String input) {
        return input;
    }
}
