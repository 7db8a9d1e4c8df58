/*
 * Animates only the previous image, which buildFrames poses through createStaticFrame and then
 * applyStatic. Its rect-local corners are rotated by -360 × progress degrees and scaled by 1 -
 * progress about the rect centre, and the result is passed through computeQuadPoints. The current
 * image keeps the default quad in both states.
 */
package com.midenix.videoengine.session.bean.transition;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.midenix.songengine.lrc.gl.ArrayUtils;
import com.midenix.songengine.lrc.gl.TextureUtils;
import com.midenix.songengine.lrc.gl.VertexCoords;
import com.midenix.videoengine.session.bean.SlideDrawItem;

public class SpinOutTransition extends SlideTransition {

    @Override
    protected void applyOut(RectF imageRect, SlideDrawItem currentItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, currentItem.vertices);
    }

    @Override
    protected void applyIn(RectF imageRect, SlideDrawItem currentItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, currentItem.vertices);
    }

    @Override
    protected void applyStatic(RectF imageRect, SlideDrawItem previousItem, float progress) {
        // Here the previous image spins and shrinks to the centre, while the current image keeps
        // the default quad.
        previousItem.scale = 1 - progress;

        Matrix matrix = new Matrix();

        // Both operations pivot on the rect centre. At progress 0.5 on a 100x50 rect, corner (0,0)
        // rotates -180 degrees to (100,50) and then scales by 0.5 toward (50,25), landing at
        // (75,37.5).
        matrix.postRotate(progress * -360, imageRect.width() / 2, imageRect.height() / 2);
        matrix.postScale(1 - progress, 1 - progress, imageRect.width() / 2, imageRect.height() / 2);

        // At progress 1 the scale is 0, so all four corners collapse onto the centre point.
        matrix.mapPoints(previousItem.vertices, 0, corners, 0, 4);

        float[] p = TextureUtils.INS.computeQuadPoints(imageRect, new PointF(previousItem.vertices[0], previousItem.vertices[1])
                , new PointF(previousItem.vertices[2], previousItem.vertices[3])
                , new PointF(previousItem.vertices[4], previousItem.vertices[5])
                , new PointF(previousItem.vertices[6], previousItem.vertices[7]));

        ArrayUtils.INS.copy(p, previousItem.vertices);
    }
}
