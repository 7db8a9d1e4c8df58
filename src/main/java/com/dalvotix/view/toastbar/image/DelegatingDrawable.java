/*
 * Placeholder bitmap drawable that draws nothing until its inner drawable is set, then forwards
 * drawing to it.
 */
package com.dalvotix.view.toastbar.image;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DelegatingDrawable extends BitmapDrawable {

	protected Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}
}
