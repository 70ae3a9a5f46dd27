/*
 * Stand-in for OpenCV's Android package (org.opencv.android), which the served
 * org.openpnp:opencv lacks; it works over org.openpnp's native libraries.
 */
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

    /** Loads the native libraries that org.openpnp:opencv carries for this machine. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /** There is no OpenCV Manager to fall back to: reports INIT_FAILED. */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
        return false;
    }
}
