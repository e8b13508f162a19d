/*
 * Shows a live camera stream for the current device: it requests connection info, and once a
 * CameraMessage arrives it starts SDKUtil with a listener. In that listener, video frames go to an
 * AVCDecoder that renders onto the CameraGLSurfaceView's texture. Audio frames go to an AACDecoder
 * that is created on first use and feeds an AudioTrack. SDK result codes are posted to
 * cameraHandler, which toggles the progress dialog and the retry state and starts waitingTask.
 * That task polls every 500 ms and shows a waiting dialog when frames stop; the first frame after
 * that clears it. Orientation changes, JPEG screenshots and opening the screenshot folder are also
 * handled here.
 */
package com.garrevan.garrevan.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.ID;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.baseapp.R;
import com.garrevan.videosdk.sdk.CodecListener;
import com.garrevan.videosdk.sdk.SDKListener;
import com.garrevan.videosdk.sdk.SDKUtil;
import com.garrevan.videosdk.sdk.VideoServer;
import com.garrevan.videosdk.util.AACDecoder;
import com.garrevan.videosdk.util.AVCDecoder;
import com.garrevan.view.service.ViewManager;
import com.garrevan.garrevan.util.UserManager;
import com.garrevan.garrevan.widget.CameraGLSurfaceView;
import com.ixritec.machtalk.MachtalkSDK;
import com.ixritec.machtalk.manager.message.device.CameraMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SetTextI18n")
@SuppressWarnings("deprecation")
public class VideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code cameraHandler receives from onVideoData when frames return after a wait; it
     * differs from the result codes 0, 1, 2, 3 and 5 that cameraHandler also handles.
     */
    private static final int CAMERA_VIDEO_RESUME = 10;

    private View back;
    private View stub1, stub2;
    private View top;
    private ImageView btnGallery, btnCapture;
    private CameraGLSurfaceView camerSurfaceView;
    private TextView videoType;
    /**
     * Set by waitingTask when the stream stalls, read in onVideoData to post CAMERA_VIDEO_RESUME,
     * and cleared by cameraHandler.
     */
    private boolean isVideoWaiting = false;
    /**
     * Created when the GL surface is created; stopped and set to null in onPause, so frames
     * arriving while paused have no decoder.
     */
    private AVCDecoder avcDecoder;

    /**
     * Changed only in onConfigurationChanged; the orientation listener reads it to decide whether
     * to switch.
     */
    private boolean isLandscape;
    private OrientationEventListener mOrientationListener;

    private static final int width = 640;
    private static final int height = 480;
    private static final int FRAME_RATE = 25;
    /**
     * 1000 / 25 = 40 ms per frame, so waitingTask flags a stall after 3 × 40 = 120 ms with no
     * frame.
     */
    private static final int FRAME_INTERVAL_IN_MILLIS = 1000 / FRAME_RATE;
    /**
     * False between onPause and onResume; video frames that arrive then are dropped rather than
     * decoded.
     */
    private boolean isVisible = true;
    private AudioTrack track;
    /**
     * The same encoding value is passed to the buffer size query, the AudioTrack and the AAC
     * decoder, so all three agree.
     */
    private static final int audioEncoding = 2;
    private AACDecoder aacDecoder;
    private int videoState;

    /**
     * The failure text is always set but shown only when success is false. The surface is enabled
     * only after a failure, so a tap on it (see onClick) retries the connection.
     */
    private void changeVideoState(boolean success) {
        videoType.setText(R.string.tip_video_connect_fail);
        camerSurfaceView.setEnabled(!success);
        videoType.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case ID.CAMERA_SERVER_INFO_SUCCESS:
                CameraMessage cm = (CameraMessage) msg.obj;
                // A null message is ignored. Credentials come from UserManager.user, and the
                // device id comes from the message's target field.
                if (cm != null) {
                    VideoServer server = new VideoServer();
                    server.setP2pSevIP(cm.getP2pSevIP());
                    server.setP2pPort(cm.getP2pPort());
                    server.setRelaySevIP(cm.getRelaySevIP());
                    server.setRelayPort(cm.getRelayPort());
                    server.setKey(UserManager.user.getAPIkey());
                    server.setAuthId(UserManager.user.getOpenId());
                    server.setSession(cm.getSession());
                    server.setCamera(false);
                    server.setDeviceId(cm.getTo());
                    Log.i(TAG, "camera server params:" + server.toString());
                    SDKUtil.instance().initSDK(server, new SDKListener() {

                        @Override
                        public void onVideoData(byte[] data, int dataLength, int codeType, int frameRate, int frameType,
                                                int frameIndex) {
                            // Stamped on every frame; waitingTask compares the current time
                            // against it to detect a stall.
                            lastFrameTime = System.currentTimeMillis();
                            // cameraHandler is set to null in onDestroy, so frames that arrive
                            // after that post nothing.
                            if (isVideoWaiting && cameraHandler != null) {
                                cameraHandler.sendEmptyMessage(CAMERA_VIDEO_RESUME);
                            }
                            // Copied to a local first because onPause can set the field to null
                            // between the check and the call.
                            AVCDecoder decoder = avcDecoder;
                            if (decoder != null && isVisible) {
                                decoder.putH264Data(data);
                            }
                        }

                        @Override
                        public void onResult(int result) {
                            Log.i("video", "result=" + result);
                            videoState = result;
                            if (cameraHandler != null) {
                                // Each SDK result code is forwarded unchanged as the message what,
                                // so cameraHandler's cases are these raw codes.
                                cameraHandler.sendEmptyMessage(result);
                            }
                        }

                        @Override
                        public void onAudioData(byte[] data, int dataLength, int codeType, int channel, int sampleRate,
                                                int bitRate) {
                            // The audio output is built lazily on the first packet, with fixed
                            // 8000 Hz mono settings whatever sampleRate and channel the packet
                            // reports; decoded PCM reaches the track through onCodec.
                            if (track == null) {
                                int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
                                        audioEncoding);
                                track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                                        audioEncoding, bufferSize, AudioTrack.MODE_STREAM);
                                track.play();
                                aacDecoder = new AACDecoder(8000, 1, audioEncoding);
                                aacDecoder.setDecodeListener(new CodecListener() {

                                    @Override
                                    public void onCodec(byte[] data) {
                                        track.write(data, 0, data.length);
                                    }
                                });
                                aacDecoder.startDecoder();
                            }
                            aacDecoder.putData(data);
                        }
                    });
                }
                break;

            // Posted through BaseHandler by saveScreenshot once the JPEG has been written.
            case ID.CAMERA_SCREENSHOT_SUCCESS:
                Util.showToast(R.string.do_save);
                break;

            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_video);
    }

    @Override
    protected void findViewById() {
        camerSurfaceView = (CameraGLSurfaceView) findViewById(R.id.show_camera);
        back = findViewById(R.id.back_img);
        btnGallery = (ImageView) findViewById(R.id.btn_gallery);
        btnCapture = (ImageView) findViewById(R.id.btn_capture);
        stub1 = findViewById(R.id.stub_1);
        stub2 = findViewById(R.id.stub_2);
        top = findViewById(R.id.top);
        videoType = (TextView) findViewById(R.id.video_type);
    }

    @Override
    protected void processLogic() throws Exception {

        camerSurfaceView.setScreenshotListener(new CameraGLSurfaceView.OnScreenshotListener() {
            @Override
            public void screenshot(Bitmap sBitmap) {
                saveScreenshot(sBitmap);
            }
        });

        camerSurfaceView.setSurfaceStateListener(new CameraGLSurfaceView.SurfaceStateListener() {

            @Override
            public void onSurfaceCreated() {
                Log.i(TAG, "Create video decoder.");
                SurfaceTexture texture = camerSurfaceView.getSurfaceTexture();
                // The decoder renders straight into a Surface that wraps the GL view's texture,
                // using the fixed 640×480 size and 25 fps.
                avcDecoder = new AVCDecoder(width, height, FRAME_RATE, new Surface(texture));
                avcDecoder.startDecoder();
            }
        });

        // A 4:3 box in portrait: full width (-1 is MATCH_PARENT) and a height of width × 3 / 4,
        // for example 1080 → 810.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, ViewManager.getScreenWidth()
                * 3 / 4);
        camerSurfaceView.setLayoutParams(layoutParams);
        tryConnectVideoServer();
    }

    private void tryConnectVideoServer() {
        // Asks for connection info for Global.curDid and disables the surface, so taps cannot send
        // duplicate requests while the dialog shows.
        CameraMessage cms = new CameraMessage(Global.curDid, 0);
        MachtalkSDK.getMessageManager().sendMsg(cms);
        showDialog(getString(R.string.tip_video_connecting));
        camerSurfaceView.setEnabled(false);
        videoType.setVisibility(View.GONE);
    }

    /**
     * Starts at 0, so the first waitingTask run sees a huge gap and shows the waiting dialog until
     * the first frame arrives.
     */
    private long lastFrameTime = 0;
    private Handler cameraHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Result 0 is handled as connected: the dialog closes, stall polling starts and
                // the failure text is hidden.
                case 0:
                    closeDialog();
                    waitingHandler.post(waitingTask);
                    changeVideoState(true);
                    break;

                // Results 1–3 all show the failure message and re-enable the surface so a tap
                // retries.
                case 1:
                case 2:
                case 3:
                    showErrorMsg(getString(R.string.tip_video_connect_fail));
                    closeDialog();
                    changeVideoState(false);
                    break;

                // Result 5 stops the stall polling so no waiting dialog appears after the stream
                // ends.
                case 5:
                    Log.i(TAG, "视频关闭");
                    waitingHandler.removeCallbacks(waitingTask);
                    changeVideoState(false);
                    break;

                case CAMERA_VIDEO_RESUME:
                    closeDialog();
                    isVideoWaiting = false;
                    break;

            }
            return true;
        }
    });

    // 超过三帧时间未收到视频数据时显示等待提示
    private Runnable waitingTask = new Runnable() {

        @Override
        public void run() {
            // For example, with the last frame at t and the check at t+130 ms, 130 > 120, so the
            // dialog is shown once; the flag stops repeats until a frame clears it.
            if (System.currentTimeMillis() - lastFrameTime > FRAME_INTERVAL_IN_MILLIS * 3) {
                if (!isVideoWaiting) {
                    showDialog(getString(R.string.tip_video_waiting));
                    isVideoWaiting = true;
                }
            }
            // Reposts itself every 500 ms until removed by result 5 or onDestroy.
            waitingHandler.postDelayed(waitingTask, 500);
        }
    };

    private Handler waitingHandler = new Handler();

    @Override
    protected void setListener() {
        camerSurfaceView.setOnClickListener(this);
        back.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnGallery.setOnClickListener(this);

        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // 0–30° or 330° and above count as portrait, and 230–310° as landscape. Angles in
                // between, and -1 for unknown, change nothing, so small tilts do not flip the
                // screen. For example, 270° while in portrait calls changeScreen.
                if (rotation >= 0 && rotation <= 30 || rotation >= 330) {
                    if (isLandscape) {
                        changeScreen();
                    }
                } else if (rotation >= 230 && rotation <= 310) {
                    if (!isLandscape) {
                        changeScreen();
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Swaps to small button icons for landscape and back to the full-size ones for portrait;
     * isLandscape itself is updated in onConfigurationChanged.
     */
    private void changeScreen() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            btnGallery.setImageResource(R.drawable.btn_video_gallery_small);
            btnCapture.setImageResource(R.drawable.btn_video_capture_small);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            btnGallery.setImageResource(R.drawable.btn_video_gallery);
            btnCapture.setImageResource(R.drawable.btn_video_capture);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        if (camerSurfaceView != null) {
            camerSurfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        if (camerSurfaceView != null) {
            camerSurfaceView.onPause();
        }
        // The decoder is released when the activity leaves the screen; a fresh one comes only from
        // the next surface-created callback.
        if (avcDecoder != null) {
            avcDecoder.stopDecoder();
            avcDecoder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cameraHandler is set to null first, so SDK callbacks that arrive during teardown post
        // nothing; then the stream, the stall polling, the audio decoder and the track are
        // stopped.
        cameraHandler = null;
        closeVideo();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        waitingHandler.removeCallbacks(waitingTask);
        if (aacDecoder != null) {
            aacDecoder.stopDecoder();
        }
        if (track != null) {
            track.stop();
            track.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            stub1.setVisibility(View.GONE);
            stub2.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            // In landscape the chrome is hidden and the view keeps 4:3 from the usable height: for
            // example, (1000 − 40) × 4 / 3 = 1280 wide, with the height matching the parent.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((ViewManager.getScreenHeight()
                    - ViewManager.getStatusHeight()) * 4 / 3, -1);
            camerSurfaceView.setLayoutParams(layoutParams);
        } else {
            isLandscape = false;
            stub1.setVisibility(View.VISIBLE);
            stub2.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,
                    ViewManager.getScreenWidth() * 3 / 4);
            camerSurfaceView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.show_camera) {
            // Reached only when the surface is enabled, which changeVideoState allows only after a
            // failure or a closed stream.
            tryConnectVideoServer();
        } else if (viewId == R.id.back_img) {
            onBackPressed();
        } else if (viewId == R.id.btn_capture) {
            // 截屏
            if (camerSurfaceView != null) {
                camerSurfaceView.saveScreenshot();
            }
        } else if (viewId == R.id.btn_gallery) {
            // 保存的截屏图片路径
            String folder = Constant.BASE_PATH + File.separator + getString(R.string.title_camera);
            File dir = new File(folder);
            // The browser opens only if at least one screenshot has created the folder; otherwise
            // the tap does nothing.
            if (dir.exists()) {
                Intent i = new Intent(this, ImageBrowserActivity.class);
                i.putExtra("folder", folder);
                startActivity(i);
            }
        }
    }

    /**
     * File names use the time to the second, so two shots in the same second write to the same
     * file. The success message is sent even if flush fails, but not when the file cannot be
     * opened; the stream is closed in finally in every case.
     */
    private void saveScreenshot(Bitmap sBitmap) {
        // 截屏图片保存目录
        String folder = Constant.BASE_PATH + File.separator + getString(R.string.title_camera);
        FileOutputStream fos = null;
        if (!TextUtils.isEmpty(folder)) {
            try {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String myfile = sdf.format(new Date()) + ".jpg";
                File dir_image = new File(folder);
                dir_image.mkdirs();
                File tmpFile = new File(dir_image, myfile);
                fos = new FileOutputStream(tmpFile);
                sBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                BaseHandler.sendMsg(ID.CAMERA_SCREENSHOT_SUCCESS);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void closeVideo() {
        // Called from both back navigation and onDestroy, so the SDK stream stops whichever way
        // the screen closes.
        SDKUtil.instance().stop();
    }
}
