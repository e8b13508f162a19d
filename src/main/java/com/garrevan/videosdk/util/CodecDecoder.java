package com.garrevan.videosdk.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * What AACDecoder and AVCDecoder share: a MediaCodec decoder for one format that is fed a frame at a
 * time and hands each ready output buffer to the subclass.
 */
abstract class CodecDecoder {

    private static final long TIMEOUT_US = 10000L;

    private final String tag;
    private final MediaFormat format;
    private final Surface surface;
    private MediaCodec codec;
    private long frameCount;

    CodecDecoder(String tag, MediaFormat format, Surface surface) {
        this.tag = tag;
        this.format = format;
        this.surface = surface;
    }

    public synchronized void startDecoder() {
        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            Log.e(tag, "no " + mime + " decoder: " + e);
            return;
        }
        codec.configure(format, surface, null, 0);
        codec.start();
    }

    /**
     * Queues one frame (dropped when the decoder has no free input buffer), stamped frameUs * n / rate
     * for the n-th frame, and hands on every output buffer that is ready.
     */
    synchronized void decode(byte[] data, long frameUs, int rate) {
        if (codec == null) {
            return;
        }
        int in = codec.dequeueInputBuffer(TIMEOUT_US);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            buffer.put(data);
            codec.queueInputBuffer(in, 0, data.length, frameCount++ * frameUs / rate, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (out >= 0) {
                output(codec, out, info);
            }
        }
    }

    /** Takes the output buffer at index and releases it. */
    abstract void output(MediaCodec codec, int index, MediaCodec.BufferInfo info);

    public synchronized void stopDecoder() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
