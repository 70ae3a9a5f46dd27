/*
 * Describes one cloud file's download status: the CloudFile, its FTP type and a code from 1 to 4
 * for progress, completion, file failure and general failure.
 */
package com.torrara.arma.bean.event;

import com.torrara.arma.Config;
import com.torrara.arma.bean.CloudFile;

public class DownloadEvent {
    public CloudFile file;
    public Config.FTPType type;
    public int code;

    /**
     * The CloudFile reference is kept, not copied, so fields such as its download progress read
     * through the event show that object's current values.
     */
    public DownloadEvent(CloudFile file,Config.FTPType type,int code){
        this.file = file;
        this.type = type;
        this.code = code;
    }

    public static final int DOWNLOAD_FILE_PROGRESS = 1;				//下载进度
    public static final int DOWNLOAD_FILE_SUCCESS  = 2;				//下载完成
    public static final int DOWNLOAD_FILE_FAILED   = 3;				//下载失败
    public static final int DOWNLOAD_FAILED        = 4;				//下载失败
}
