/*
 * Maps pixel corner points inside a rect to a 12-float vertex array, 4 vertices of x, y, z. Each
 * corner is converted to a signed fraction of the rect's half size. That fraction is then
 * multiplied element by element into the QuadData.positions template, and the result is kept in
 * the shared data field.
 */
package com.midenix.songengine.lrc.gl;

import android.graphics.PointF;
import android.graphics.RectF;

public enum TextureUtils {

    INS;

    /**
     * Scratch factors reused by both methods; z factors are always 0, so every output z is 0.
     */
    float[] position = new float[12];
    private float[] data;

    public float[] computeQuad(RectF rect, PointF leftTop, PointF rightBottom) {
        // The result is the QuadData.positions template scaled element by element with position,
        // so the template may hold at most 12 values.
        data = ArrayUtils.INS.copy(QuadData.positions, data);

        float rectHalfWidth = rect.width() / 2;
        float rectHalfHeight = rect.height() / 2;

        // map the corner points into normalized device coordinates
        position[0] = (rectHalfWidth - leftTop.x)/rectHalfWidth;
        // With height 100 the half height is 50, so leftTop.y 30 gives (50−30)/50 = 0.4.
        position[1] = (rectHalfHeight - leftTop.y)/rectHalfHeight;
        position[2] = 0;
        position[3] = (rectHalfWidth - leftTop.x)/rectHalfWidth;
        position[4] = (rightBottom.y - rectHalfHeight)/rectHalfHeight;
        position[5] = 0;
        position[6] = (rightBottom.x - rectHalfWidth)/rectHalfWidth;
        position[7] = (rectHalfHeight - leftTop.y)/rectHalfHeight;
        position[8] = 0;
        position[9] = (rightBottom.x - rectHalfWidth)/rectHalfWidth;
        position[10] = (rightBottom.y - rectHalfHeight)/rectHalfHeight;
        position[11] = 0;

        for (int i = 0; i < data.length; ++i) {
            data[i] = data[i] * position[i];
        }

        return data;
    }

    /**
     * Like computeQuad, but each corner is taken on its own, so the four vertices need not form a
     * rectangle.
     */
    public float[] computeQuadPoints(RectF rect, PointF leftTop, PointF leftBottom, PointF rightTop, PointF rightBottom) {
        data = ArrayUtils.INS.copy(QuadData.positions, data);

        float rectHalfWidth = rect.width() / 2;
        float rectHalfHeight = rect.height() / 2;

        // map the corner points into normalized device coordinates
        position[0] = (rectHalfWidth - leftTop.x)/rectHalfWidth;
        position[1] = (rectHalfHeight - leftTop.y)/rectHalfHeight;
        position[2] = 0;
        position[3] = (rectHalfWidth - leftBottom.x)/rectHalfWidth;
        position[4] = (leftBottom.y - rectHalfHeight)/rectHalfHeight;
        position[5] = 0;
        position[6] = (rightTop.x - rectHalfWidth)/rectHalfWidth;
        position[7] = (rectHalfHeight - rightTop.y)/rectHalfHeight;
        position[8] = 0;
        position[9] = (rightBottom.x - rectHalfWidth)/rectHalfWidth;
        position[10] = (rightBottom.y - rectHalfHeight)/rectHalfHeight;
        position[11] = 0;

        for (int i = 0; i < data.length; ++i) {
            data[i] = data[i] * position[i];
        }

        return data;
    }
}
