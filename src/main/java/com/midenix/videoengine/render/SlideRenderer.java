package com.midenix.videoengine.render;

import android.content.Context;

import com.midenix.songengine.lrc.gl.GLESException;
import com.midenix.videoengine.factory.SlideDrawImageFactory;
import com.midenix.videoengine.session.SlideSession;
import com.midenix.videoengine.session.bean.SlideDrawItem;

public class SlideRenderer extends MaskRenderer {

    public static int frameCount;
    public static int defaultValue = 1;

    private SlideSession session;

    public SlideRenderer(Context context, SlideSession session) {
        super(context, 3);
        this.textureUnit = 2;
        this.session = session;
    }

    public void drawFrame() throws GLESException {
        long time = System.currentTimeMillis() - session.startTime - session.pausedDuration;
        session.updateFrame(time);

        initPrograms();
        for (SlideDrawItem tuple : session.drawItems) {
            drawImage(tuple, tuple.drawIndex);
            SlideDrawImageFactory.INS.release(tuple);
        }
        session.releasePrevious();
    }

    private void drawImage(SlideDrawItem drawItem, int texture) throws GLESException {
        boolean isFirstTime = !drawItem.image.drawn;

        if (drawItem.image.textureBuffer == null) {
            drawItem.image.textureBuffer = toFloatBuffer(drawItem.vertices);
        }

        drawItem.image.textureBuffer.clear();
        drawItem.image.textureBuffer.put(drawItem.vertices).position(0);

        if (drawItem.filter == null) {
            draw(drawItem.image.bitmap, texture, drawItem.scale, null, drawItem.image.textureBuffer, isFirstTime);
        } else {
            drawMask(drawItem.image.bitmap, texture, drawItem.scale, drawItem.filter, null, drawItem.image.textureBuffer, isFirstTime);
        }

        drawItem.image.drawn = true;
    }
}
