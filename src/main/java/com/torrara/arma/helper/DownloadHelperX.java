/*
 * Downloads pictures and videos from an FTP server on background threads, at most one current
 * thread per type, held in static fields. download checks the client and list, then either appends
 * files to the current thread's queue or creates a thread that adopts the list and starts. Each
 * thread changes to its type's directory, streams the head of its queue into a MediaFile target,
 * passes it to GalleryHelper's insert method and removes it, until the queue is empty. On exit a
 * thread clears its static field only if it is still current.
 */
package com.torrara.arma.helper;

import com.torrara.arma.Config;
import com.torrara.arma.Z01Application;
import com.torrara.arma.bean.CloudFile;
import com.torrara.arma.bean.MediaFile;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

public class DownloadHelperX {


	/**
	 * Current picture thread, read and written under the class lock: set in download, cleared by
	 * the thread when its run ends.
	 */
	private static PicturesDownloadThread mPicturesDownloadThread = null;
	private static VideosDownloadThread mVideosDownloadThread = null;

	/**
	 * Needs a connected client and a non-empty list; other types are ignored. The client is kept
	 * only when a thread is created, so later calls reuse it. A thread whose queue is empty may
	 * already have left its loop, so a new one takes the files.
	 */
	public static synchronized void download(FTPClient client, List<CloudFile> download_files, Config.FTPType type){
		if(client == null || !client.isConnected())
			return;

		if(download_files == null || download_files.size() <= 0)
			return;

		if(type == Config.FTPType.PICTURES){
			if(mPicturesDownloadThread == null || mPicturesDownloadThread.download_files.isEmpty())
			mPicturesDownloadThread = new PicturesDownloadThread(client);
			mPicturesDownloadThread.download(download_files);
		}else if(type == Config.FTPType.VIDEOS){
			if(mVideosDownloadThread == null || mVideosDownloadThread.download_files.isEmpty())
			mVideosDownloadThread = new VideosDownloadThread(client);
			mVideosDownloadThread.download(download_files);
		}

	}

	/**
	 * Returns a copy of the pending picture queue, or null when there is no thread or its queue is
	 * empty; the class lock keeps the copy from interleaving with appends or removals.
	 */
	public static synchronized List<CloudFile> getDownloadPictures(){
		if(mPicturesDownloadThread == null)
			return null;
		return mPicturesDownloadThread.getDownloadFiles();
	}

	private static class PicturesDownloadThread extends Thread {
		/**
		 * Pending pictures with the one being transferred at index 0; it is the caller's list,
		 * wrapped, from the first download call.
		 */
		private List<CloudFile> download_files;
		private FTPClient client;

		private PicturesDownloadThread(FTPClient client) {
			this.client = client;
		}

		/**
		 * Copies entry by entry into a new list, so callers can't alter the queue, though the
		 * CloudFile objects and their progress are shared.
		 */
		public List<CloudFile> getDownloadFiles(){
			if(download_files != null && download_files.size() > 0){
				List<CloudFile> download_files = new ArrayList<>();
				for (CloudFile file:this.download_files)
					download_files.add(file);
				return download_files;
			}
			return null;
		}

		/**
		 * The outer download replaces any thread with an empty queue, so the start branch only
		 * runs on a fresh Thread object; starting one twice would throw
		 * IllegalThreadStateException.
		 */
		public void download(List<CloudFile> download_files){

			if(this.download_files != null && this.download_files.size() > 0){
				if(download_files != null && download_files.size() > 0) {
					for (CloudFile file : download_files)
						this.download_files.add(file);
				}
			}else {
				// synchronizedList wraps rather than copies, so the caller's list becomes the
				// queue.
				this.download_files = Collections.synchronizedList(download_files);
				start();
			}
		}

		@Override
		public void run() {
			try {
				Alog.e("启动图片下载线程");
				// Names are turned from the default charset's bytes into ISO-8859-1 strings, the
				// FTP client's default control encoding, so non-Latin names reach the server as
				// their original bytes.
				String photo_dir = new String(Config.FTP_PICTURE_DIR.getBytes(), "iso-8859-1");
				// If the directory change fails the loop is skipped and the thread ends with the
				// queue untouched.
				if (client.changeWorkingDirectory(photo_dir)) {
					// Always takes the head, so files appended during a run are picked up; each
					// file is removed after its attempt whether it succeeded or not.
					while (download_files != null && download_files.size() > 0) {

						// Set before every transfer; binary type keeps image bytes unaltered.
						client.enterLocalPassiveMode();
						client.setFileType(FTPClient.BINARY_FILE_TYPE);
						CloudFile cf = download_files.get(0);
						// The state change is made on the shared CloudFile, so holders of the same
						// object see it.
						cf.cloud_type = CloudFile.CloudType.Downloading;
						Alog.e("开始下载：" + cf.file_name);
						String file_name = new String(cf.file_name.getBytes(), "iso-8859-1");
						// A null stream means the server refused the transfer; the file is then
						// only logged and removed.
						InputStream is = client.retrieveFileStream(file_name);
						if (is != null) {
							// The target is a content Uri opened through the app's ContentResolver
							// or a plain File; with neither, os stays null and the stream is
							// closed unused.
							MediaFile media_file = GalleryHelper.getDownloadPictureMediaFile(cf.device_mac, cf.file_name);
							OutputStream os = null;
							if (media_file.uri != null)
								os = Z01Application.getAppContext().getContentResolver().openOutputStream(media_file.uri);
							else if (media_file.file != null)
								os = new FileOutputStream(media_file.file);

							if (os != null) {
								byte[] buffer = new byte[1024];
								int length = 0;
								int total = 0;
								long f_size = cf.file_size;

								long start = System.currentTimeMillis();
								while (-1 != (length = is.read(buffer))) {
									os.write(buffer, 0, length);
									total += length;
									// Percent of bytes read over the reported size: 300000 of
									// 1200000 gives 25. A file_size of 0 makes the ratio infinite,
									// which the int cast turns into Integer.MAX_VALUE.
									cf.download_progress = (int) (100 * (total / (double) f_size));
									Alog.e("下载进度：" + cf.download_progress );
									// Each 500 ms the timer restarts; in between, any chunk at 100
									// or more logs completion.
									if (System.currentTimeMillis() - start >= 500) {
										start = System.currentTimeMillis();
										Alog.e("发送进度" );
									} else if (cf.download_progress >= 100) {
										Alog.e("下载完成：" + cf.file_name);
									}
								}
								// Flushed and closed before the gallery insert so the inserted
								// file is complete.
								os.flush();
								os.close();
								is.close();

								boolean rtn = GalleryHelper.insertDownloadPictureMediaFile(media_file);
								Alog.e("下载完成：" + cf.file_name + "，图库：" + rtn);
								// Reads the server's transfer-complete reply; it must come after
								// the stream is closed and before the next FTP command, or that
								// command would read this reply.
								client.completePendingCommand();
							} else {
								is.close();
								client.completePendingCommand();
							}
						} else Alog.e("FTP文件流获取失败");
						// The class lock keeps removal from interleaving with download appending
						// or getDownloadPictures copying.
						synchronized (DownloadHelperX.class) { download_files.remove(cf); }
					}
				}
				Alog.e("图片下载线程完成");
			} catch (Exception e) {
				e.printStackTrace();
			}
			//下载结束
			synchronized (DownloadHelperX.class) {
				// Only cleared if still current, since download may already have installed a newer
				// thread.
				if (mPicturesDownloadThread == this) mPicturesDownloadThread = null;
			}
		}
	}


	/**
	 * Same queue handling as the picture thread, but passive mode and binary type are set once,
	 * there is no Downloading state or throttled logging, and there is no queue getter.
	 */
	private static class VideosDownloadThread extends Thread {
		private List<CloudFile> download_files;
		private FTPClient client;

		private VideosDownloadThread(FTPClient client) {
			this.client = client;
		}

		/**
		 * Same append-or-start rule as the picture thread: start only runs on a freshly created
		 * thread.
		 */
		public void download(List<CloudFile> download_files){

			if(this.download_files != null && this.download_files.size() > 0){
				if(download_files != null && download_files.size() > 0) {
					for (CloudFile file : download_files)
						this.download_files.add(file);
				}
			}else {
				this.download_files = Collections.synchronizedList(download_files);
				start();
			}
		}

		@Override
		public void run() {
			try {
				// Passive mode and binary type are set once for all videos, before changing directory;
				// binary keeps video bytes unchanged.
				client.enterLocalPassiveMode();
				client.setFileType(FTPClient.BINARY_FILE_TYPE);
				String video_dir = new String(Config.FTP_VIDEO_DIR.getBytes(), "iso-8859-1");
				if (client.changeWorkingDirectory(video_dir)) {
					while (download_files != null && download_files.size() > 0) {
						CloudFile cf = download_files.get(0);
						Alog.e("开始下载：" + cf.file_name);
						String file_name = new String(cf.file_name.getBytes(), "iso-8859-1");
						// A null stream skips the file silently before it is removed.
						InputStream is = client.retrieveFileStream(file_name);
						if (is != null) {
							MediaFile media_file = GalleryHelper.getDownloadVideoMediaFile(cf.device_mac, cf.file_name);
							OutputStream os = null;
							if (media_file.uri != null)
								os = Z01Application.getAppContext().getContentResolver().openOutputStream(media_file.uri);
							else if (media_file.file != null)
								os = new FileOutputStream(media_file.file);

							if (os != null) {
								byte[] buffer = new byte[1024];
								int length = 0;
								int total = 0;
								long f_size = cf.file_size;
								while (-1 != (length = is.read(buffer))) {
									os.write(buffer, 0, length);
									total += length;
									// Same percent formula: 5000000 of 20000000 bytes gives 25.
									cf.download_progress = (int) (100 * (total / (double) f_size));
									Alog.e("下载进度：" + cf.download_progress);
								}
								os.flush();
								os.close();
								is.close();

								boolean rtn = GalleryHelper.insertDownloadVideoMediaFile(media_file);

								Alog.e("下载完成：" + cf.file_name + "，图库：" + rtn);
								// Must follow closing the stream so the next file's retrieve
								// command reads its own reply.
								client.completePendingCommand();
							} else {
								is.close();
								client.completePendingCommand();
							}
						}
						// Removal under the class lock so it can't interleave with download
						// appending.
						synchronized (DownloadHelperX.class) { download_files.remove(cf); }
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			//下载结束
			synchronized (DownloadHelperX.class) {
				// Only cleared if still current, since download may already have installed a newer
				// thread.
				if (mVideosDownloadThread == this) mVideosDownloadThread = null;
			}
		}
	}
}
