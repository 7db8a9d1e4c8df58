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

    public List<SlideDrawItem> buildFrames(RectF imageRect, SlideImage currentImage, SlideImage previousImage) {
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
        // Only the in state uses previousImage. A null previousImage yields just the current item.
        if (currentImage.status == SlideImage.Status.in) {
            List<SlideDrawItem> previousItems = null;
            if (null != previousImage) {
                previousItems = createStaticFrame(imageRect, currentImage.progress, previousImage);
            }

            SlideDrawItem currentItem = SlideDrawImageFactory.INS.createImage(currentImage, SlideRenderer.currentImageTexture);

            applyIn(imageRect, currentItem, currentImage.progress);

            if (previousItems != null) {
                // draw order of the two images follows the effect's ordering flag
                if (currentImage.effect.currentOnTop) {
                    frames.addAll(previousItems);
                    frames.add(currentItem);
                } else {
                    frames.add(currentItem);
                    frames.addAll(previousItems);
                }
            } else {
                frames.add(currentItem);
            }
        } else {
            // In any other status previousImage is ignored and exactly one item is returned.
            SlideDrawItem currentItem = SlideDrawImageFactory.INS.createImage(currentImage, SlideRenderer.currentImageTexture);
            applyOut(imageRect, currentItem, currentImage.progress);
            frames.add(currentItem);
        }
        return frames;
    }

    protected List<SlideDrawItem> createStaticFrame(RectF imageRect, float progress, SlideImage previousImage) {
        List<SlideDrawItem> frames = new ArrayList<>();
        // The previous image is posed with the same progress as the current image.
        SlideDrawItem previousItem = SlideDrawImageFactory.INS.createImage(previousImage, SlideRenderer.previousImageTexture);
        applyStatic(imageRect, previousItem, progress);
        frames.add(previousItem);
        return frames;
    }

    protected abstract void applyOut(RectF imageRect, SlideDrawItem currentItem, float progress);

    protected abstract void applyIn(RectF imageRect, SlideDrawItem currentItem, float progress);

    protected abstract void applyStatic(RectF imageRect, SlideDrawItem item, float progress);
}
