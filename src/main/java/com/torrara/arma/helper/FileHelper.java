/*
 * Resolves app-specific external storage locations for captured, recorded and downloaded pictures
 * and videos, creating directories on demand. It also reads an asset into a string, formats byte
 * counts and appends lines to a daily log in the cache directory. Path methods catch their
 * exceptions and return null, while the asset reader returns "". The download-file builders use
 * canonical paths to check that both the folder and the final file stay inside their root.
 */
package com.torrara.arma.helper;

import android.os.Environment;
import android.text.TextUtils;

import com.torrara.arma.Config;
import com.torrara.arma.Z01Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {

    public FileHelper() {
    }

    /**
     * Reads available() bytes with a single read and decodes them with the platform charset.
     * Returns "" for a null or empty name or any exception.
     */
    public static String getAssetsFileString(String file_name){
        if (file_name == null || file_name.isEmpty()){
            return "";
        }

        try (InputStream input_stream = Z01Application.getAppContext().getAssets().open(file_name)) {
            int lenght = input_stream.available();
            byte[] buffer = new byte[lenght];
            input_stream.read(buffer);
            return new String(buffer);
        } catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * If getExternalFilesDir returns null, exists() throws; the exception is caught and null is
     * returned.
     */
    public static File getCapturePicturesRootDir(){
        try {
            File capture_pictures_dir = Z01Application.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!capture_pictures_dir.exists()){
                capture_pictures_dir.mkdirs();
            }
            return capture_pictures_dir;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only builds a path named by the current milliseconds plus the suffix; nothing is created on
     * disk. A null root ends in the catch and returns null.
     */
    public static File getCapturePictureFile(){
        try {
            File pictures_root = getCapturePicturesRootDir();
            File picture_file = new File(pictures_root.getAbsolutePath() + File.separator + System.currentTimeMillis() + Config.PICTURS_SUFFIX);
            return picture_file;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static File getDownloadPicturesRootDir(){
        try {
            File download_pictures_dir = Z01Application.getAppContext().getExternalFilesDir(Config.MEDIA_IMAGE_FOLDER_CLOUD);
            if (!download_pictures_dir.exists()){
                download_pictures_dir.mkdirs();
            }
            return download_pictures_dir;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A folder name such as "../x" resolves outside the root and yields null; the folder is
     * created only after that check passes.
     */
    public static File getDownloadPictureFile(String folder_name, String file_name){
        try {
            File pictures_root = getDownloadPicturesRootDir();
            File download_dir = new File(pictures_root.getAbsolutePath() + File.separator + folder_name);
            if (!isWithinDir(pictures_root, download_dir)){
                return null;
            }
            if (!download_dir.exists()){
                download_dir.mkdirs();
            }
            // Only the last extension is replaced, e.g. "a.b.jpg" becomes "a.b" plus
            // PICTURS_SUFFIX. A name with no dot makes substring throw, which returns null.
            String picture_name = file_name.substring(0, file_name.lastIndexOf(".")) + Config.PICTURS_SUFFIX;
            File picture_file = new File(download_dir.getAbsolutePath() + File.separator + picture_name);
            if (!isWithinDir(download_dir, picture_file)){
                return null;
            }
            return picture_file;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static File getRecordVideosRootDir(){
        try {
            File record_videos_dir = Z01Application.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (!record_videos_dir.exists()){
                record_videos_dir.mkdirs();
            }
            return record_videos_dir;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static File getRecordVideoFile(){
        try {
            File videos_root = getRecordVideosRootDir();
            File video_file = new File(videos_root.getAbsolutePath() + File.separator + System.currentTimeMillis() + Config.MOVIES_SUFFIX);
            return video_file;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public static File getDownloadVideosRootDir(){
        try {
            File download_videos_dir = Z01Application.getAppContext().getExternalFilesDir(Config.MEDIA_VIDEO_FOLDER_CLOUD);
            if (!download_videos_dir.exists()){
                download_videos_dir.mkdirs();
            }
            return download_videos_dir;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same steps as getDownloadPictureFile, using the video root and MOVIES_SUFFIX.
     */
    public static File getDownloadVideoFile(String foloer_name, String file_name){
        try {
            File videos_root = getDownloadVideosRootDir();
            File download_dir = new File(videos_root.getAbsolutePath() + File.separator + foloer_name);
            if (!isWithinDir(videos_root, download_dir)){
                return null;
            }
            if (!download_dir.exists()){
                download_dir.mkdirs();
            }
            String video_name = file_name.substring(0, file_name.lastIndexOf(".")) + Config.MOVIES_SUFFIX;
            File video_file = new File(download_dir.getAbsolutePath() + File.separator + video_name);
            if (!isWithinDir(download_dir, video_file)){
                return null;
            }
            return video_file;
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links. The separator is added to the prefix
     * so "/root/ab" is not taken as inside "/root/a", and the base path itself counts as inside.
     */
    private static boolean isWithinDir(File base_dir, File file) throws IOException {
        String base_path = base_dir.getCanonicalPath();
        String file_path = file.getCanonicalPath();
        String base_prefix = base_path.endsWith(File.separator) ? base_path : base_path + File.separator;
        return file_path.equals(base_path) || file_path.startsWith(base_prefix);
    }

    /**
     * Uses 1024-based units with two decimals, e.g. 1536 gives 1.5 and "1.50KB". Zero is handled
     * first because "#.00" would render it as ".00".
     */
    public static String getFileSize(long file_size){
        DecimalFormat df = new DecimalFormat("#.00");
        if(file_size == 0) {
            return "0B";
        }
        if(file_size < 1024) {
            return df.format((double) file_size) + "B";
        } else if(file_size < 1048576) {
            return df.format((double) file_size / 1024) + "KB";
        } else if(file_size < 1073741824) {
            return df.format((double) file_size / 1048576) + "MB";
        } else {
            return df.format((double) file_size / 1073741824) + "GB";
        }
    }

    /**
     * Appends the line plus CRLF, in platform-charset bytes, to a file in the cache directory
     * named by the local date. Null or empty text is ignored.
     */
    public static void save_loge(String log) {
        if(TextUtils.isEmpty(log) == true){
            return;
        }
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            File f = Z01Application.getAppContext().getCacheDir();

            String name = df.format(new Date()) + ".log";
            File file = new File(f.getAbsolutePath() + File.separator + name);
            FileOutputStream fos = new FileOutputStream(file, true);
            String row = log + "\r\n";

            byte[] buff = row.getBytes();
            fos.write(buff);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
