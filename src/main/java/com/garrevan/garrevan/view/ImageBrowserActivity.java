package com.garrevan.garrevan.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;

/**
 * Swipes through the pictures of the folder given as the "folder" extra (the camera's
 * screenshots), newest first.
 */
public class ImageBrowserActivity extends BaseActivity {
	private File[] images = new File[0];

	@Override
	protected void loadViewLayout() {
		String folder = getIntent().getStringExtra("folder");
		if (folder != null) {
			File[] files = new File(folder).listFiles(new FileFilter() {
				@Override
				public boolean accept(File f) {
					String name = f.getName().toLowerCase();
					return f.isFile() && (name.endsWith(".jpg") || name.endsWith(".png"));
				}
			});
			if (files != null) {
				// the names are capture times (yyyyMMddHHmmss)
				Arrays.sort(files, Collections.reverseOrder());
				images = files;
			}
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageBrowserActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageBitmap(decode(images[position]));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}

	/**
	 * Decoded at about the screen's size.
	 */
	private Bitmap decode(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
