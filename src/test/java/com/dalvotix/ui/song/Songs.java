package com.dalvotix.ui.song;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dalvotix.AppHost;
import com.karaoke.boomsing.R;

/**
 * What the song tests do on the app's song screens.
 */
final class Songs {

    private Songs() {
    }

    /**
     * Taps the sing button of the song's row, once the screen lists the song.
     */
    static void tapSing(Activity screen, String song) {
        AppHost.await(song + " in the list", () -> AppHost.find(screen.getWindow().getDecorView(), song) != null);
        View row = AppHost.find(screen.getWindow().getDecorView(), song);
        while (row.findViewById(R.id.id_singbtn) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.id_singbtn).findViewById(R.id.id_rootview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
