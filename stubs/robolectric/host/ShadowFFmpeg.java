/*
 * Stand-in for the app's native FFmpeg player library, which exists nowhere here: a Robolectric
 * shadow that gives FFmpeg's native methods their bodies in Java. playVideo opens the address the
 * camera advertised and reads the stream as the camera stand-in serves it (JPEG frames, each
 * behind its length in 4 bytes, big-endian), decoding each with the JDK's ImageIO.
 */
package host;

import com.welravan.media.ffmpeg.FFmpeg;
import com.welravan.media.ffmpeg.OnFFmpegCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import javax.imageio.ImageIO;

@Implements(FFmpeg.class)
public class ShadowFFmpeg {
    private volatile Socket socket;

    @Implementation
    protected boolean init(boolean isDebug) {
        return true;
    }

    /** Plays on a thread of its own; false for an address it cannot read. */
    @Implementation
    protected boolean playVideo(String address, OnFFmpegCallback callback) {
        URI uri;
        try {
            uri = URI.create(address);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (uri.getHost() == null || uri.getPort() < 0) {
            return false;
        }
        release();
        Socket current = new Socket();
        socket = current;
        Thread player = new Thread(() -> play(current, uri, callback), "ffmpeg-player");
        player.setDaemon(true);
        player.start();
        return true;
    }

    private void play(Socket current, URI uri, OnFFmpegCallback callback) {
        boolean started = false;
        try {
            current.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 3000);
            DataInputStream in = new DataInputStream(current.getInputStream());
            while (true) {
                byte[] jpeg = new byte[in.readInt()];
                in.readFully(jpeg);
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
                if (image == null) {
                    continue;
                }
                if (!started) {
                    started = true;
                    callback.onFFmpegPlayerCode(FFmpeg.FPLAYER_SUCCESS);
                }
                int width = image.getWidth(), height = image.getHeight();
                int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
                byte[] rgba = new byte[argb.length * 4];
                for (int i = 0; i < argb.length; i++) {
                    rgba[i * 4] = (byte) (argb[i] >> 16);
                    rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
                    rgba[i * 4 + 2] = (byte) argb[i];
                    rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
                }
                callback.onFFmpegPlayerFrame(rgba, width, height);
            }
        } catch (Exception e) {
            if (socket != current) {
                return; // released
            }
            callback.onFFmpegPlayerCode(started && e instanceof EOFException ? FFmpeg.FPLAYER_END : FFmpeg.ERROR_FPLAYER_PLAY_FAILED);
        }
    }

    /** Stops playing, with no callback. */
    @Implementation
    protected void release() {
        Socket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (Exception ignored) {
                // already closed
            }
        }
    }
}
