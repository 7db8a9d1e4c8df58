/*
 * Checks whether WhatsApp is installed and passes it share text. buildShareText and its two
 * aliases make the text. share and its two aliases start a send intent limited to that package.
 * The context parameter of the text builders is not read.
 */
package com.dalvotix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Hands text to WhatsApp through its send intent.
 */
public class WhatsAppUtils {

    private static final String PACKAGE = "com.whatsapp";

    public static boolean isInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is how absence is detected.
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The text shared for a work: its song name, then its link.
     */
    public static String buildShareText(Context context, String songName, String url) {
        // A null part is written as the word null, so a null url with the song "Hello" gives
        // "Hello null".
        return songName + " " + url;
    }

    public static String buildShareMessage(Context context, String songName, String url) {
        return buildShareText(context, songName, url);
    }

    public static String formatShareMessage(Context context, String songName, String url) {
        return buildShareText(context, songName, url);
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Limiting the intent to the package skips the chooser. When the package is not installed,
        // startActivity throws ActivityNotFoundException, so isInstalled should be checked first.
        intent.setPackage(PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A context that is not an activity has no task to start into, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void shareText(Context context, String text) {
        share(context, text);
    }

    public static void shareToWhatsApp(Context context, String text) {
        share(context, text);
    }
}
