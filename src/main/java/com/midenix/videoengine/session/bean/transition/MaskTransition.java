/*
 * Builds the two-image mask transition: the entering current image keeps the default quad in both
 * the in and out states. The previous image is drawn twice, and each copy slides sideways by a
 * share of the rect width that grows with progress. createStaticFrame is overridden here and does
 * not call applyStatic, so the empty applyStatic below never shapes these copies.
 */
package com.midenix.videoengine.session.bean.transition;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.midenix.songengine.lrc.gl.ArrayUtils;
import com.midenix.songengine.lrc.gl.TextureUtils;
import com.midenix.songengine.lrc.gl.VertexCoords;
import com.midenix.videoengine.factory.SlideDrawImageFactory;
import com.midenix.videoengine.render.SlideRenderer;
import com.midenix.videoengine.session.bean.Filter;
import com.midenix.videoengine.session.bean.SlideDrawItem;
import com.midenix.videoengine.session.bean.SlideImage;

import java.util.ArrayList;
import java.util.List;

public class MaskTransition extends SlideTransition {

    @Override
    protected void applyOut(RectF imageRect, SlideDrawItem currentItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, currentItem.vertices);
    }

    @Override
    protected void applyIn(RectF imageRect, SlideDrawItem currentItem, float progress) {
        ArrayUtils.INS.copy(VertexCoords.defaultQuad, currentItem.vertices);
    }

    @Override
    protected List<SlideDrawItem> createStaticFrame(RectF imageRect, float progress, SlideImage previousImage) {
        List<SlideDrawItem> frames = new ArrayList<>();


        // Two copies of the previous image move apart horizontally, each drawn with its own mask
        // filter.
        SlideDrawItem item0 = createOffsetImage(imageRect, progress, previousImage, 1);
        item0.filter = Filter.mask010;
        frames.add(item0);

        SlideDrawItem item1 = createOffsetImage(imageRect, progress, previousImage, -1);
        item1.filter = Filter.mask101;
        frames.add(item1);

        return frames;
    }

    /**
     * direction is +1 or -1, so the two copies move in opposite directions. Each copy starts from
     * the rect-local corners filled by buildFrames, so this must run after buildFrames has set
     * corners.
     */
    private SlideDrawItem createOffsetImage(RectF imageRect, float progress, SlideImage previousImage, int direction) {

        SlideDrawItem item = SlideDrawImageFactory.INS.createImage(previousImage, SlideRenderer.previousImageTexture);
        // The scale field falls from 1 to 0 over the transition, apart from the translation
        // applied to the vertices.
        item.scale = 1 - progress;

        Matrix matrix = new Matrix();

        // Offset is direction × progress × width: at progress 0.25 on a 100-wide rect, item0
        // shifts +25 and item1 shifts -25 in x, and y is untouched.
        matrix.postTranslate(direction * progress * imageRect.width(), 0);

        // Writes the four translated corner pairs into the first eight floats of vertices, which
        // computeQuadPoints then reads back as its four input points.
        matrix.mapPoints(item.vertices, 0, corners, 0, 4);

        float[] p = TextureUtils.INS.computeQuadPoints(imageRect, new PointF(item.vertices[0], item.vertices[1])
                , new PointF(item.vertices[2], item.vertices[3])
                , new PointF(item.vertices[4], item.vertices[5])
                , new PointF(item.vertices[6], item.vertices[7]));

        ArrayUtils.INS.copy(p, item.vertices);

        return item;
    }

    @Override
    protected void applyStatic(RectF imageRect, SlideDrawItem item, float progress) {

    }
}
