/*
 * Stand-in for the app's native libyuv library, which exists nowhere here: a Robolectric shadow
 * that gives LibYuv's native methods their bodies in Java (BT.601 studio-swing, as libyuv).
 * "ARGB" is libyuv's naming of little-endian words: the bytes are B, G, R, A.
 */
package host;

import com.telvatix.xtherm.libyuv.LibYuv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LibYuv.class)
public class ShadowLibYuv {

    @Implementation
    protected String stringFromJNI() {
        return "libyuv (Java stand-in)";
    }

    private static int y(int r, int g, int b) {
        return clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
    }

    private static int u(int r, int g, int b) {
        return clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
    }

    private static int v(int r, int g, int b) {
        return clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /** Writes Y for every pixel, and U and V per 2x2 block through the setter. */
    private static boolean toYuv420(byte[] argb, byte[] dst, int width, int height, boolean nv21) {
        if (argb == null || dst == null || argb.length < width * height * 4 || dst.length < width * height * 3 / 2) {
            return false;
        }
        int frame = width * height;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = (row * width + col) * 4;
                int b = argb[p] & 0xFF, g = argb[p + 1] & 0xFF, r = argb[p + 2] & 0xFF;
                dst[row * width + col] = (byte) y(r, g, b);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    // U and V come from the block's top-left pixel alone, whereas libyuv averages
                    // all four pixels of each 2x2 block.
                    int uValue = u(r, g, b), vValue = v(r, g, b);
                    // The chroma plane is sized with width / 2 and height / 2 rounded down,
                    // whereas libyuv rounds odd sizes up, so an odd last column or row gets no
                    // chroma of its own here.
                    int chroma = (row / 2) * (width / 2) + col / 2;
                    if (nv21) {
                        dst[frame + chroma * 2] = (byte) vValue;
                        dst[frame + chroma * 2 + 1] = (byte) uValue;
                    } else {
                        dst[frame + chroma] = (byte) uValue;
                        dst[frame + frame / 4 + chroma] = (byte) vValue;
                    }
                }
            }
        }
        return true;
    }

    @Implementation
    protected boolean ARGB_TO_NV21(byte[] src_argb, byte[] dst_nv21, int width, int height) {
        return toYuv420(src_argb, dst_nv21, width, height, true);
    }

    @Implementation
    protected boolean ARGB_TO_I420(byte[] src_argb, byte[] dst_i420, int width, int height) {
        return toYuv420(src_argb, dst_i420, width, height, false);
    }

    /** NV21 in the first array to ARGB in the second. */
    @Implementation
    protected boolean YUV2_TO_ARGB(byte[] src_nv21, byte[] dst_argb, int width, int height) {
        if (src_nv21 == null || dst_argb == null || src_nv21.length < width * height * 3 / 2 || dst_argb.length < width * height * 4) {
            return false;
        }
        int frame = width * height;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int chroma = frame + (row / 2) * width + (col & ~1);
                int c = (src_nv21[row * width + col] & 0xFF) - 16;
                int d = (src_nv21[chroma + 1] & 0xFF) - 128;
                int e = (src_nv21[chroma] & 0xFF) - 128;
                int p = (row * width + col) * 4;
                dst_argb[p] = (byte) clamp((298 * c + 516 * d + 128) >> 8);
                dst_argb[p + 1] = (byte) clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                dst_argb[p + 2] = (byte) clamp((298 * c + 409 * e + 128) >> 8);
                dst_argb[p + 3] = (byte) 0xFF;
            }
        }
        return true;
    }
}
