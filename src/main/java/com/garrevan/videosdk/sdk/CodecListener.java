package com.garrevan.videosdk.sdk;

/**
 * Receives what a decoder put out (PCM samples for AACDecoder).
 */
public interface CodecListener {

    void onCodec(byte[] data);
}
