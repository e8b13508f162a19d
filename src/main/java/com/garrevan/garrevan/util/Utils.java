package com.garrevan.garrevan.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrevan.base.domain.Device;
import com.ixritec.machtalk.bean.export.Group;

import java.util.HashSet;

public class Utils {

	/**
	 * Copies a device of the cloud's list into the app's device.
	 */
	public static void cloneFromSDkDevice(com.ixritec.machtalk.bean.export.Device from, Device to) {
		to.setId(from.getDid());
		to.setModelId(from.getModelId());
		to.setName(from.getName());
		to.setFirm(from.getFirm());
		to.setProduct(from.getProduct());
		to.setModel(from.getModel());
		to.setResVer(from.getResVer());
		to.setPin(from.getPin());
		to.setLanPin(from.getLanPin());
		to.setPid(from.getPid());
		to.setOrder(from.getOrder());
		to.setBindTime(from.getBindTime());
		to.setDefault(from.isDefault());
		to.setHost(from.isHost());
		to.setIsOld(from.isOld());
		to.setIsVirtual(from.isVirtual());
		to.setH5(from.isH5());
		to.setOtaStatus(from.getOtaStatus());
		to.setOnline(from.isOnline());
		to.setLanOnline(from.isLanOnline());
	}

	/**
	 * Copies the app's device into a device of the SDK (for the SDK's requests on it).
	 */
	public static void cloneToSDkDevice(Device from, com.ixritec.machtalk.bean.export.Device to) {
		to.setDid(from.getId());
		to.setModelId(from.getModelId());
		to.setName(from.getName());
		to.setFirm(from.getFirm());
		to.setProduct(from.getProduct());
		to.setModel(from.getModel());
		to.setResVer(from.getResVer());
		to.setPin(from.getPin());
		to.setLanPin(from.getLanPin());
		to.setPid(from.getPid());
		to.setOrder(from.getOrder());
		to.setBindTime(from.getBindTime());
		to.setDefault(from.isDefault());
		to.setHost(from.isHost());
		to.setIsOld(from.isOld());
		to.setIsVirtual(from.isVirtual());
		to.setH5(from.isH5());
		to.setOtaStatus(from.getOtaStatus());
		to.setOnline(from.isOnline() ? 1 : 0);
		to.setLanOnline(from.isLanOnline());
	}

	/**
	 * Copies a group of the cloud's list into the app's group.
	 */
	public static void cloneGroup(Group from, com.garrevan.base.domain.Group to) {
		to.setGroupId(from.getId());
		to.setName(from.getName());
		to.setDids(from.getDids() == null ? new HashSet<String>() : new HashSet<String>(from.getDids()));
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * Gives a list inside a ScrollView the full height of its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * A translucent status bar, so the page's top draws behind it. Called before setContentView.
	 */
	public static void setStatus(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
