/*
 * One file listed on a device's FTP server, tagged with the device MAC and carrying download state
 * and progress for the UI. getCloudFile builds it from an FTPFile, equalsFile identifies files by
 * MAC, name and size, and compareTo sorts newest first by a time parsed from the name.
 */
package com.torrara.arma.bean;

import androidx.annotation.NonNull;

import com.torrara.arma.helper.Helper;

import java.nio.charset.StandardCharsets;

import org.apache.commons.net.ftp.FTPFile;

public class CloudFile implements Comparable<CloudFile> {

	public String device_mac;

	public long file_size = 0;

	public String file_name;

	public enum CloudType {
		Downloaded, Downloading, Waiting_Download, Not_Download, Download_Failed
	}

	public CloudType cloud_type;

	public int download_progress;

	@Override
	public int compareTo(@NonNull CloudFile another_cloud) {
		// Later parsed times sort first: times 200 and 100 give a difference of 100 and return -1,
		// putting this file ahead.
		long parse_this_time = Helper.parse_cloud_time(file_name);
		long parse_another_time = Helper.parse_cloud_time(another_cloud.file_name);
		long result = parse_this_time - parse_another_time;
		if (result > 0) 
			return -1;
		else if (result < 0)
			return 1;
		else
			return 0;
	}

	/**
	 * A size change makes the same name count as a different file. Throws if this object's
	 * device_mac or file_name is null.
	 */
	public boolean equalsFile(CloudFile other_cloud_file) {
		if (other_cloud_file == null) return false;

		return this.device_mac.equals(other_cloud_file.device_mac)
				&& this.file_name.equals(other_cloud_file.file_name)
				&& this.file_size == other_cloud_file.file_size;
	}

	public static CloudFile getCloudFile(FTPFile ftp_file, String device_mac) {
		if (ftp_file == null) return null;

		CloudFile cloud_file = new CloudFile();
		cloud_file.device_mac = device_mac;
		cloud_file.file_size = ftp_file.getSize();
		String new_file_name;
		try {
			// Re-reads the name's bytes as GB2312, so a name the FTP client decoded as ISO-8859-1
			// comes out right; if conversion throws, the raw name is kept. cloud_type is left null
			// for the caller to set.
			new_file_name = new String(ftp_file.getName().getBytes(StandardCharsets.ISO_8859_1), "gb2312");
		} catch (Exception e) {
			e.printStackTrace();
			new_file_name = ftp_file.getName();
		}
		cloud_file.file_name = new_file_name;
		cloud_file.file_size = ftp_file.getSize();
		return cloud_file;
	}

	@Override
	public String toString() {
		return "CloudFile{" +
				"device_mac='" + device_mac + '\'' +
				", file_name='" + file_name + '\'' +
				", cloud_type=" + cloud_type +
				", download_progress=" + download_progress +
				'}';
	}
}
