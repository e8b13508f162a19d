package com.garrevan.scanlib.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.garrevan.scanlib.R;
import com.garrevan.scanlib.camera.CameraManager;
import com.garrevan.scanlib.codescan.ICaptureHandler;

import java.util.Vector;

/**
 * Runs scanning on the main thread: starts the preview, asks for frames that DecodeThread decodes,
 * keeps the camera focusing, and hands a decoded code to the screen. Messages use the ids of
 * com.garrevan.scanlib.R.
 */
public final class CaptureActivityHandler extends Handler {

    private final ICaptureHandler activity;
    private final DecodeThread decodeThread;
    private boolean scanning;

    public CaptureActivityHandler(ICaptureHandler activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        scanning = true;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            // Focus again while scanning; the camera reports each focus end through this message.
            if (scanning) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            scanning = false;
            activity.handleDecode((Result) message.obj, message.getData().getParcelable(DecodeThread.BARCODE_BITMAP));
        } else if (message.what == R.id.decode_failed) {
            // Nothing found in this frame: try the next one.
            if (scanning) {
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        }
    }

    /**
     * Stops the preview and the decode thread and drops pending results.
     */
    public void quitSynchronously() {
        scanning = false;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.auto_focus);
    }

    private void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
        activity.drawViewfinder();
    }
}
