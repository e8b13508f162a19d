package com.garrevan.videosdk.util;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.garrevan.videosdk.sdk.CodecListener;

import java.nio.ByteBuffer;

/**
 * Decodes AAC frames (with ADTS headers) to PCM with Android's MediaCodec and hands the samples
 * to a CodecListener.
 */
public class AACDecoder extends CodecDecoder {

    private final int sampleRate;
    private CodecListener listener;

    /**
     * @param audioEncoding PCM encoding of the output, an AudioFormat.ENCODING_PCM_* value
     */
    public AACDecoder(int sampleRate, int channels, int audioEncoding) {
        super(AACDecoder.class.getSimpleName(), format(sampleRate, channels, audioEncoding), null);
        this.sampleRate = sampleRate;
    }

    private static MediaFormat format(int sampleRate, int channels, int audioEncoding) {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, audioEncoding);
        return format;
    }

    public void setDecodeListener(CodecListener listener) {
        this.listener = listener;
    }

    /** Queues one AAC frame and passes on every block of samples that is ready. */
    public void putData(byte[] data) {
        // An AAC frame holds 1024 samples.
        decode(data, 1024 * 1000000L, sampleRate);
    }

    @Override
    void output(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        byte[] pcm = new byte[info.size];
        ByteBuffer buffer = codec.getOutputBuffer(index);
        buffer.position(info.offset);
        buffer.get(pcm);
        codec.releaseOutputBuffer(index, false);
        if (listener != null && pcm.length > 0) {
            listener.onCodec(pcm);
        }
    }
}
