/*
 * Connects a GLSurfaceView to a SlideSession and a SlideRenderer. start stores the images and
 * preloads the first one; once it is ready, playback begins and the view switches to continuous
 * rendering. onDrawFrame draws only while the session is playing and builds the SlideRenderer
 * lazily on the GL thread. pause and stop return the view to on-demand rendering and resume
 * returns it to continuous, each acting only from the statuses it checks.
 */
package com.midenix.videoengine.slide;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.midenix.songengine.lrc.gl.GLESException;
import com.midenix.songengine.lrc.gl.GlUtils;
import com.midenix.videoengine.render.SlideRenderer;
import com.midenix.videoengine.session.SlideSession;
import com.midenix.videoengine.session.bean.SlideImage;
import com.midenix.videoengine.session.callback.SlideLoadCallback;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SlideSurfaceRenderer implements GLSurfaceView.Renderer {

    private Context context;
    private SlideSession session;
    private GLSurfaceView surfaceView;
    private SlideRenderer drawer;

    public SlideSurfaceRenderer(Context context, GLSurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.session = new SlideSession();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Starts in on-demand mode so that frames are not drawn before playback begins.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        GLES20.glEnable(GL10.GL_TEXTURE_2D);
        try {
            // GLES 2.0 does not accept GL_TEXTURE_2D as a glEnable capability, so GL_INVALID_ENUM
            // is the error code passed to checkError here.
            GlUtils.checkError("glEnable type= " + GL10.GL_TEXTURE_2D, GLES20.GL_INVALID_ENUM);
        } catch (GLESException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // This rect caps the preload decode size and is passed to the transitions.
        session.viewport = new RectF(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (session.status == SlideSession.Status.play) {
            // Built at the first frame drawn while playing, so it is created on the GL thread.
            if (drawer == null) {
                drawer = new SlideRenderer(context, session);
            }
            try {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                drawer.drawFrame();
                GLES20.glFinish();
            } catch (GLESException e) {
                e.printStackTrace();
            }
        }
    }

    public void start(List<SlideImage> images) {
        // Acts only from idle, so once stopped the session never starts again through this method.
        if (session.status == SlideSession.Status.idle) {
            session.setImages(images);
            session.preloadImage(images.get(0), new SlideLoadCallback() {
                @Override
                public void onLoaded() {
                    // Runs on the loader thread once the first image is ready, even if its decode
                    // was skipped.
                    session.play();
                    surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                }
            }, 0);
        }
    }

    public void pause() {
        if (session.status == SlideSession.Status.play) {
            session.pause();
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    public void resume() {
        if (session.status == SlideSession.Status.pause) {
            session.resume();
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    public void stop() {
        // Stopping from prepare marks the first image as released, so a load still running
        // discards its bitmap and never calls onLoaded.
        if (session.status == SlideSession.Status.play || session.status == SlideSession.Status.pause || session.status == SlideSession.Status.prepare) {
            session.stop();
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }
}
