/*
 * Stand-in for OpenCV's Android package (org.opencv.android), which the served
 * org.openpnp:opencv lacks; it works over org.openpnp's native libraries.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/** Copies pixels between an ARGB_8888 Bitmap and a Mat, RGBA in 4 channels as on Android. */
public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** The Mat must have the bitmap's size; 1, 3 or 4 channels of 8 bits. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (mat.cols() != width || mat.rows() != height) {
            throw new IllegalArgumentException("Mat " + mat.size() + " does not fit bitmap " + width + "x" + height);
        }
        Mat rgba = mat;
        if (mat.channels() == 1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.channels() == 3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        }
        byte[] bytes = new byte[width * height * 4];
        rgba.get(0, 0, bytes);
        // Written into the bitmap's own pixel memory (RGBA bytes), as OpenCV's native code does,
        // so a bitmap decoded immutable takes the pixels too.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
        if (rgba != mat) {
            rgba.release();
        }
    }
}
