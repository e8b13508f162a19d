package com.garrevan.scanlib.codescan;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.garrevan.scanlib.view.ViewfinderView;

/**
 * The scanning screen as CaptureActivityHandler sees it: it receives the decoded code and redraws
 * the viewfinder.
 */
public interface ICaptureHandler {

    /** Called on the main thread with the decoded code and a greyscale image of the decoded area. */
    void handleDecode(Result result, Bitmap barcode);

    ViewfinderView getViewfinderView();

    Handler getHandler();

    void drawViewfinder();
}
