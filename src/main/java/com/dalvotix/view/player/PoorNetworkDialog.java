/*
 * Shows a dialog with the poor-network message and one confirm label. Both button callbacks only
 * dismiss it, and a null activity shows nothing.
 */
package com.dalvotix.view.player;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.karaoke.boomsing.R;
import com.dalvotix.songengine.widget.CommonDialog;

public class PoorNetworkDialog {
    public static void showPoorNetworkDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        final CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("song_dialog_content", activity.getString(R.string.sp_poor_network));
        bundle.putString("song_dialog_positce_btn", activity.getString(R.string.sp___picker_yes));
        dialog.setArguments(bundle);
        dialog.setButtonListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onPositive() {
                dialog.dismiss();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        // Shown through the activity's support fragment manager with no tag.
        dialog.show(activity.getSupportFragmentManager(), null);
    }
}
