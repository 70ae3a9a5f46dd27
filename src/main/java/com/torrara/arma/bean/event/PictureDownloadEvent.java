/*
 * Carries only a picture download status code, 1 progress, 2 done, 3 file failure or 4 failure,
 * with no reference to which picture it concerns.
 */
package com.torrara.arma.bean.event;

public class PictureDownloadEvent {
    public int code;

    public PictureDownloadEvent(int code){
        this.code = code;
    }

    public static final int DOWNLOAD_FILE_PROGRESS = 1;				//下载进度
    public static final int DOWNLOAD_FILE_SUCCESS  = 2;				//下载完成
    public static final int DOWNLOAD_FILE_FAILED   = 3;				//下载失败
    public static final int DOWNLOAD_FAILED        = 4;				//下载失败
}
