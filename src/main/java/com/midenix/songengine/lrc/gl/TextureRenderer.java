/*
 * Draws a bitmap onto a quad using one of two GLES20 programs: a plain one and one with an alpha
 * uniform. Texture names are generated in the constructor and shader programs in initPrograms,
 * which must run before draw because draw uses the handles it fills. Each draw picks the program
 * from the alpha value, binds the texture to unit 0 and sets the alpha uniform if needed. It then
 * optionally uploads the bitmap, points the attributes at the vertex buffers and draws a strip of
 * 4 vertices.
 */
package com.midenix.songengine.lrc.gl;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.lannonia.res.AppResources;
import com.midenix.songengine.utils.StreamUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureRenderer {

    protected Context context;
    protected int programHandle = 0;
    protected int positionHandle;
    protected int texCoordHandle;

    protected int alphaProgramHandle = 0;
    protected int alphaPositionHandle;
    protected int alphaTexCoordHandle;
    protected int alphaCoefficientsHandle;

    /**
     * GL texture names; textureLocations is parallel to it, so index i holds the sampler uniform
     * used for textures[i] in bindTexture.
     */
    protected int[] textures;
    protected int[] textureLocations;

    protected FloatBuffer texCoordBuffer;
    protected FloatBuffer vertexBuffer;

    public TextureRenderer(Context context, int numOfTextures) {
        this.context = context;
        textures = new int[numOfTextures];
        textureLocations = new int[numOfTextures];

        // Generating texture names is a GL call, so the constructor must run on a thread with a
        // current GL context.
        glGenTextures(numOfTextures, textures, 0);

        // Default buffers built from QuadData, used by draw whenever a caller passes null.
        texCoordBuffer = toFloatBuffer(QuadData.texCoords);

        vertexBuffer = toFloatBuffer(QuadData.positions);
    }

    public void release() {
        glDeleteTextures(textures.length, textures, 0);
    }

    protected void bindTexCoordAttrib(int texCoordLocation, FloatBuffer src) {
        // Two floats (u, v) per vertex, so the stride is 2 × 4 = 8 bytes.
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 8, src);
        glEnableVertexAttribArray(texCoordLocation);
    }

    protected void bindPositionAttrib(int positionLocation, FloatBuffer src) {
        // Three floats (x, y, z) per vertex, a stride of 12 bytes.
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 3 * 4, src);
        glEnableVertexAttribArray(positionLocation);
    }

    protected void bindTexture(int textureIndex, int activeTextureIndex) {
        // An out-of-range index skips binding entirely, leaving whatever texture was bound before.
        if (textureIndex < textures.length) {
            glActiveTexture(GL_TEXTURE0 + activeTextureIndex);
            glBindTexture(GL_TEXTURE_2D, textures[textureIndex]);
            // The sampler is given the unit number, e.g. unit 0 for GL_TEXTURE0.
            glUniform1i(textureLocations[textureIndex], activeTextureIndex);

            // Parameters apply to the texture just bound, so they are reset on every bind: linear
            // filtering and edge clamping.
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        }
    }

    protected FloatBuffer toFloatBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct, in native byte order,
        // 4 bytes per float, and rewound after the put.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);

        return buffer;
    }

    protected int createProgram(String vertexSource, String fragmentSource) throws GLESException {
        int program = GlUtils.createProgram(vertexSource, fragmentSource);
        if (program == 0) {
            throw new GLESException("failed creating program");
        }
        return program;
    }

    protected void initPrograms() throws GLESException {
        initMainProgram();
        initAlphaProgram();
    }

    private void initMainProgram() throws GLESException {
        // The main program and its attribute locations are set up only once, while the handle is
        // still 0.
        if (programHandle == 0) {
            programHandle = loadProgram(AppResources.Shader.vertex_shader, AppResources.Shader.fragment_shader);
            positionHandle = glGetAttribLocation(programHandle, "aPosition");
            texCoordHandle = glGetAttribLocation(programHandle, "aTextureCoord");
        }
    }

    private void initAlphaProgram() throws GLESException {
        if (alphaProgramHandle == 0) {
            // The alpha program is built once, but its locations are looked up again on every
            // call.
            alphaProgramHandle = loadProgram(AppResources.Shader.vertex_shader_alpha, AppResources.Shader.fragment_shader_alpha);
        }

        alphaPositionHandle = glGetAttribLocation(alphaProgramHandle, "aPosition");
        alphaTexCoordHandle = glGetAttribLocation(alphaProgramHandle, "aTextureCoord");
        alphaCoefficientsHandle = glGetUniformLocation(alphaProgramHandle, "alphaCoefficients");
    }

    protected void draw(Bitmap bitmap, int textureIndex, float alpha, FloatBuffer texCoordBuffer, FloatBuffer vertexBuffer, boolean reloadTexture) {
        if (texCoordBuffer == null) {
            texCoordBuffer = this.texCoordBuffer;
        }

        if (vertexBuffer == null) {
            vertexBuffer = this.vertexBuffer;
        }

        // Alpha below 1, e.g. 0.5, uses blending and the alpha program; 1 or more draws opaque
        // with the main program.
        boolean mixAlpha = alpha < 1.0f;
        int program;
        int pHandle;
        int tHandle;

        if (mixAlpha) {
            glEnable(GL_BLEND);
            glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
            glEnable(32970);

            program = alphaProgramHandle;
            pHandle = alphaPositionHandle;
            tHandle = alphaTexCoordHandle;
        } else {
            program = programHandle;
            pHandle = positionHandle;
            tHandle = texCoordHandle;
        }

        glUseProgram(program);
        bindTexture(textureIndex, 0);
        if (mixAlpha) {
            // glUniform applies to the current program, so this must come after glUseProgram.
            glUniform1f(alphaCoefficientsHandle, alpha);
        }
        // Uploading after bindTexture makes texImage2D write into textures[textureIndex] on unit
        // 0.
        uploadBitmap(bitmap, reloadTexture);
        bindTexCoordAttrib(tHandle, texCoordBuffer);
        bindPositionAttrib(pHandle, vertexBuffer);

        // Four vertices as a triangle strip form the two triangles of one quad.
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        if (mixAlpha) {
            glDisable(GL_BLEND);
        }
    }

    protected void uploadBitmap(Bitmap bitmap, boolean reloadTexture) {
        // With reloadTexture false, or with no bitmap, the texture keeps its earlier contents.
        if (bitmap != null && reloadTexture) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }

    protected int loadProgram(int vertexShaderLoc, int fragmentShaderLoc) throws GLESException {
        int program = 0;

        try {
            byte[] fragmentSource = StreamUtils.readBytes(context.getResources().openRawResource(fragmentShaderLoc));
            byte[] vertexSource = StreamUtils.readBytes(context.getResources().openRawResource(vertexShaderLoc));
            program = createProgram(new String(vertexSource), new String(fragmentSource));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return program;
    }
}
