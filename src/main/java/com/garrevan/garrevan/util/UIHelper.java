package com.garrevan.garrevan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.garrevan.base.util.BitmapCache;
import com.garrevan.base.util.Log;
import com.ixritec.machtalk.util.Server;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows pictures of the cloud in views. A picture is fetched once over HTTP on a background
 * thread and then kept in the BitmapCache.
 */
public class UIHelper {
	private static final String TAG = UIHelper.class.getSimpleName();
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** the last url asked for each view, so a late picture does not land on a reused list row */
	private static final Map<View, String> wanted = Collections.synchronizedMap(new WeakHashMap<View, String>());

	public static void setImgFromUrl(String url, ImageView imageView) {
		load(imageView, url);
	}

	/**
	 * Shows the placeholder (a drawable or colour resource) until the picture of fileId, a file
	 * id of the cloud or a full URL, is there. An ImageView gets it as its image, another view
	 * as its background.
	 */
	public static void imageLoader(View view, String fileId, int placeholder) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(placeholder);
		} else {
			view.setBackgroundResource(placeholder);
		}
		if (fileId == null) {
			wanted.remove(view);
			return;
		}
		load(view, fileId.startsWith("http://") || fileId.startsWith("https://")
				? fileId : Server.baseUrl + "/file/download/" + fileId);
	}

	private static void load(final View view, final String url) {
		if (url == null) {
			return;
		}
		wanted.put(view, url);
		Bitmap cached = BitmapCache.instance().getBitmap(url);
		if (cached != null) {
			show(view, cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					Response response = client.newCall(new Request.Builder().url(url).build()).execute();
					if (response.isSuccessful() && response.body() != null) {
						bitmap = BitmapFactory.decodeStream(response.body().byteStream());
					}
					response.close();
				} catch (Exception e) {
					Log.e(TAG, "image load failed: " + url + " " + e.getMessage());
				}
				if (bitmap == null) {
					return;
				}
				BitmapCache.instance().addCacheBitmap(bitmap, url);
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(wanted.get(view))) {
							show(view, result);
						}
					}
				});
			}
		}).start();
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
