/*
 * Shifts the entering image by -(1 - progress) × height along y: -0.75h at progress 0.25, and no
 * offset at 1.
 */
package com.midenix.videoengine.session.bean.transition;

import android.graphics.Matrix;
import android.graphics.RectF;

public class SlideUpTransition extends MatrixTransition {
    @Override
    protected void applyMatrix(RectF imageRect, Matrix matrix, float progress) {
        matrix.postTranslate(0, -(1 - progress) * imageRect.height());
    }
}
