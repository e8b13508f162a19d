package com.garrevan.videosdk.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.garrevan.videosdk.sdk.CodecListener;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes AAC frames (with ADTS headers) to PCM with Android's MediaCodec and hands the samples
 * to a CodecListener.
 */
public class AACDecoder {

    private static final String TAG = AACDecoder.class.getSimpleName();
    private static final long TIMEOUT_US = 10000L;

    private final MediaFormat format;
    private final int sampleRate;
    private CodecListener listener;
    private MediaCodec codec;
    private long frameCount;

    /**
     * @param audioEncoding PCM encoding of the output, an AudioFormat.ENCODING_PCM_* value
     */
    public AACDecoder(int sampleRate, int channels, int audioEncoding) {
        this.sampleRate = sampleRate;
        format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, audioEncoding);
    }

    public void setDecodeListener(CodecListener listener) {
        this.listener = listener;
    }

    public synchronized void startDecoder() {
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            Log.e(TAG, "no AAC decoder: " + e);
            return;
        }
        codec.configure(format, null, null, 0);
        codec.start();
    }

    /**
     * Queues one AAC frame (dropped when the decoder has no free input buffer) and passes on every
     * block of samples that is ready.
     */
    public synchronized void putData(byte[] data) {
        if (codec == null) {
            return;
        }
        int in = codec.dequeueInputBuffer(TIMEOUT_US);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            buffer.put(data);
            // An AAC frame holds 1024 samples.
            codec.queueInputBuffer(in, 0, data.length, frameCount++ * 1024 * 1000000L / sampleRate, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        while ((out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (out >= 0) {
                byte[] pcm = new byte[info.size];
                ByteBuffer buffer = codec.getOutputBuffer(out);
                buffer.position(info.offset);
                buffer.get(pcm);
                codec.releaseOutputBuffer(out, false);
                if (listener != null && pcm.length > 0) {
                    listener.onCodec(pcm);
                }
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
