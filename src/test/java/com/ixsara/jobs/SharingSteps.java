package com.ixsara.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.garrevan.baseapp.R;
import com.garrevan.scanlib.camera.CameraManager;
import com.garrevan.scanlib.util.CodeUtil;
import com.ixsara.host.AppHost;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the user of the sharing and family tests does on the screens: log in and out, read and scan a QR code. */
final class SharingSteps {
	static final String HEATER = "IXSHTR000000000001";
	final AppHost host;

	SharingSteps(AppHost host) {
		this.host = host;
		// The scan screen's beep: Android would play the raw resource.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	Activity open(String activity, String... extras) throws Exception {
		Intent it = new Intent().setClassName(AppHost.PACKAGE, activity);
		for (int i = 0; i < extras.length; i += 2) {
			it.putExtra(extras[i], extras[i + 1]);
		}
		return host.launch(it);
	}

	/** Logs out whoever is logged in (My account, log out, confirm), logs in and returns the main screen. */
	Activity login(String phone, String password) throws Exception {
		Activity account = open("com.garrevan.garrevan.view.MyAccountActivity");
		if (account.findViewById(R.id.logout_btn).getVisibility() == View.VISIBLE) {
			account.findViewById(R.id.logout_btn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
			host.follow(1000);
		}
		host.login(phone, password);
		return open("com.garrevan.garrevan.view.MainActivity");
	}

	/** The text of the QR image a share screen shows, read as a scanner would. */
	String shownCode(Activity share) throws Exception {
		ImageView img = share.findViewById(R.id.code);
		assertTrue(host.await(img::isShown, 5000));
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** On the scan screen (opened if needed) Android creates the surface, and the camera sees a picture of the code. */
	Activity scan(String code) throws Exception {
		shadowOf(host.app).grantPermissions("android.permission.CAMERA");
		Activity scan = host.current.getClass().getName().endsWith("ScanCodeActivity") ? host.current
				: open("com.garrevan.garrevan.view.ScanCodeActivity");
		((SurfaceHolder.Callback) scan).surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A white NV21 frame with the code's luminance in the middle, inside the scan frame.
		Bitmap picture = CodeUtil.create2DCode(code, 100, 100);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				frame[((size.height - 100) / 2 + y) * size.width + (size.width - 100) / 2 + x] = (byte) (picture.getPixel(x, y) & 0xFF);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		host.follow(3000);
		return scan;
	}
}
