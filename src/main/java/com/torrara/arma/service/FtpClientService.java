/*
 * Bound service that fetches FTP file listings from a device and tracks the files being
 * downloaded. It caches one DeviceFtpClient for pictures and one shared by every other FTPType.
 * getDeviceFiles posts CLOUD_GET_START, then connects, logs in and lists a fixed directory on a
 * new thread, storing the listing in the cached client and posting the outcome as a
 * CloudFileEvent. downloadFiles needs that listing first: it records the chosen files and hands
 * them to FTPDownloadHelper. The service also subscribes to DownloadEvent on the bus, updates the
 * pending files and re-posts each event as a picture or video event. releaseFtpService drops both
 * clients.
 */
package com.torrara.arma.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.torrara.arma.Config;
import com.torrara.arma.R;
import com.torrara.arma.bean.CloudFile;
import com.torrara.arma.bean.DeviceFtpClient;
import com.torrara.arma.bean.RemotelyDevice;
import com.torrara.arma.bean.event.CloudFileEvent;
import com.torrara.arma.bean.event.DownloadEvent;
import com.torrara.arma.bean.event.PictureDownloadEvent;
import com.torrara.arma.bean.event.VideoDownloadEvent;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.FTPDownloadHelper;
import com.torrara.arma.helper.Helper;
import com.torrara.arma.helper.ShareHelper;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FtpClientService extends Service {
    /**
     * Main-thread handler, used only to delay the failure event for a rejected device.
     */
    private Handler mHandler;
    private DeviceFtpClient pictures_client;
    private DeviceFtpClient videos_client;

    @Override
    public IBinder onBind(Intent intent) {
        return new FtpClientServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(getMainLooper());
        // Registration here and unregistration in onDestroy bound the period in which
        // onDownloadEvent receives events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void releaseFtpService() {
        // Afterwards the getters return null and downloadFiles fails until getDeviceFiles runs
        // again for that type.
        pictures_client = null;
        videos_client = null;
    }

    public void getDeviceFiles(RemotelyDevice device, Config.FTPType type) {
        // START is posted on the caller's thread before any check, so listeners see it even when
        // the device is then rejected.
        postEvent(new CloudFileEvent(type, CloudFileEvent.CLOUD_GET_START));

        if (device == null || TextUtils.isEmpty(device.mac) || TextUtils.isEmpty(device.host)) {
            // For a rejected device, FAILED follows 1000 ms later on the main thread rather than
            // at once.
            mHandler.postDelayed(() -> postEvent(new CloudFileEvent(type, CloudFileEvent.CLOUD_GET_FAILED)), 1000);
            return;
        }

        DeviceFtpClient client;
        if (type == Config.FTPType.PICTURES) {
            // A cached client keeps the host and mac it was created with until releaseFtpService.
            // Later calls reuse it even for another device, whose fields are then only checked for
            // emptiness.
            if (pictures_client == null) {
                pictures_client = new DeviceFtpClient(device.host, device.mac, Config.FTPType.PICTURES);
            }
            client = pictures_client;
        } else {
            if (videos_client == null) {
                videos_client = new DeviceFtpClient(device.host, device.mac, Config.FTPType.VIDEOS);
            }
            client = videos_client;
        }

        // Each call starts its own thread and FTPClient, so overlapping calls for one type write
        // into the same cached client.
        new Thread(() -> {
            FTPClient ftpClient = new FTPClient();
            try {
                ftpClient.connect(client.host, Config.FTP_PORT);
                int reply = ftpClient.getReplyCode();
                // Each failed step posts CLOUD_GET_FAILED and disconnects before returning.
                if (!FTPReply.isPositiveCompletion(reply)) {
                    Alog.e("获取失败#连接错误");
                    postEvent(new CloudFileEvent(type, CloudFileEvent.CLOUD_GET_FAILED));
                    ftpClient.disconnect();
                    return;
                }

                if (!ftpClient.login(Config.FTP_USER, Config.FTP_PWD)) {
                    Alog.e("获取失败#登录失败");
                    postEvent(new CloudFileEvent(type, CloudFileEvent.CLOUD_GET_FAILED));
                    ftpClient.disconnect();
                    return;
                }

                // Passive mode has the client open the data connection to the server, which
                // listFiles uses for its transfer.
                ftpClient.enterLocalPassiveMode();
                String directory;
                if (client.type == Config.FTPType.PICTURES) {
                    // The directory's bytes in the platform charset are re-read as ISO-8859-1, one
                    // char per byte. commons-net sends commands in ISO-8859-1 by default, so the
                    // original bytes reach the server.
                    directory = new String(Config.FTP_PICTURE_DIR.getBytes(), StandardCharsets.ISO_8859_1);
                } else {
                    directory = new String(Config.FTP_VIDEO_DIR.getBytes(), StandardCharsets.ISO_8859_1);
                }

                // A relative directory is resolved from the parent of the login directory; either
                // change failing counts as a failed listing.
                if (!ftpClient.changeToParentDirectory() || !ftpClient.changeWorkingDirectory(directory)) {
                    Alog.e("获取失败#目录切换错误");
                    postEvent(new CloudFileEvent(type, CloudFileEvent.CLOUD_GET_FAILED));
                    ftpClient.disconnect();
                    return;
                }

                // The listing is stored before SUCCESS is posted, so getFtpFiles called in
                // response to that event returns it.
                client.updateFiles(ftpClient.listFiles());
                Alog.e("文件列表加载完成：" + type);
                postEvent(new CloudFileEvent(type, CloudFileEvent.CLOUD_GET_SUCCESS));
                ftpClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                Alog.e("获取失败#发生异常-1");
                postEvent(new CloudFileEvent(type, CloudFileEvent.CLOUD_GET_FAILED));

                try {
                    ftpClient.disconnect();
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            }
        }).start();
    }

    public void downloadFiles(List<CloudFile> files, Config.FTPType type) {
        // Null or empty lists return without posting any event.
        if (files == null || files.size() <= 0) {
            return;
        }
        DeviceFtpClient client;
        if (type == Config.FTPType.PICTURES) {
            client = pictures_client;
        } else {
            client = videos_client;
        }

        // With no listing fetched for this type, DOWNLOAD_FAILED goes over the bus back into
        // onDownloadEvent, which shows the failure tip and forwards it.
        if (client == null) {
            postEvent(new DownloadEvent(null, type, DownloadEvent.DOWNLOAD_FAILED));
            Alog.e("未检索文件列表，下载失败");
            return;
        }

        // Files are recorded as pending before the download starts, so onDownloadEvent can remove
        // each one as it finishes.
        client.setTtpDownloadFiles(files);
        // 开始下载
        FTPDownloadHelper.download(client.host, files, type);
    }

    public void updateDeviceFileState(Config.FTPType type) {
        DeviceFtpClient client;
        if (type == Config.FTPType.PICTURES) {
            client = pictures_client;
        } else {
            client = videos_client;
        }

        if (client == null) {
            return;
        }
        // Does nothing when no listing has been fetched for the type.
        client.updateFileState();
    }

    public List<CloudFile> getFtpFiles(Config.FTPType type) {
        DeviceFtpClient client;
        if (type == Config.FTPType.PICTURES) {
            client = pictures_client;
        } else {
            client = videos_client;
        }
        // null, not an empty list, means no listing exists for this type since start or release.
        if (client == null) {
            return null;
        }
        return client.getFtpFiles();
    }

    public List<CloudFile> getDownloadFiles(Config.FTPType type) {
        DeviceFtpClient client;
        if (type == Config.FTPType.PICTURES) {
            client = pictures_client;
        } else {
            client = videos_client;
        }
        if (client == null) {
            return null;
        }
        return client.getFtpDownloadFiles();
    }

    /**
     * Delivered on the main thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        DeviceFtpClient client;
        if (event.type == Config.FTPType.PICTURES) {
            client = pictures_client;
        } else {
            client = videos_client;
        }

        // The client is null when no listing was fetched or the service was released; the event
        // is still shown and forwarded.
        if (event.code == DownloadEvent.DOWNLOAD_FILE_PROGRESS) {
            // do nothing
        } else if (event.code == DownloadEvent.DOWNLOAD_FILE_SUCCESS) {
            // Success and failure of a single file both just drop that file from the pending list.
            if (client != null) client.removeDownloadFile(event.file);
        } else if (event.code == DownloadEvent.DOWNLOAD_FILE_FAILED) {
            if (client != null) client.removeDownloadFile(event.file);
        } else if (event.code == DownloadEvent.DOWNLOAD_FAILED) {
            // A failure of the whole download clears every pending file and shows a localized tip.
            if (client != null) client.clearDownloaFiles();

            showDownloadFailedMessage(event.type);
        }

        // 通知界面更新
        if (event.type == Config.FTPType.PICTURES) {
            // Every code, including progress and codes not handled above, is re-posted as a
            // type-specific event.
            postEvent(new PictureDownloadEvent(event.code));
        } else {
            postEvent(new VideoDownloadEvent(event.code));
        }
    }

    private void showDownloadFailedMessage(Config.FTPType type) {
        // Strings come from a context in the language returned by ShareHelper, so the tip follows
        // the app's language rather than the system's.
        Context context = Helper.getLanguageContext(this, ShareHelper.getLanguage());
        if (type == Config.FTPType.PICTURES) {
            TipDialog.show(context.getString(R.string.popup_cloud_download_pictures_failed_message), WaitDialog.TYPE.ERROR);
        } else {
            TipDialog.show(context.getString(R.string.popup_cloud_download_videos_failed_message), WaitDialog.TYPE.ERROR);
        }
    }

    private void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public class FtpClientServiceBinder extends Binder {
        /**
         * Lets a bound caller use this service instance directly.
         */
        public FtpClientService getFtpClientService() {
            return FtpClientService.this;
        }
    }
}
