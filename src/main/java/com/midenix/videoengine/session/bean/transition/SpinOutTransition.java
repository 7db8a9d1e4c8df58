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
    protected void applyOut(RectF mRect, SlideDrawItem afterItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, afterItem.vertices);
    }

    @Override
    protected void applyIn(RectF mRect, SlideDrawItem afterItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, afterItem.vertices);
    }

    @Override
    protected void applyStatic(RectF mRect, SlideDrawItem afterItem, float progress) {
        // Here the after image spins and shrinks to the centre, while the before image keeps the
        // default quad.
        afterItem.scale = 1 - progress;

        Matrix matrix = new Matrix();

        // p 0.25 gives -90 degrees at 0.75 size. At p 1 all four corners meet at the rect centre.
        matrix.postRotate(progress * -360, mRect.width() / 2, mRect.height() / 2);
        matrix.postScale(1 - progress, 1 - progress, mRect.width() / 2, mRect.height() / 2);

        matrix.mapPoints(afterItem.vertices, 0, corners, 0, 4);

        float[] p = TextureUtils.INS.computeQuadPoints(mRect, new PointF(afterItem.vertices[0], afterItem.vertices[1])
                , new PointF(afterItem.vertices[2], afterItem.vertices[3])
                , new PointF(afterItem.vertices[4], afterItem.vertices[5])
                , new PointF(afterItem.vertices[6], afterItem.vertices[7]));

        ArrayUtils.INS.copy(p, afterItem.vertices);
    }
}
