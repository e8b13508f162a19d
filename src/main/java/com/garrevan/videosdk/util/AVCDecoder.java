package com.garrevan.videosdk.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes H.264 frames with Android's MediaCodec straight onto a Surface.
 */
public class AVCDecoder {

    private static final String TAG = AVCDecoder.class.getSimpleName();
    private static final long TIMEOUT_US = 10000L;

    private final MediaFormat format;
    private final Surface surface;
    private final int frameRate;
    private MediaCodec codec;
    private long frameCount;

    public AVCDecoder(int width, int height, int frameRate, Surface surface) {
        this.surface = surface;
        this.frameRate = frameRate;
        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
    }

    public synchronized void startDecoder() {
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            Log.e(TAG, "no H.264 decoder: " + e);
            return;
        }
        codec.configure(format, surface, null, 0);
        codec.start();
    }

    /**
     * Queues one frame (dropped when the decoder has no free input buffer) and renders every
     * decoded picture that is ready.
     */
    public synchronized void putH264Data(byte[] data) {
        if (codec == null) {
            return;
        }
        int in = codec.dequeueInputBuffer(TIMEOUT_US);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            buffer.put(data);
            codec.queueInputBuffer(in, 0, data.length, frameCount++ * 1000000L / frameRate, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (out >= 0) {
                codec.releaseOutputBuffer(out, true);
            }
        }
    }

    public synchronized void stopDecoder() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
