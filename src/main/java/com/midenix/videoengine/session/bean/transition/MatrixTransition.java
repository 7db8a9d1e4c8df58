/*
 * Base for transitions that move only the entering image with an affine matrix built by a
 * subclass. The leaving image and the previous image both keep the default quad.
 */
package com.midenix.videoengine.session.bean.transition;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.midenix.songengine.lrc.gl.ArrayUtils;
import com.midenix.songengine.lrc.gl.TextureUtils;
import com.midenix.songengine.lrc.gl.VertexCoords;
import com.midenix.videoengine.session.bean.SlideDrawItem;

public abstract class MatrixTransition extends SlideTransition {
    @Override
    protected void applyOut(RectF imageRect, SlideDrawItem currentItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, currentItem.vertices);
    }

    @Override
    protected void applyIn(RectF imageRect, SlideDrawItem currentItem, float progress) {
        // Each call starts from an identity matrix, so the subclass's post-operations are the
        // whole transform and nothing carries over between frames.
        Matrix matrix = new Matrix();

        applyMatrix(imageRect, matrix, progress);

        // The corners are rect-local, and buildFrames fills them before applyIn runs.
        matrix.mapPoints(currentItem.vertices, 0, corners, 0, 4);

        float[] p = TextureUtils.INS.computeQuadPoints(imageRect, new PointF(currentItem.vertices[0], currentItem.vertices[1])
                , new PointF(currentItem.vertices[2], currentItem.vertices[3])
                , new PointF(currentItem.vertices[4], currentItem.vertices[5])
                , new PointF(currentItem.vertices[6], currentItem.vertices[7]));

        ArrayUtils.INS.copy(p, currentItem.vertices);
    }

    @Override
    protected void applyStatic(RectF imageRect, SlideDrawItem item, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, item.vertices);
    }

    protected abstract void applyMatrix(RectF imageRect, Matrix matrix, float progress);
}
