/*
 * Image widget backed by an Android ImageView that can show a local image, a frame animation or a
 * bitmap fetched over HTTP. Image and URL strings are first resolved through
 * ParserUtil.explainVariable. getBitmapFromUrl downloads and decodes the bitmap on a new thread,
 * then passes it in a SUCCESS message to handler, which sets it on the view.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.util.ParserUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageView extends BaseView {
	private String fit;
	private String tint;
	private String url;

	/**
	 * Message code that links the download thread to handler.
	 */
	private static final int SUCCESS = 1;
	public ImageView(Context ctx) {
		super(ctx);
		View imageView = new android.widget.ImageView(ctx);
		this.view = imageView;
		this.view.setId(viewIdCounter);
	}

	@Override
	public void setImg(String img, boolean isSendDatapoint) {
		super.setImg(img, isSendDatapoint);
		if (img != null) {
			android.widget.ImageView imageView = (android.widget.ImageView) view;
			Drawable tmpImg = loadImg(img);
			// When loadImg returns null, the current image stays here, whereas show() sets the
			// result even when it is null.
			if (tmpImg != null)
				imageView.setImageDrawable(tmpImg);
		}
	}

	/**
	 * @param gapTime
	 *            ms
	 */
	public void startFrameAnim(int gapTime, boolean onece, Drawable[] images) {
		if (images == null) {
			return;
		}

		AnimationDrawable mAnimationDrawable = new AnimationDrawable();

		// Frames start at index 0. Null entries are skipped. Each
		// frame lasts gapTime ms.
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null)
				mAnimationDrawable.addFrame(images[i], gapTime);
		}
		// When onece is true the animation loops, and when false it plays once. The animation is
		// set as the background and the image is cleared so nothing covers the frames.
		mAnimationDrawable.setOneShot(!onece);
		android.widget.ImageView imageView = (android.widget.ImageView) view;
		Util.setBackgroundCompatible(imageView, mAnimationDrawable);
		imageView.setImageDrawable(null);
		mAnimationDrawable.start();
	}

	@Override
	public View updateView(View view) {
		// Creates a new ImageView when none is given, before handing it to the base class.
		if (view == null) {
			view = new android.widget.ImageView(this.context);
		}
		return super.updateView(view);
	}

	@Override
	public void show() {
		super.show();
		android.widget.ImageView imageView = (android.widget.ImageView) this.view;
		if (this.img != null) {
			String tmp = ParserUtil.explainVariable(this.xmlContainer, this.img);
			Drawable tmpImg = loadImg(tmp);
			imageView.setImageDrawable(tmpImg);
		}
		if ((this.fit != null) && this.fit.equals("xy"))
			imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		if(this.url != null) {
			String tmp = ParserUtil.explainVariable(this.xmlContainer, this.url);
			if(tmp.startsWith("http://")){
				getBitmapFromUrl(tmp);
			}
		}
		// Only tints written as "#"-prefixed colors are applied, as a color filter.
		if((this.tint != null) && this.tint.startsWith("#")) {
			imageView.setColorFilter(Color.parseColor(this.tint));
		}
	}

	public void setUrl(String url){
		this.url = url;
		if(this.url != null){
			String tmp = ParserUtil.explainVariable(this.xmlContainer, this.url);
			if(tmp.startsWith("http://")){
				getBitmapFromUrl(tmp);
			}
		}
	}

	//通过url获得bitmap并将图片显示
	private Handler handler = new Handler(){
		// The Handler is built without a Looper, so it runs on the thread that constructed this
		// widget. That thread must have a Looper, normally the UI thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					if(view!=null)
					((android.widget.ImageView)view).setImageBitmap((Bitmap)msg.obj);
					break;
			}
		}
	};
	private void getBitmapFromUrl(final String src){
		new Thread() {
            public void run () {
                try {
                    URL url = new URL(src);
                    HttpURLConnection conn = (HttpURLConnection)
                            url.openConnection();
                    try {
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    try {
                    // decodeStream returns null when the data cannot be decoded, and that null is
                    // still sent and set on the view.
                    Bitmap myBitmap = BitmapFactory.decodeStream(is);
                    //建立消息对象
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = myBitmap;
                    handler.sendMessage(msg);
                    } finally {
                        // The inner finally closes the stream and the outer one then disconnects.
                        // An IOException thrown before sendMessage is logged and leaves the image
                        // unchanged.
                        is.close();
                    }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
					Log.e("Exception", e.getMessage());
                }
            }
        }.start();
	}
}
