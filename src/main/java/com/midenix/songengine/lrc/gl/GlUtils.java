/*
 * Wraps GLES20 calls for draining errors and building shader programs. compileShader returns a
 * shader id, or 0 on a failed compile. createProgram turns a 0 from either shader into a
 * GLESException but returns 0 for a failed link, leaving that case to the caller.
 */
package com.midenix.songengine.lrc.gl;

import android.opengl.GLES20;

public class GlUtils {
    /**
     * Drains every pending GL error; ignoredError is skipped and the first other code is thrown.
     */
    public static void checkError(String op, int ignoredError) throws GLESException {
        for (int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; error = GLES20.glGetError()) {
            if (error != ignoredError) {
                throw new GLESException(op + ": glError " + error);
            }
        }
    }

    /**
     * The one-argument form ignores GL_INVALID_ENUM, so only other pending error codes throw.
     */
    public static void checkError(String op) throws GLESException {
        checkError(op, GLES20.GL_INVALID_ENUM);
    }

    private static int compileShader(int shaderType, String source) throws GLESException {
        int shader = GLES20.glCreateShader(shaderType);
        checkError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A zero compile status means failure: the shader is deleted and 0 is returned, which
        // createProgram reports as an exception.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) throws GLESException {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            throw new GLESException("load vertex shader error");
        }
        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            throw new GLESException("load fragment shader error");
        }

        int program = GLES20.glCreateProgram();
        checkError("glCreateProgram");

        GLES20.glAttachShader(program, vertexShader);
        checkError("glAttachShader");
        GLES20.glAttachShader(program, pixelShader);
        checkError("glAttachShader");

        GLES20.glLinkProgram(program);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // A link failure deletes the program and returns 0 rather than throwing;
        // TextureRenderer.createProgram converts that 0 into a GLESException.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }

        return program;
    }
}
