/*
 * Stand-in for OpenCV's Android package (org.opencv.android), which the served
 * org.openpnp:opencv lacks; it works over org.openpnp's native libraries.
 */
package org.opencv.android;

/** Handed to onPackageInstall when an OpenCV Manager install would be needed. */
public interface InstallCallbackInterface {
}
