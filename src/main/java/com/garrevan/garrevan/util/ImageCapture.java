package com.garrevan.garrevan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;

import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.Constant;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.baseapp.R;

import java.io.File;

/**
 * Picks a picture for the avatar from the camera or the album and has it cropped. The activity
 * gets the results as request codes 0 (camera), 1 (album) and 2 (cropped, in getData()), and
 * calls openCamera once the camera permission is granted.
 */
public class ImageCapture {
	private final Activity activity;
	private final File cameraFile;
	private final File cropFile;

	public ImageCapture(Activity activity) {
		this.activity = activity;
		File dir = new File(Constant.SOFT_PATH);
		dir.mkdirs();
		cameraFile = new File(dir, "avatar_camera.jpg");
		cropFile = new File(dir, "avatar_crop.jpg");
	}

	public void showPicDialog(String title) {
		final CloudDialog dialog = DialogUtil.createDialog(activity, DialogUtil.LISTVIEWDIALOG);
		dialog.setTitle(title);
		dialog.setListviewAdapter(new String[]{activity.getString(R.string.title_camera), "Album"});
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (position == 1) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					activity.startActivityForResult(intent, 1);
				} else if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA)) {
					openCamera();
				} else {
					PermissionUtil.requestPermission(activity, Manifest.permission.CAMERA);
				}
			}
		});
		dialog.show();
	}

	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cameraFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * @param data the result of the album (type 1); the camera (type 0) wrote to its own file
	 */
	public void startPhotoZoom(Intent data, int type, int width, int height) {
		Uri source = type == 0 ? uriOf(cameraFile) : data.getData();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * The cropped picture.
	 */
	public File getData() {
		return cropFile;
	}

	private Uri uriOf(File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
		}
		return Uri.fromFile(file);
	}
}
