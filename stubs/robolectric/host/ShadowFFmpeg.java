/*
 * Stand-in for the app's native FFmpeg player library, which exists nowhere here: a Robolectric
 * shadow that gives FFmpeg's native methods their bodies in Java.
 */
package host;

import com.welravan.media.ffmpeg.FFmpeg;
import com.welravan.media.ffmpeg.OnFFmpegCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FFmpeg.class)
public class ShadowFFmpeg {

    @Implementation
    protected boolean init(boolean isDebug) {
        return true;
    }

    @Implementation
    protected boolean playVideo(String address, OnFFmpegCallback callback) {
        callback.onFFmpegPlayerCode(FFmpeg.ERROR_FPLAYER_PLAY_FAILED);
        return false;
    }

    @Implementation
    protected void release() {
    }
}
