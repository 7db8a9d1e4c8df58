/*
 * Draws one slideshow frame from a SlideSession. It computes play time with paused intervals
 * removed, has the session build the frame's draw items, then draws each item plainly or through a
 * mask and returns it to the pool. The constructor asks the base class for three textures and puts
 * the mask sampler in slot 2.
 */
package com.midenix.videoengine.render;

import android.content.Context;

import com.midenix.songengine.lrc.gl.GLESException;
import com.midenix.videoengine.factory.SlideDrawImageFactory;
import com.midenix.videoengine.session.SlideSession;
import com.midenix.videoengine.session.bean.SlideDrawItem;

public class SlideRenderer extends MaskRenderer {

    public static int previousImageTexture;
    public static int currentImageTexture = 1;

    private SlideSession session;

    public SlideRenderer(Context context, SlideSession session) {
        super(context, 3);
        this.textureUnit = 2;
        this.session = session;
    }

    public void drawFrame() throws GLESException {
        // Wall-clock time minus pauses; for example, a start at 10000 ms, 1500 ms paused and a
        // current time of 15000 ms give 3500 ms.
        long time = System.currentTimeMillis() - session.startTime - session.pausedDuration;
        session.updateFrame(time);

        initPrograms();
        for (SlideDrawItem tuple : session.drawItems) {
            drawImage(tuple, tuple.textureIndex);
            // Items go back to the pool right away, while session.drawItems still refers to them
            // until the next updateFrame replaces the list.
            SlideDrawImageFactory.INS.release(tuple);
        }
        session.releasePrevious();
    }

    private void drawImage(SlideDrawItem drawItem, int textureIndex) throws GLESException {
        // An image's first draw forces its bitmap upload; drawn is cleared again by
        // SlideImage.reset when the image becomes current.
        boolean isFirstTime = !drawItem.image.drawn;

        if (drawItem.image.vertexBuffer == null) {
            drawItem.image.vertexBuffer = toFloatBuffer(drawItem.vertices);
        }

        // The buffer is made once per image, refilled with this frame's vertices and rewound so
        // reading starts at the first vertex.
        drawItem.image.vertexBuffer.clear();
        drawItem.image.vertexBuffer.put(drawItem.vertices).position(0);

        if (drawItem.filter == null) {
            draw(drawItem.image.bitmap, textureIndex, drawItem.scale, null, drawItem.image.vertexBuffer, isFirstTime);
        } else {
            drawMask(drawItem.image.bitmap, textureIndex, drawItem.scale, drawItem.filter, null, drawItem.image.vertexBuffer, isFirstTime);
        }

        drawItem.image.drawn = true;
    }
}
