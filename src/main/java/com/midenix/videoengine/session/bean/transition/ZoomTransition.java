/*
 * Only the previous image is animated here. Its quad is scaled up about the rect centre while its
 * scale field falls, and the current image keeps the default quad.
 */
package com.midenix.videoengine.session.bean.transition;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.midenix.songengine.lrc.gl.ArrayUtils;
import com.midenix.songengine.lrc.gl.TextureUtils;
import com.midenix.songengine.lrc.gl.VertexCoords;
import com.midenix.videoengine.session.bean.SlideDrawItem;

public class ZoomTransition extends SlideTransition {

    @Override
    protected void applyOut(RectF imageRect, SlideDrawItem currentItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, currentItem.vertices);
    }

    @Override
    protected void applyIn(RectF imageRect, SlideDrawItem currentItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, currentItem.vertices);
    }

    @Override
    protected void applyStatic(RectF imageRect, SlideDrawItem item, float progress) {
        // This field moves opposite to the matrix scale below: it falls from 1 to 0 while the
        // geometric scale rises.
        item.scale = 1 - progress;

        Matrix matrix = new Matrix();

        // The geometric scale grows from 1 to 1.2. At progress 0.5 it is 1.1, so on a 100x50 rect
        // corner (0,0) moves about (50,25) to (-5,-2.5).
        float scale = progress * 0.2f + 1;
        matrix.postScale(scale, scale, imageRect.width() / 2, imageRect.height() / 2);

        matrix.mapPoints(item.vertices, 0, corners, 0, 4);

        float[] p = TextureUtils.INS.computeQuadPoints(imageRect, new PointF(item.vertices[0], item.vertices[1])
                , new PointF(item.vertices[2], item.vertices[3])
                , new PointF(item.vertices[4], item.vertices[5])
                , new PointF(item.vertices[6], item.vertices[7]));

        ArrayUtils.INS.copy(p, item.vertices);
    }
}
