/*
 * Loads a native library by name through SoLoader on API level 17 and below, and through
 * System.loadLibrary on newer releases.
 */
package com.belvolia;

import android.os.Build;

import com.facebook.soloader.SoLoader;

/*
 * 由于加载so库的方式不同，所以需要自己封装一层
 */
public class NativeLibraryLoader {

	public static void loadLibrary(String name) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			SoLoader.loadLibrary(name);
		} else {
			System.loadLibrary(name);
		}
	}

}
