/*
 * Tracks one device FTP host: device_files mirrors the server listing and download_files holds the
 * files queued for download. updateFiles reconciles device_files with a fresh listing, dropping
 * vanished entries, adding new ones, sorting newest first and setting idle entries to Downloaded
 * or Not_Download by looking for them in the gallery. Both lists are returned live to callers, and
 * matching throughout uses CloudFile.equalsFile.
 */
package com.torrara.arma.bean;

import com.torrara.arma.Config;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.GalleryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class DeviceFtpClient {

	public String host;

	public String device_mac;

	/**
	 * Gallery lookups search pictures when this is PICTURES and videos for any other value.
	 */
	public Config.FTPType type;

	public List<CloudFile> device_files = new ArrayList<>();

	public List<CloudFile> download_files = new ArrayList<>();
	
	public DeviceFtpClient(String host, String mac, Config.FTPType type) {
		this.host = host;
		this.device_mac = mac;
		this.type = type;
	}

	public List<CloudFile> getFtpFiles() {
		return device_files;
	}

	/**
	 * Refills the queue with the same CloudFile objects, so state changes made here show in the
	 * caller's objects; null or empty input just empties the queue.
	 */
	public void setTtpDownloadFiles(List<CloudFile> ftp_files) {
		download_files.clear();
		if (ftp_files != null && ftp_files.size() > 0) {
			for (CloudFile ftp_file : ftp_files) {
				download_files.add(ftp_file);
			}
		}
	}

	public List<CloudFile> getFtpDownloadFiles() {
		return download_files;
	}

	public boolean containsFile(CloudFile other_ftp_file) {
		if (other_ftp_file == null) return false;
		if (device_files.size() <= 0) return false;

		for (CloudFile ftp_file : device_files) {
			if (ftp_file.equalsFile(other_ftp_file)) {
				return true;
			}
		}

		return false;
	}

	public void updateFiles(FTPFile[] ftp_files) {
		// A null or empty listing clears device_files but leaves the download queue untouched.
		if (ftp_files != null && ftp_files.length > 0) {
			List<CloudFile> invalid_files = new ArrayList<>();
			boolean find_flag;
			// First pass collects entries with no equal file in the listing; removal waits until
			// after the loop so the list is not changed while it is being iterated.
			for (CloudFile device_file : device_files) {
				find_flag = false;
				for (FTPFile ftp_file : ftp_files) {
					if (device_file.equalsFile(CloudFile.getCloudFile(ftp_file, device_mac))) {
						find_flag = true;
						break;
					}
				}
				if (!find_flag) invalid_files.add(device_file);
			}
			if (invalid_files.size() > 0) {
				for (CloudFile file : invalid_files) {
					device_files.remove(file);
					Alog.e("移除失效文件：" + file.file_name);
				}
			}

			// Second pass adds listing entries not yet known, so a cached a, b against a listing
			// b, c ends as b, c; a file whose size changed is removed and added again.
			List<CloudFile> new_add_files = new ArrayList<>();
			for (FTPFile ftp_file : ftp_files) {
				CloudFile new_ftp_file = CloudFile.getCloudFile(ftp_file, device_mac);
				if (!containsFile(new_ftp_file)) {
					boolean find_in_gallery;
					if (type == Config.FTPType.PICTURES) {
						find_in_gallery = GalleryHelper.findDownloadPictureInGallery(new_ftp_file.device_mac, new_ftp_file.file_name);
					} else {
						find_in_gallery = GalleryHelper.findDownloadVideoInGallery(new_ftp_file.device_mac, new_ftp_file.file_name);
					}

					if (find_in_gallery) {
						new_ftp_file.cloud_type = CloudFile.CloudType.Downloaded;
					} else {
						new_ftp_file.cloud_type = CloudFile.CloudType.Not_Download;
					}
					new_add_files.add(new_ftp_file);
				}
			}
			if (new_add_files.size() > 0) {
				for (CloudFile file : new_add_files) {
					device_files.add(file);
					Alog.e("添加新文件：" + file.file_name);
				}
			}
			// Sorted newest first, then every idle entry is checked against the gallery again.
			Collections.sort(device_files);
			updateFileState();
		} else {
			device_files.clear();
		}
	}

	public void updateFileState() {
		// Downloading, Waiting_Download and null states are skipped so an active download keeps
		// its state; Download_Failed is reset to Downloaded or Not_Download.
		for (CloudFile cloud_file : device_files) {
			if (cloud_file.cloud_type == CloudFile.CloudType.Not_Download
					|| cloud_file.cloud_type == CloudFile.CloudType.Downloaded
					|| cloud_file.cloud_type == CloudFile.CloudType.Download_Failed) {
				boolean find_in_gallery;
				if (type == Config.FTPType.PICTURES)
					find_in_gallery = GalleryHelper.findDownloadPictureInGallery(cloud_file.device_mac, cloud_file.file_name);
				else
					find_in_gallery = GalleryHelper.findDownloadVideoInGallery(cloud_file.device_mac, cloud_file.file_name);
				if (find_in_gallery) {
					cloud_file.cloud_type = CloudFile.CloudType.Downloaded;
				} else {
					cloud_file.cloud_type = CloudFile.CloudType.Not_Download;
				}
			}
		}
	}

	public boolean fileIsDownload(CloudFile cloud_file) {
		if (cloud_file == null) return false;
		if (download_files.size() <= 0) return false;

		for (CloudFile ftp_file : download_files) {
			if (ftp_file.equalsFile(cloud_file)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * List.remove matches with equals, which CloudFile does not override, so only the very same
	 * object is removed, not one that merely matches by equalsFile.
	 */
	public void removeDownloadFile(CloudFile cloud_file) {
		if (cloud_file == null) return;
		if (download_files.size() <= 0) return;

		download_files.remove(cloud_file);
	}

	/**
	 * Everything still queued is marked Download_Failed before the queue is emptied, so those
	 * files show as failed.
	 */
	public void clearDownloaFiles() {
		if (download_files != null) {
			for (CloudFile cloud_file : download_files) {
				cloud_file.cloud_type = CloudFile.CloudType.Download_Failed;
			}
			download_files.clear();
		}
	}

	public boolean isDownload() {
		return download_files.size() > 0;
	}
}
