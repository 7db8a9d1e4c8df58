/*
 * Static guard methods that throw NullPointerException or IllegalArgumentException naming the
 * offending argument, permission checks through ContextCompat, and a click throttle. The guards
 * return nothing and signal failure only by throwing, so callers place them before using a value.
 * The throttle keeps one static timestamp shared by every caller in the process.
 */
package com.telnovel.deviceidlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.Collection;

/**
 * 有效性验证工具类
 */
public final class ValidateUtil {

  private static final String NO_INTERNET_PERMISSION_REASON = "No internet permissions granted for the app, please add <uses-permission "
      + "android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.";
  private static final String TAG = ValidateUtil.class.getName();
  /**
   * Width in milliseconds of the window that isClickInLimit treats as too soon.
   */
  public static final long OUTTIME_CLICK_DURATION = 500;

  public static void notNull(final Object value, final String name) {
    if (value == null) {
      throw new NullPointerException("Argument '" + name + "' cannot be null");
    }
  }

  /**
   * A null collection fails with a bare NullPointerException from isEmpty rather than the named
   * message.
   */
  public static <T> void notEmpty(final Collection<T> collection, final String name) {
    if (collection.isEmpty()) {
      throw new IllegalArgumentException("Container '" + name + "' cannot be empty");
    }
  }
  public static <T> void containsNoNulls(final Collection<T> collection, final String name) {
    notNull(collection, name);

    for (final T value : collection) {
      if (value == null) {
        throw new NullPointerException("Container '" + name + "' cannot contain null values");
      }
    }
  }

  public static void containsNoNullOrEmpty(final Collection<String> collection, final String name) {
    notNull(collection, name);

    for (final String value : collection) {
      if (value == null) {
        throw new NullPointerException("Container '" + name + "' cannot contain null values");
      }
      if (value.length() == 0) {
        throw new IllegalArgumentException("Container '" + name + "' cannot contain empty values");
      }
    }
  }

  /**
   * Checking for nulls first gives a null collection the named NullPointerException before isEmpty
   * is reached; an empty one passes the loop and then fails in notEmpty.
   */
  public static <T> void notEmptyAndContainsNoNulls(final Collection<T> collection, final String name) {
    containsNoNulls(collection, name);
    notEmpty(collection, name);
  }

  public static void notNullOrEmpty(final String value, final String name) {
    // TextUtils.isEmpty treats null and a zero-length value alike, so both give
    // IllegalArgumentException, not NullPointerException.
    if(TextUtils.isEmpty(value)) {
      throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
    }
  }

  /**
   * Passes if value equals any option by equals, or if value is null and some option is null; with
   * no options it always throws.
   */
  public static void oneOf(final Object value, final String name, final Object... options) {
    boolean isValid = false;
    loop:
    for (final Object option : options) {
      if (option != null) {
        if (option.equals(value)) {
          isValid = true;
          break loop;
        }
      } else if (value == null) {
        isValid = true;
        break loop;
      }
    }
    if (!isValid) {
      throw new IllegalArgumentException("Argument '" + name + "' was not one of the allowed values");
    }
  }
  
  public static boolean hasInternetPermissions(final Context context, final boolean assertPermissions) {
    notNull(context, "context");
    final boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
            == PackageManager.PERMISSION_GRANTED;
    // With assertPermissions true, a missing permission throws instead of returning false.
    if (!granted && assertPermissions) {
      throw new IllegalStateException(NO_INTERNET_PERMISSION_REASON);
    }
    return granted;
  }

  /**
   * 是否拥有READ_PHONE_STATE权限
   */
  public static boolean hasReadPhoneStatePermissions(Context context) {
    // Returns true only when READ_PHONE_STATE is granted; a null context throws first.
    notNull(context, "context");
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    return false;
  }

  public static boolean hasAcceddNetworkStatePersission(Context context) {
    notNull(context, "context");
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    return false;
  }
  /**
   * Starts at 0, so the first call finds a gap far over 500 ms and returns false.
   */
  private static long lastClickTimestamp = 0;

  /**
   * @return false(没有超出时间，可以点击), true(超出时间，不可点击)
   */
  public static boolean isClickInLimit() {
    long nowTimeStamp = System.currentTimeMillis();
    // The gap must exceed 500 ms strictly, and every call, allowed or not, resets the timestamp;
    // taps 300 ms apart after a long pause give false, true, true, because each is measured from
    // the tap before it.
    if (nowTimeStamp - lastClickTimestamp > OUTTIME_CLICK_DURATION) {
      lastClickTimestamp = nowTimeStamp;
      return false;
    } else {
      lastClickTimestamp = nowTimeStamp;
      return true;
    }
  }

}
