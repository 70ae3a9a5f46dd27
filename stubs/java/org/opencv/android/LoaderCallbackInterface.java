/*
 * Stand-in for OpenCV's Android package (org.opencv.android), which the served
 * org.openpnp:opencv lacks; it works over org.openpnp's native libraries.
 */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xFF;

    void onManagerConnected(int status);

    void onPackageInstall(int operation, InstallCallbackInterface callback);
}
