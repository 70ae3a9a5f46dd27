/*
 * Declares native ARGB-to-NV21, YUV-to-ARGB and ARGB-to-I420 conversions over caller-supplied byte
 * arrays and frame sizes, with the static block loading the native library when the class first
 * initializes.
 */
package com.telvatix.xtherm.libyuv;

public class LibYuv {
    static {
        System.loadLibrary("libyuv");
    }
    public native String stringFromJNI();

    /**
     * ARGB 转 NV21
     */
    public native boolean ARGB_TO_NV21(byte[]  src_argb,byte[]  dst_nv21,int width,int height);

    /**
     * yuv 转 rgb
     */
    public native boolean YUV2_TO_ARGB(byte[]  src_argb,byte[]  dst_nv21,int width,int height);

    /**
     *ARGB 转I420
     */
    public native boolean ARGB_TO_I420(byte[]  src_argb,byte[]  dst_nv21,int width,int height);
}
