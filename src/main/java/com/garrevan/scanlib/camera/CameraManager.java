package com.garrevan.scanlib.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.garrevan.scanlib.R;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scanning screen: shows its preview on the SurfaceView in portrait
 * and hands single preview frames and auto-focus results to a Handler. The scan frame is the part
 * of the preview area (setParams) given in percent by R.integer.zxing_camera_left/top/right/bottom.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean previewing;
    private int viewWidth;
    private int viewHeight;
    private Rect framingRect;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Size of the preview area on screen (portrait), which the scan frame is laid out in.
     */
    public void setParams(int width, int height) {
        if (width != viewWidth || height != viewHeight) {
            viewWidth = width;
            viewHeight = height;
            framingRect = null;
        }
    }

    /**
     * Opens the camera onto the given surface; IOException or RuntimeException when it cannot be
     * opened.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // The sensor is landscape, so the preview size is matched to the view turned sideways.
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                Camera.Size best = null;
                for (Camera.Size size : sizes) {
                    if (best == null || Math.abs(size.width - viewHeight) + Math.abs(size.height - viewWidth)
                            < Math.abs(best.width - viewHeight) + Math.abs(best.height - viewWidth)) {
                        best = size;
                    }
                }
                parameters.setPreviewSize(best.width, best.height);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            previewSize = camera.getParameters().getPreviewSize();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with arg1/arg2 the frame width
     * and height and obj the NV21 bytes.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Focuses once; message what reaches the handler 1.5 s after focusing ends, to focus again.
     */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500L);
                }
            });
        }
    }

    /**
     * The scan frame in view coordinates, or null before setParams.
     */
    public Rect getFramingRect() {
        if (framingRect == null && viewWidth > 0 && viewHeight > 0) {
            Resources res = context.getResources();
            framingRect = new Rect(viewWidth * res.getInteger(R.integer.zxing_camera_left) / 100,
                    viewHeight * res.getInteger(R.integer.zxing_camera_top) / 100,
                    viewWidth * res.getInteger(R.integer.zxing_camera_right) / 100,
                    viewHeight * res.getInteger(R.integer.zxing_camera_bottom) / 100);
        }
        return framingRect;
    }

    /**
     * The luminance of the scan frame's part of a preview frame. The preview is shown turned 90
     * degrees clockwise, so view x runs along the frame's rows from the bottom and view y along
     * its columns; a QR code decodes in any orientation, so the crop is not turned back.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect();
        if (rect == null) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        int left = rect.top * width / viewHeight;
        int right = rect.bottom * width / viewHeight;
        int top = (viewWidth - rect.right) * height / viewWidth;
        int bottom = (viewWidth - rect.left) * height / viewWidth;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }
}
