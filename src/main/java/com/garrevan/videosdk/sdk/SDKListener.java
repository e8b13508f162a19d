package com.garrevan.videosdk.sdk;

/**
 * What SDKUtil reports from the video relay; called on SDKUtil's reading thread.
 */
public interface SDKListener {

    /** One H.264 frame. */
    void onVideoData(byte[] data, int dataLength, int codeType, int frameRate, int frameType, int frameIndex);

    /** Connection state, codes in SDKUtil. */
    void onResult(int result);

    /** One AAC frame. */
    void onAudioData(byte[] data, int dataLength, int codeType, int channel, int sampleRate, int bitRate);
}
