/*
 * Resizes a Bitmap through OpenCV: the input is converted to a Mat, resized to the target size,
 * copied into a new ARGB_8888 bitmap, and the input is then recycled.
 */
package com.torrara.arma.helper;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BitmapHelper {

    /***
     * 缩放图片（会回收原图）
     */
    public static Bitmap scale(final Bitmap img,final int des_w,final int des_h){
        // A null or recycled source, or a target whose width times height is not positive (e.g. 0
        // x 480 gives 0), returns null and leaves the source intact.
        if(img == null || img.isRecycled() || des_w*des_h <= 0)
            return null;
        Mat src_mat = new Mat();
        Utils.bitmapToMat(img,src_mat);
        Mat des_mat = new Mat();
        Imgproc.resize(src_mat, des_mat, new Size(des_w, des_h));
        Bitmap img_result = Bitmap.createBitmap(des_w,des_h, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(des_mat, img_result);
        // Mat memory is native, so both are released here; the caller must not use img afterwards.
        src_mat.release();
        des_mat.release();
        img.recycle();
        return img_result;
    }

}
