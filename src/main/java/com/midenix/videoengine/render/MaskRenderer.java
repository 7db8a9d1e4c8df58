/*
 * Extends TextureRenderer with a second shader program that draws an image through one of two mask
 * bitmaps. drawMask loads the masks lazily and turns on alpha blending. It then makes the mask
 * program current and uploads the image with bindTexture unit argument 0 and the chosen mask with
 * 1. Next it binds the texture-coordinate and vertex buffers, sends scale as the alpha coefficient
 * and draws a four-vertex triangle strip. initPrograms links the mask program after the base
 * programs, and textureUnit picks which textureLocations slot receives the mask sampler.
 */
package com.midenix.videoengine.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.lannonia.res.AppResources;
import com.midenix.songengine.lrc.gl.GLESException;
import com.midenix.songengine.lrc.gl.TextureRenderer;
import com.midenix.videoengine.session.bean.Filter;

import java.nio.FloatBuffer;

public class MaskRenderer extends TextureRenderer {

    /**
     * Index into textureLocations for the mask sampler, also passed to bindTexture when binding
     * the mask; it stays 0 unless a subclass sets it.
     */
    protected int textureUnit;

    /**
     * Zero means not linked yet, so loadProgram runs once and later calls reuse the handle.
     */
    private int program = 0;

    private int positionLocation;
    
    private int texCoordLocation;

    private int alphaLocation;
    
    private Bitmap mask010Bitmap, mask101Bitmap;

    public MaskRenderer(Context context, int textureCount) {
        super(context, textureCount);
    }

    /**
     * Loads the mask bitmaps if they are not loaded yet.
     */
    public void loadMaskBitmaps(){
        // Each mask is decoded at most once and then kept for the renderer's lifetime.
        if (mask010Bitmap == null) {
            mask010Bitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.Drawable.mask010);
        }
        if (mask101Bitmap == null) {
            mask101Bitmap = BitmapFactory.decodeResource(context.getResources(), AppResources.Drawable.mask101);
        }
    }
    
    @Override
    protected void initPrograms() throws GLESException {
        super.initPrograms();
        initMaskProgram();
    }

    /**
     * Looks up the attribute and uniform locations on every call and makes the mask program
     * current, which is why drawMask calls it again before each masked draw.
     */
    private void initMaskProgram() throws GLESException {
        if (program == 0) {
            program = loadProgram(AppResources.Shader.vertex_shader_mask, AppResources.Shader.fragment_shader_mask);
        }
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // textureUnit must be a valid index into the textureLocations array that the base class
        // sized from textureCount.
        textureLocations[textureUnit] = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        alphaLocation = GLES20.glGetUniformLocation(program, "alphaCoefficients");

        GLES20.glUseProgram(program);
    }

    protected void drawMask(Bitmap image, int textureId, float scale, Filter filter, FloatBuffer texCoordBuffer, FloatBuffer vertexBuffer, boolean forceUpload) throws GLESException {
        loadMaskBitmaps();

        // Null buffers fall back to the base renderer's own quad buffers.
        if (texCoordBuffer == null){
            texCoordBuffer = this.texCoordBuffer;
        }
        if (vertexBuffer == null){
            vertexBuffer = this.vertexBuffer;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnable(32970);

        // The two branches differ only in which mask is uploaded. The mask upload is always
        // forced, while the image upload is forced only when the caller asks, as SlideRenderer
        // does on an image's first draw. With any other filter neither branch runs, so whatever
        // program and textures are already current are used.
        if (filter == Filter.mask010) {
            initMaskProgram();
            bindTexture(textureId, 0);
            uploadBitmap(image, forceUpload);
            bindTexture(textureUnit, 1);
            uploadBitmap(mask010Bitmap, true);
        } else if (filter == Filter.mask101) {
            initMaskProgram();
            bindTexture(textureId, 0);
            uploadBitmap(image, forceUpload);
            bindTexture(textureUnit, 1);
            uploadBitmap(mask101Bitmap, true);
        }

        bindTexCoordAttrib(texCoordLocation, texCoordBuffer);
        bindPositionAttrib(positionLocation, vertexBuffer);

        // The scale argument goes to the alphaCoefficients uniform; it does not resize the
        // geometry.
        GLES20.glUniform1f(alphaLocation, scale);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Blending is switched off again so later unmasked draws start without it.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

}
