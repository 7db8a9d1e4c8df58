/*
 * Builds the Intent that opens PhotoPagerActivity: each setter stores a value in a Bundle under
 * the key the activity reads, and createIntent copies that Bundle onto an Intent aimed at the
 * activity. startForResult launches from a fragment with request code 666, so the activity's
 * back-press result reaches that fragment. Values left unset fall back to the activity's defaults:
 * index 0, toolbar shown, options allowed.
 */
package com.dalvotix.view.photopicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class PhotoPagerIntents {

    public static PhotoPagerBuilder newBuilder() {
        return new PhotoPagerBuilder();
    }


    public static class PhotoPagerBuilder {
        private Bundle args;
        private Intent intent;

        public PhotoPagerBuilder() {
            args = new Bundle();
            intent = new Intent();
        }

        public void startForResult(Context context, Fragment fragment) {
            fragment.startActivityForResult(createIntent(context), 666);
        }

        /**
         * The same Intent instance is reused, so each call re-targets it and merges in the current
         * arguments.
         */
        public Intent createIntent(Context context) {
            intent.setClass(context, PhotoPagerActivity.class);
            intent.putExtras(args);
            return intent;
        }

        public PhotoPagerBuilder setPhotos(ArrayList<String> photos) {
            args.putStringArrayList("photos", photos);
            return this;
        }

        public PhotoPagerBuilder setCurrentItem(int currentItem) {
            args.putInt("current_item", currentItem);
            return this;
        }

        public PhotoPagerBuilder setCanOperate(boolean canOperate) {
            args.putBoolean("can_operate", canOperate);
            return this;
        }

        public PhotoPagerBuilder setShowToolbar(boolean showToolbar) {
            args.putBoolean("show_toolbar", showToolbar);
            return this;
        }
    }
}
