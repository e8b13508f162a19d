package com.garrevan.scanlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.garrevan.scanlib.camera.CameraManager;
import com.garrevan.scanlib.codescan.ICaptureHandler;
import com.garrevan.scanlib.decoding.CaptureActivityHandler;
import com.garrevan.scanlib.util.CodeUtil;
import com.garrevan.scanlib.view.ViewfinderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodeUtilTest {

    private Result decoded;

    /** A share code drawn by CodeUtil, seen by the camera in the scan frame, reaches handleDecode. */
    @Test
    @SuppressWarnings("deprecation")
    public void sharedCodeImageIsReadBackByTheScanner() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager.init(context);
        CameraManager.get().setParams(480, 640);
        CameraManager.get().openDriver(new SurfaceView(context).getHolder());
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A white NV21 frame with the code's luminance in the middle, where the scan frame is.
        String text = "sk-3f9a1c7e-共享";
        Bitmap code = CodeUtil.create2DCode(text, 200, 200);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (size.width - 200) / 2;
        int top = (size.height - 200) / 2;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                frame[(top + y) * size.width + left + x] = (byte) (code.getPixel(x, y) & 0xFF);
            }
        }

        CaptureActivityHandler handler = new CaptureActivityHandler(new ICaptureHandler() {
            @Override
            public void handleDecode(Result result, Bitmap barcode) {
                decoded = result;
            }

            @Override
            public ViewfinderView getViewfinderView() {
                return null;
            }

            @Override
            public Handler getHandler() {
                return null;
            }

            @Override
            public void drawViewfinder() {
            }
        }, null, null);
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 250 && decoded == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        handler.quitSynchronously();
        CameraManager.get().closeDriver();
        assertEquals(text, decoded.getText());
    }
}
