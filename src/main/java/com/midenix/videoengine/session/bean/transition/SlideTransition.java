package com.midenix.videoengine.session.bean.transition;

import android.graphics.RectF;

import com.midenix.videoengine.factory.SlideDrawImageFactory;
import com.midenix.videoengine.render.SlideRenderer;
import com.midenix.videoengine.session.bean.SlideDrawItem;
import com.midenix.videoengine.session.bean.SlideImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the draw items for one transition step. Subclasses only position the items this class
 * creates.
 */
public abstract class SlideTransition {
    // Quad corners of the image rect as x, y pairs, computed on first use
    protected float[] corners;

    public List<SlideDrawItem> buildFrames(RectF imageRect, SlideImage beforeImage, SlideImage afterImage) {
        // corners are filled on first use and refilled whenever the rect size changes.
        // They are rect-local: a 100x50 rect gives {0,0, 0,50, 100,0, 100,50}.
        if (null == corners || corners[6] != imageRect.width() || corners[7] != imageRect.height()) {
            float w = imageRect.width();
            float h = imageRect.height();

            corners = new float[]{
                    0, 0,
                    0, h,
                    w, 0,
                    w, h
            };
        }
        List<SlideDrawItem> frames = new ArrayList<>();
        // Only the in state uses afterImage. A null afterImage yields just the before item.
        if (beforeImage.status == SlideImage.Status.in) {
            List<SlideDrawItem> tp = null;
            if (null != afterImage) {
                tp = createStaticFrame(imageRect, beforeImage.progress, afterImage);
            }

            SlideDrawItem before_item = SlideDrawImageFactory.INS.createImage(beforeImage, SlideRenderer.defaultValue);

            applyIn(imageRect, before_item, beforeImage.progress);

            if (tp != null) {
                // draw order of the two images follows the effect's ordering flag
                if (beforeImage.effect.asc) {
                    frames.addAll(tp);
                    frames.add(before_item);
                } else {
                    frames.add(before_item);
                    frames.addAll(tp);
                }
            } else {
                frames.add(before_item);
            }
        } else {
            // In any other status afterImage is ignored and exactly one item is returned.
            SlideDrawItem before_item = SlideDrawImageFactory.INS.createImage(beforeImage, SlideRenderer.defaultValue);
            applyOut(imageRect, before_item, beforeImage.progress);
            frames.add(before_item);
        }
        return frames;
    }

    protected List<SlideDrawItem> createStaticFrame(RectF imageRect, float progress, SlideImage afterImage) {
        List<SlideDrawItem> frames = new ArrayList<>();
        // The after image is posed with the same progress as the before image.
        SlideDrawItem one = SlideDrawImageFactory.INS.createImage(afterImage, SlideRenderer.frameCount);
        applyStatic(imageRect, one, progress);
        frames.add(one);
        return frames;
    }

    protected abstract void applyOut(RectF imageRect, SlideDrawItem afterItem, float progress);

    protected abstract void applyIn(RectF imageRect, SlideDrawItem afterItem, float progress);

    protected abstract void applyStatic(RectF imageRect, SlideDrawItem item, float progress);
}
