/*
 * Shows a short message by appending a centred white-on-dark TextView to a container and removing
 * it after a delay. make only stores the container, text and duration. show builds and adds a new
 * bar on every call, so quick repeated calls stack several bars.
 */
package com.dalvotix.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A short message shown as a bar inside a container and removed again after its duration.
 */
public class ToastBar {

    public static class ToastBarBuilder {
        private final ViewGroup parent;
        private final String text;
        private final long duration;

        private ToastBarBuilder(ViewGroup parent, String text, long duration) {
            this.parent = parent;
            this.text = text;
            this.duration = duration;
        }

        /**
         * duration is in milliseconds.
         */
        public static ToastBarBuilder make(ViewGroup parent, String text, long duration) {
            return new ToastBarBuilder(parent, text, duration);
        }

        public void show() {
            final TextView bar = new TextView(parent.getContext());
            bar.setText(text);
            bar.setGravity(Gravity.CENTER);
            bar.setTextColor(Color.WHITE);
            bar.setBackgroundColor(0xCC333333);
            // Converts 8 dp to pixels; a density of 2.0 gives 16 px on each side.
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            bar.setPadding(padding, padding, padding, padding);
            parent.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The delay is posted on the bar itself, and the removal uses the stored parent.
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(bar);
                }
            }, duration);
        }
    }
}
