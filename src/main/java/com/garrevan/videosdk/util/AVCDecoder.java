package com.garrevan.videosdk.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

/**
 * Decodes H.264 frames with Android's MediaCodec straight onto a Surface.
 */
public class AVCDecoder extends CodecDecoder {

    private final int frameRate;

    public AVCDecoder(int width, int height, int frameRate, Surface surface) {
        super(AVCDecoder.class.getSimpleName(), format(width, height, frameRate), surface);
        this.frameRate = frameRate;
    }

    private static MediaFormat format(int width, int height, int frameRate) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        return format;
    }

    /** Queues one frame and renders every decoded picture that is ready. */
    public void putH264Data(byte[] data) {
        decode(data, 1000000L, frameRate);
    }

    @Override
    void output(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        codec.releaseOutputBuffer(index, true);
    }
}
