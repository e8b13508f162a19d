package com.garrevan.view.util.font;

import android.content.Context;
import android.graphics.Typeface;

import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts a page names, once each: a path under the device folders (Constant.SOFT_PATH)
 * is read from there, anything else from the app's assets. A font that cannot be read gives null.
 */
public class TypefaceLoader {
	private static final String TAG = TypefaceLoader.class.getSimpleName();

	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public static Typeface getTypeface(Context context, String fontFace) {
		synchronized (typefaces) {
			if (!typefaces.containsKey(fontFace)) {
				Typeface tf = null;
				try {
					File file = new File(Constant.SOFT_PATH, fontFace);
					if (file.exists()) {
						tf = Typeface.createFromFile(file);
					} else {
						tf = Typeface.createFromAsset(context.getAssets(), fontFace);
					}
				} catch (RuntimeException e) {
					Log.e(TAG, "Font " + fontFace + " can not be loaded: " + e.getMessage());
				}
				typefaces.put(fontFace, tf);
			}
			return typefaces.get(fontFace);
		}
	}

	/**
	 * The font used where a page names none.
	 */
	public static Typeface getDefaultTypeface() {
		return Typeface.DEFAULT;
	}
}
