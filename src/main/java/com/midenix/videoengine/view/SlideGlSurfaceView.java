package com.midenix.videoengine.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.midenix.videoengine.session.bean.SlideImage;
import com.midenix.videoengine.slide.SlideSurfaceRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows image files as a slide show through SlideSurfaceRenderer (GLES 2.0).
 */
public class SlideGlSurfaceView extends GLSurfaceView {

    private SlideSurfaceRenderer renderer;

    public SlideGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        renderer = new SlideSurfaceRenderer(context, this);
        setRenderer(renderer);
    }

    /**
     * Starts the show with the given image files. Only the first call starts it.
     */
    public void setSlides(List<String> paths) {
        List<SlideImage> images = new ArrayList<>();
        for (String path : paths) {
            SlideImage image = new SlideImage();
            image.path = path;
            images.add(image);
        }
        renderer.start(images);
    }

    public void pause() {
        renderer.pause();
    }

    public void resume() {
        renderer.resume();
    }

    public void release() {
        renderer.stop();
    }
}
