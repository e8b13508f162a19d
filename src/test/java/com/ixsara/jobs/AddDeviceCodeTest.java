package com.ixsara.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garrevan.base.R;
import com.garrevan.garrevan.service.DeviceManager;
import com.garrevan.garrevan.view.AddGuideActivity;
import com.garrevan.scanlib.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixsara.host.AppHost;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AddDeviceCodeTest extends AddDeviceJobs {
	@Test
	public void scannedCodesBindShareOrGuide() throws Exception {
		login();
		wifi("Home", "Home");
		shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(scan("http://qr.example/d?100IXSHTR001-IXSHTR000000000001-4f1e8a2b6c9d3e7f0a5b1c8d2e6f9a3b").isFinishing());
		assertTrue(scan("860000000000003").isFinishing());
		assertTrue(scan(host.cloud.shareCode(HEATER)).isFinishing());
		host.idle(2000);
		String calls = host.cloud.calls().toString();
		assertTrue(calls, calls.contains("POST /v1/user/device/bind/IXSHTR000000000001"));
		assertTrue(calls, calls.contains("GET /v1/user/device/bind/mac/860000000000003"));
		assertTrue(calls, calls.contains("POST /v1/user/device/share/bind/"));
		for (String did : new String[] {"IXSHTR000000000001", "IXSAPF000000000001", HEATER}) {
			assertTrue(did, DeviceManager.instance().getDevice(did) != null);
		}

		scan("100IXSHTR001");
		assertEquals(AddGuideActivity.class, host.current.getClass());
		Activity unknown = scan("hello");
		assertTrue(!unknown.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String dialog = String.join("|", AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		assertTrue(dialog, dialog.contains(unknown.getString(R.string.scan_fail)) && dialog.contains(unknown.getString(R.string.illegal_code)));
	}

	/** Opens the scanner from the category list and shows the camera a QR code of the text; returns the scanner. */
	private Activity scan(String text) throws Exception {
		host.launch(screen("CategoryListActivity")).findViewById(R.id.btn_scan_code).performClick();
		host.follow(1000);
		Activity a = host.current;
		((SurfaceHolder.Callback) a).surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(CameraManager.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		int side = Math.min(size.width, size.height) / 2;
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (m.get(x, y)) {
					frame[(size.height / 2 - side / 2 + y) * size.width + size.width / 2 - side / 2 + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		host.follow(3000);
		return a;
	}
}
