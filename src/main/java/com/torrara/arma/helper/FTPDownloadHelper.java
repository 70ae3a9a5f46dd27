/*
 * Downloads queued server files over FTP into local gallery storage, with one background worker
 * per media type. The static download() either appends to the current worker's queue or creates
 * and starts a new worker. That worker connects, logs in, enters passive mode and changes to the
 * type's directory. It then streams each queued file into a gallery target and registers it,
 * posting DownloadEvents on the default EventBus for progress, per-file outcome and overall
 * failure. The two worker slots and each queue's removals are guarded by the class lock, and a
 * worker clears its own slot when it exits.
 */
package com.torrara.arma.helper;

import com.torrara.arma.Config;
import com.torrara.arma.Z01Application;
import com.torrara.arma.bean.CloudFile;
import com.torrara.arma.bean.MediaFile;
import com.torrara.arma.bean.event.DownloadEvent;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.greenrobot.eventbus.EventBus;

public class FTPDownloadHelper {

    /**
     * One worker slot per type; read and replaced only under the class lock, and reset to null by
     * the worker itself at the end of run().
     */
    private static DownloadThread pictures_thread, videos_thread;

    /**
     * A null or empty list does nothing. The host is only used when a worker is created, so while
     * a worker has files left, later calls join its queue on the host it was started with. A worker
     * whose queue is empty may already have left its loop, so a new one takes the files.
     */
    public static synchronized void download(String host, List<CloudFile> download_files, Config.FTPType type){
        if (download_files == null || download_files.size() <= 0){
            return;
        }

        DownloadThread download_thread = null;
        // Any type other than PICTURES is routed to the video worker.
        if (type == Config.FTPType.PICTURES){
            if (pictures_thread == null || pictures_thread.download_files.isEmpty()){
                pictures_thread = new DownloadThread(host, type);
            }
            download_thread = pictures_thread;
        } else {
            if (videos_thread == null || videos_thread.download_files.isEmpty()){
                videos_thread = new DownloadThread(host, type);
            }
            download_thread = videos_thread;
        }
        download_thread.download(download_files);
    }

    private static class DownloadThread extends Thread {

        private FTPClient client;
        private Config.FTPType type;
        private String host;
        /**
         * The loop only runs while this is true. It is set once when the first files arrive and
         * cleared by cancelDownload().
         */
        private boolean need_download;
        /**
         * Stays null until the first download() call; that null is what makes download() call
         * start(), so each worker is started at most once.
         */
        private List<CloudFile> download_files;

        private DownloadThread(String host, Config.FTPType type){
            this.client = new FTPClient();
            this.need_download = false;
            this.host = host;
            this.type = type;
        }

        /**
         * Called from the static download() under the class lock. The first call builds the queue
         * and starts the thread; later calls only append. Every file is marked Waiting_Download
         * before it is queued.
         */
        public void download(List<CloudFile> files){
            if (download_files == null){
                download_files = Collections.synchronizedList(new ArrayList<>());
                for (CloudFile file : files) {
                    file.cloud_type = CloudFile.CloudType.Waiting_Download;
                    download_files.add(file);
                }
                need_download = true;
                start();
            } else {
                for (CloudFile file : files) {
                    file.cloud_type = CloudFile.CloudType.Waiting_Download;
                    download_files.add(file);
                }
            }
        }

        /**
         * The loop checks the flag only before taking the next file, so a transfer already in
         * progress runs to its end.
         */
        public void cancelDownload(){
            this.need_download = false;
        }

        @Override
        public void run() {
            Alog.e("下载线程启动：" + type);
            try {
                // Any exception from connect, login, directory change or a transfer lands in the
                // catch below, which posts one DOWNLOAD_FAILED with a null file. Files still in
                // this worker's queue are not retried by it.
                client.connect(host, Config.FTP_PORT);
                if (FTPReply.isPositiveCompletion(client.getReplyCode())) {
                    if (client.login(Config.FTP_USER, Config.FTP_PWD)) {
                        client.enterLocalPassiveMode(); // 被动模式
                        // getBytes() uses the platform charset and the result is re-read as
                        // ISO-8859-1, so those bytes pass unchanged through the ISO-8859-1 control
                        // encoding that FTPClient uses by default.
                        String path = type == Config.FTPType.PICTURES ? new String(Config.FTP_PICTURE_DIR.getBytes(), StandardCharsets.ISO_8859_1) : new String(Config.FTP_VIDEO_DIR.getBytes(), StandardCharsets.ISO_8859_1);
                        // The target directory is entered relative to the parent of the login
                        // directory; both changes must succeed before any file is fetched.
                        if (client.changeToParentDirectory() && client.changeWorkingDirectory(path)) {
                            // Every path below removes the head file from the queue. If one did
                            // not, the same file would be taken again on the next pass. Removal
                            // holds download()'s lock, so a call there finds the queue either
                            // still holding the file or empty.
                            while (need_download && download_files != null && download_files.size() > 0){
                                CloudFile file = download_files.get(0);
                                Alog.e("开始下载：" + file.file_name);
                                // Binary type is set before every retrieve so the bytes are not
                                // altered by ASCII line-ending conversion.
                                client.setFileType(FTP.BINARY_FILE_TYPE);
                                file.cloud_type = CloudFile.CloudType.Downloading;
                                //保存服务器上面的文件，需要转成ISO-8859-1

                                String ftpName = new String(file.file_name.getBytes("gb2312"), StandardCharsets.ISO_8859_1);

                                // A null stream means no transfer was opened, so this path needs
                                // no completePendingCommand(), unlike the failure paths below.
                                InputStream ftp_input = client.retrieveFileStream(ftpName);
                                if (ftp_input == null){
                                    file.cloud_type = CloudFile.CloudType.Download_Failed;
                                    Alog.e("下载失败#FTP文件流获取失败");
                                    if (download_files != null && file != null) {
                                        synchronized (FTPDownloadHelper.class) { download_files.remove(file); }
                                    }
                                    postEvent(new DownloadEvent(file, type, DownloadEvent.DOWNLOAD_FILE_FAILED));
                                    continue;
                                }

                                MediaFile media_file = null;
                                // The target is found from device_mac and file_name and may be a
                                // plain File or a content Uri.
                                media_file = type == Config.FTPType.PICTURES ? GalleryHelper.getDownloadPictureMediaFile(file.device_mac, file.file_name) : GalleryHelper.getDownloadVideoMediaFile(file.device_mac, file.file_name);

                                if (media_file == null || (media_file.file == null && media_file.uri == null)){
                                    file.cloud_type = CloudFile.CloudType.Download_Failed;
                                    Alog.e("下载失败#图库文件获取失败");
                                    // The opened data stream must be closed and its reply read
                                    // before the control connection can take the next command.
                                    ftp_input.close();
                                    client.completePendingCommand();
                                    if (download_files != null && file != null) {
                                        synchronized (FTPDownloadHelper.class) { download_files.remove(file); }
                                    }
                                    postEvent(new DownloadEvent(file, type, DownloadEvent.DOWNLOAD_FILE_FAILED));
                                    continue;
                                }

                                OutputStream local_stream = null;
                                if (media_file.file != null) {
                                    local_stream = new FileOutputStream(media_file.file);
                                } else {
                                    // Without a File path the content Uri is opened through the
                                    // app's ContentResolver.
                                    local_stream = Z01Application.getAppContext().getContentResolver().openOutputStream(media_file.uri);
                                }
                                if (local_stream == null){
                                    file.cloud_type = CloudFile.CloudType.Download_Failed;
                                    Alog.e("下载失败#本地文件流获取失败");
                                    ftp_input.close();
                                    client.completePendingCommand();
                                    if (download_files != null && file != null) {
                                        synchronized (FTPDownloadHelper.class) { download_files.remove(file); }
                                    }
                                    postEvent(new DownloadEvent(file, type, DownloadEvent.DOWNLOAD_FILE_FAILED));
                                    continue;
                                }

                                byte[] buffer = new byte[1024];
                                int len = 0;
                                long download_count = 0, total_count = file.file_size;
                                long currTime = System.currentTimeMillis();
                                while ((len = ftp_input.read(buffer)) != -1) {
                                    //直接写文件

                                    local_stream.write(buffer, 0, len);

                                    download_count += len;
                                    // Floating division then truncation, e.g. 512 of 2048 bytes
                                    // gives 0.25 * 100 = 25.
                                    file.download_progress = (int) (download_count / (total_count * 1.0) * 100);
                                    // Progress events are posted at most once per second. Bytes
                                    // read in the last partial second are reported only through
                                    // the success event.
                                    if (System.currentTimeMillis() - currTime >= 1000){
                                        currTime = System.currentTimeMillis();
                                        postEvent(new DownloadEvent(file, type, DownloadEvent.DOWNLOAD_FILE_PROGRESS));
                                        Alog.e("发送下载进度");
                                    }
                                }

                                // The local output is flushed and closed before the gallery
                                // insert, so the inserted file is complete.
                                local_stream.flush();
                                local_stream.close();
                                ftp_input.close();

                                // The insert result is only logged; the file is marked Downloaded
                                // whatever it returns.
                                boolean result = type == Config.FTPType.PICTURES ? GalleryHelper.insertDownloadPictureMediaFile(media_file) : GalleryHelper.insertRecordVideoToGallery(media_file);
                                Alog.e("插入图库：" + result);

                                // Reads the server's transfer-complete reply, which must come
                                // before the next retrieve on this connection.
                                client.completePendingCommand();
                                file.cloud_type = CloudFile.CloudType.Downloaded;
                                postEvent(new DownloadEvent(file, type, DownloadEvent.DOWNLOAD_FILE_SUCCESS));
                                if (download_files != null && file != null) {
                                    synchronized (FTPDownloadHelper.class) { download_files.remove(file); }
                                }
                            }
                        } else {
                            Alog.e("下载失败#目录切换错误");
                            postEvent(new DownloadEvent(null, type, DownloadEvent.DOWNLOAD_FAILED));
                        }
                    } else {
                        Alog.e("下载失败#登录失败");
                        postEvent(new DownloadEvent(null, type, DownloadEvent.DOWNLOAD_FAILED));
                    }
                } else {
                    Alog.e("下载错误#服务器状态错误");
                    postEvent(new DownloadEvent(null, type, DownloadEvent.DOWNLOAD_FAILED));
                }
            } catch (Exception e){
                e.printStackTrace();
                Alog.e("下载失败#异常");
                postEvent(new DownloadEvent(null, type, DownloadEvent.DOWNLOAD_FAILED));
            }
            try {
                // Runs on every path, including failed login and after an exception.
                client.disconnect();
            } catch (Exception e){
                e.printStackTrace();
            }
            Alog.e("下载线程结束：" + type);
            // Clearing the slot makes the next download() call create and start a fresh worker. A
            // slot that already holds a newer worker is left to it.
            synchronized (FTPDownloadHelper.class) {
                if (type == Config.FTPType.PICTURES){
                    if (pictures_thread == this) pictures_thread = null;
                } else {
                    if (videos_thread == this) videos_thread = null;
                }
            }
        }

        /**
         * Events are posted from this worker thread, not the caller's.
         */
        private void postEvent(Object event){
            EventBus.getDefault().post(event);
        }
    }
}
