package com.garrevan.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.request.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files of the app under Constant.SOFT_PATH on the sd card. A folder argument is relative to
 * SOFT_PATH; null or "" means SOFT_PATH itself.
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * SOFT_PATH/folder/name.
	 */
	public static File getSdcardFile(String folder, String name) {
		StringBuilder path = new StringBuilder(Constant.SOFT_PATH);
		if (folder != null && folder.length() > 0) {
			path.append(File.separator).append(folder);
		}
		return new File(path.append(File.separator).append(name).toString());
	}

	/**
	 * Creates the app folder when missing.
	 *
	 * @return true when the folder can be used
	 */
	public static boolean initSdcard() {
		File dir = new File(Constant.SOFT_PATH);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean sdcardFileExist(String folder, String name) {
		return name != null && getSdcardFile(folder, name).exists();
	}

	public static boolean sdcardFileExist(String name) {
		return sdcardFileExist(null, name);
	}

	/**
	 * @return the file opened for reading, or null when it is missing
	 */
	public static InputStream readSdcardFile(String folder, String name) {
		try {
			return new FileInputStream(getSdcardFile(folder, name));
		} catch (IOException e) {
			Log.e(TAG, "readSdcardFile fail:" + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the UTF-8 text of the file, or null when it cannot be read
	 */
	public static String readSdcardFileContent(String folder, String name) {
		InputStream in = readSdcardFile(folder, name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out, 0, null);
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "readSdcardFileContent fail:" + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes a downloaded file to SOFT_PATH/request.getPath()/request.getFileName(), telling the
	 * request the percentage written when the size is known (fileSize is the length plus one, 0
	 * when unknown).
	 */
	public static void writeSdcardFile(long fileSize, InputStream is, BaseRequest request) throws IOException {
		File file = getSdcardFile(request.getPath(), request.getFileName());
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			copy(is, out, fileSize - 1, request);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes text to SOFT_PATH/folder/name, replacing the file.
	 */
	public static void writeSdcardFile(String folder, String name, String content) {
		File file = getSdcardFile(folder, name);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "writeSdcardFile fail:" + e.getMessage());
		}
	}

	/**
	 * Writes a downloaded file to the app's private files folder.
	 */
	public static void writeFlashFile(String fileName, InputStream is) throws IOException {
		OutputStream out = Global.context.openFileOutput(fileName, 0);
		try {
			copy(is, out, 0, null);
		} finally {
			out.close();
		}
	}

	public static boolean deleteSdcardFile(String folder, String name) {
		return getSdcardFile(folder, name).delete();
	}

	/**
	 * Deletes SOFT_PATH/folder/name with everything in it.
	 */
	public static void deleteSdcardFolder(String folder, String name) {
		delete(getSdcardFile(folder, name));
	}

	/**
	 * Deletes the folder at this absolute path with everything in it.
	 */
	public static void delFolder(String path) {
		delete(new File(path));
	}

	/**
	 * Deletes a zip file (or folder) at this absolute path.
	 */
	public static void delZipFolder(String path) {
		delete(new File(path));
	}

	public static void renameFolder(String folder, String oldName, String newName) {
		if (!getSdcardFile(folder, oldName).renameTo(getSdcardFile(folder, newName))) {
			Log.e(TAG, "rename " + oldName + " to " + newName + " fail");
		}
	}

	/**
	 * The number of files and folders in dir, counting those of its subfolders when recursive,
	 * so it compares with the number of entries of the zip it was unpacked from.
	 */
	public static long getFileCount(File dir, boolean recursive) {
		long count = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				count++;
				if (recursive && f.isDirectory()) {
					count += getFileCount(f, true);
				}
			}
		}
		return count;
	}

	/**
	 * The device types of the catalog file folder/name: the children of its first data entry.
	 */
	public static JSONArray loadDeviceTypes(String folder, String name) {
		String json = readSdcardFileContent(folder, name);
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json).getJSONArray("data").getJSONObject(0).getJSONArray("children");
		} catch (JSONException e) {
			Log.e(TAG, "loadDeviceTypes fail:" + e.getMessage());
			return null;
		}
	}

	public static Bitmap loadImgBitmap(String folder, String name) {
		if (!sdcardFileExist(folder, name)) {
			return null;
		}
		return BitmapFactory.decodeFile(getSdcardFile(folder, name).getAbsolutePath());
	}

	public static Drawable loadImg(String folder, String name) {
		Bitmap bitmap = loadImgBitmap(folder, name);
		return bitmap == null ? null : BitmapToDrawable(bitmap);
	}

	public static Drawable BitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(Global.context.getResources(), bitmap);
	}

	/**
	 * A product icon of the catalog, kept in BitmapCache once loaded.
	 */
	public static Bitmap loadProductBitmap(String folder, String icon) {
		return loadCached(folder, icon);
	}

	public static Drawable loadProductDrawable(String folder, String icon) {
		Bitmap bitmap = loadCached(folder, icon);
		return bitmap == null ? null : BitmapToDrawable(bitmap);
	}

	/**
	 * An image of a device's control page (in the folder of its page zip), kept in BitmapCache.
	 */
	public static Bitmap loadBitmapFromCache(Device device, String img) {
		return loadCached(device.getFolderName(), img);
	}

	public static Drawable loadImgFromCache(Device device, String img) {
		Bitmap bitmap = loadBitmapFromCache(device, img);
		return bitmap == null ? null : BitmapToDrawable(bitmap);
	}

	private static Bitmap loadCached(String folder, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		String key = folder + File.separator + name;
		Bitmap bitmap = BitmapCache.instance().getBitmap(key);
		if (bitmap == null) {
			bitmap = loadImgBitmap(folder, name);
			if (bitmap != null) {
				BitmapCache.instance().addCacheBitmap(bitmap, key);
			}
		}
		return bitmap;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	/**
	 * Copies in to out; with a known total and a request, reports each new percentage to it.
	 */
	private static void copy(InputStream in, OutputStream out, long total, BaseRequest request) throws IOException {
		byte[] buffer = new byte[4096];
		long done = 0;
		int lastPercent = -1;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			if (request != null && total > 0) {
				int percent = (int) (done * 100 / total);
				if (percent != lastPercent) {
					lastPercent = percent;
					request.onProgress(percent);
				}
			}
		}
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException ignored) {
			// nothing to do
		}
	}
}
