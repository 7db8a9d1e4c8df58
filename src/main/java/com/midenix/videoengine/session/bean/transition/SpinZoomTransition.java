/*
 * Reverses the spin: the entering image grows from the centre while turning back to upright. The
 * previous image stays on the default quad through applyStatic.
 */
package com.midenix.videoengine.session.bean.transition;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.midenix.songengine.lrc.gl.ArrayUtils;
import com.midenix.songengine.lrc.gl.TextureUtils;
import com.midenix.songengine.lrc.gl.VertexCoords;
import com.midenix.videoengine.session.bean.SlideDrawItem;

public class SpinZoomTransition extends SlideTransition {

    @Override
    protected void applyOut(RectF imageRect, SlideDrawItem currentItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, currentItem.vertices);
    }

    @Override
    protected void applyIn(RectF imageRect, SlideDrawItem currentItem, float progress) {
        // Scale runs from 0 at the start to 1 at the end, the opposite of the previous image in
        // SpinOutTransition.
        currentItem.scale = progress;

        Matrix matrix = new Matrix();

        // At progress 0.5 the rotation is -180 degrees and the scale is 0.5, so on a 100x50 rect
        // corner (0,0) maps to (75,37.5). At progress 1 both steps are identity and the quad is
        // the plain rect.
        matrix.postRotate((1 - progress) * -360, imageRect.width() / 2, imageRect.height() / 2);
        matrix.postScale(progress, progress, imageRect.width() / 2, imageRect.height() / 2);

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
}
