/*
 * Wraps a native player: the constructor initializes it with debug off, play checks its inputs and
 * then hands the address and callback to native playback, and release goes straight to native
 * code.
 */
package com.welravan.media.ffmpeg;

import android.text.TextUtils;

/**
 * JNI通信类
 *
 */
public class FFmpeg {

    static {
        System.loadLibrary("ffmpeg");
    }

    public static final int FPLAYER_SUCCESS = 0;
    public static final int ERROR_INIT_FAILED = 1;
    public static final int ERROR_INVALID_ADDRESS = 2;
    public static final int ERROR_MISS_PARAM = 3;
    public static final int ERROR_FPLAYER_INIT_FAILED = 4;
    public static final int ERROR_FPLAYER_PLAY_FAILED = 5;
    public static final int FPLAYER_END = 6;

    public FFmpeg(){
        init(false);
    }

    public boolean play(String address, OnFFmpegCallback callback){
        // An empty or null address, or a null callback, returns false without reaching native
        // code.
        if(TextUtils.isEmpty(address) || callback== null){
            return false;
        }else {
            return playVideo(address, callback);
        }
    }
    public native void release();
    private native boolean init(boolean isDebug);
    private native boolean playVideo(String address,OnFFmpegCallback callback);

}
