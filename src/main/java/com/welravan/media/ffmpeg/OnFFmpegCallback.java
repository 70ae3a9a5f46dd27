package com.welravan.media.ffmpeg;

/**
 * 播放器回调
 */
public interface OnFFmpegCallback {

    /**
     * FPLAYER_SUCCESS when playing starts; an error code or FPLAYER_END when it stops.
     */
    void onFFmpegPlayerCode(int code);

    /**
     * One decoded frame: width * height pixels, 4 bytes each in R, G, B, A order.
     */
    void onFFmpegPlayerFrame(byte[] data, int width, int height);
}
