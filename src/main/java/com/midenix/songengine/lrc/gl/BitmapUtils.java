/*
 * Draws a line of text into one shared ARGB_8888 bitmap. The bitmap is created at the first call's
 * size, then cleared to transparent and redrawn on each call until recycle releases it.
 */
package com.midenix.songengine.lrc.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

public enum BitmapUtils {

    INS;
    private Canvas canvas;
    private Bitmap bitmap;

    public Bitmap renderText(String text, Paint paint, Float bitmapWidth, Float bitmapHeight, float xOffset) {
        if (canvas == null) {
            canvas = new Canvas();
        }

        if (bitmap == null) {
            // Only the first call's width and height size the bitmap; later sizes are not applied
            // while it exists.
            bitmap = Bitmap.createBitmap(bitmapWidth.intValue(), bitmapHeight.intValue(), Bitmap.Config.ARGB_8888);
        }

        canvas.setBitmap(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The baseline sits at height minus the font's bottom metric, so descenders stay inside:
        // with height 60 and bottom 12 the baseline is 48.
        canvas.drawText(text, xOffset, bitmapHeight - paint.getFontMetrics().bottom, paint);

        return bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
