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
    protected void applyOut(RectF mRect, SlideDrawItem afterItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, afterItem.vertices);
    }

    @Override
    protected void applyIn(RectF mRect, SlideDrawItem afterItem, float progress) {
        // 0 at the start, 1 at the end, matching the geometric scale below.
        afterItem.scale = progress;

        Matrix matrix = new Matrix();

        // One full turn back to upright about the rect centre while growing from a point; p 0.5
        // gives -180 degrees at half size. Both use the same pivot and a uniform scale, so
        // swapping them gives the same result.
        matrix.postRotate((1 - progress) * -360, mRect.width() / 2, mRect.height() / 2);
        matrix.postScale(progress, progress, mRect.width() / 2, mRect.height() / 2);

        matrix.mapPoints(afterItem.vertices, 0, corners, 0, 4);

        float[] p = TextureUtils.INS.computeQuadPoints(mRect, new PointF(afterItem.vertices[0], afterItem.vertices[1])
                , new PointF(afterItem.vertices[2], afterItem.vertices[3])
                , new PointF(afterItem.vertices[4], afterItem.vertices[5])
                , new PointF(afterItem.vertices[6], afterItem.vertices[7]));

        ArrayUtils.INS.copy(p, afterItem.vertices);
    }

    @Override
    protected void applyStatic(RectF imageRect, SlideDrawItem item, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, item.vertices);
    }
}
