/*
 * Shifts the entering image by -(1 - progress) × width along x: -75 on a 100-wide rect at progress
 * 0.25.
 */
package com.midenix.videoengine.session.bean.transition;

import android.graphics.Matrix;
import android.graphics.RectF;

public class SlideLeftTransition extends MatrixTransition {
    @Override
    protected void applyMatrix(RectF imageRect, Matrix matrix, float progress) {
        matrix.postTranslate(-(1 - progress) * imageRect.width(), 0);
    }
}
