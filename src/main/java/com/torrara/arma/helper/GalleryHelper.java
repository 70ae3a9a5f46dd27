/*
 * Registers the app's videos and JPEG pictures in the Android media store, and lists, describes,
 * finds and deletes them. Every operation branches on Android 10 (Q). From Q on, rows are keyed by
 * RELATIVE_PATH and DISPLAY_NAME, written through content URIs and hidden with IS_PENDING until
 * they are finished. Below Q, files are written to disk first and then registered by their
 * absolute path in the DATA column. Recording and download use two steps: a get*MediaFile call
 * makes a pending row or a File, the caller fills it, and the matching insert* call publishes it.
 * The listing methods return sorted id/URI beans, whose ids and URIs feed the details, name and
 * delete methods.
 */
package com.torrara.arma.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torrara.arma.Config;
import com.torrara.arma.Z01Application;
import com.torrara.arma.bean.MediaFile;
import com.torrara.arma.bean.PictureDetails;
import com.torrara.arma.bean.PictureUri;
import com.torrara.arma.bean.VideoDetails;
import com.torrara.arma.bean.VideoUri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Has no fields, so calls share no state. Every method gets its ContentResolver from the
 * application context, so none needs an Activity.
 */
public class GalleryHelper {

    // 返回媒体库Uri或者File
    public static MediaFile getRecordMediaFile() {
        // On Q and later only uri is set, to a new pending row under Movies/MEDIA_VIDEO_FOLDER.
        // Below Q only file is set, from FileHelper. The caller writes the recording to whichever
        // is set, then passes the same object to insertRecordVideoToGallery. If the insert yields
        // no row, uri stays null and both fields are null, which the publish step rejects.
        MediaFile mediaFile = new MediaFile();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {     //Android 10
            //定义媒体内容值
            String file_name = System.currentTimeMillis() + Config.MOVIES_SUFFIX;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES +
                            File.separator + Config.MEDIA_VIDEO_FOLDER);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, file_name);
            // While this flag is set, the row is hidden from other apps until a later update
            // clears it.
            contentValues.put(MediaStore.Video.Media.IS_PENDING, true);

            //获取数据库对应的URI
            ContentResolver resolver = Z01Application.getAppContext().getContentResolver();
            Uri video_uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            mediaFile.uri = video_uri;
        } else {
            File file = FileHelper.getRecordVideoFile();
            mediaFile.file = file;
        }

        return mediaFile;
    }

    /**
     * Completes the second step of the recording flow. It returns false for a null object or one
     * with neither target set, and otherwise true. The results of the update and insert calls are
     * not checked.
     */
    public static boolean insertRecordVideoToGallery(MediaFile mediaFile) {
        if (mediaFile == null || (mediaFile.file == null && mediaFile.uri == null)) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {     //Android 10
            // On Q only the uri counts. A MediaFile that carries only a File is rejected here even
            // though the first check passed.
            if (mediaFile.uri == null) return false;

            ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
            // 取消待定状态，使文件在相册中可见
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
            contentResolver.update(mediaFile.uri, contentValues, null, null);
        } else {
            if (mediaFile.file == null) return false;

            //定义媒体内容值
            ContentValues contentValues = new ContentValues();
            // Below Q the recording already lies on disk, so only its absolute path is registered
            // and no bytes are copied.
            contentValues.put(MediaStore.Video.Media.DATA, mediaFile.file.getAbsolutePath());

            //插入媒体库
            ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        return true;
    }

    /**
     * Takes an existing readable regular file. A missing file, a directory or an unreadable path
     * returns false before the media store is touched.
     */
    public static boolean insertVideoToGallery(File file) {
        if (file == null || !file.exists() || !file.isFile() || !file.canRead()) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {     //Android 10
            //定义媒体内容值
            String file_name = System.currentTimeMillis() + Config.MOVIES_SUFFIX;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES +
                    File.separator + Config.MEDIA_VIDEO_FOLDER);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, file_name);
            contentValues.put(MediaStore.Video.Media.IS_PENDING, true);

            ContentResolver resolver = Z01Application.getAppContext().getContentResolver();
            Uri uri = null;
            try {
                // From Q on, the file's bytes are copied into a new pending row rather than
                // registering the path, because the row lives in shared Movies storage.
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                if(uri != null) {
                    // 获取文件的流对象
                    OutputStream outputStream = resolver.openOutputStream(uri);
                    FileInputStream fis = new FileInputStream(file);
                    // Copies in 1024-byte chunks. A 3000-byte file takes reads of 1024, 1024 and
                    // 952 bytes, and then read returns -1.
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    while ((count = fis.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                    fis.close();

                    // 写入完成
                    outputStream.flush();
                    outputStream.close();

                    // The same ContentValues is reused, so this update sends RELATIVE_PATH and
                    // DISPLAY_NAME again along with the cleared pending flag.
                    contentValues.put(MediaStore.Video.Media.IS_PENDING, false);
                    // After the row is published, the source file is deleted and the gallery copy
                    // is the only one left. The delete result is not checked.
                    resolver.update(uri, contentValues, null, null);

                    // 删除相关文件
                    file.delete();

                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (uri != null) {
                    // On any exception, the pending row is removed so no hidden half-written entry
                    // stays in the store.
                    resolver.delete(uri, null, null);
                }
            }

            return false;
        } else {
            //定义媒体内容值
            ContentValues contentValues = new ContentValues();
            // Below Q the file stays where it is and is neither copied nor deleted. True is
            // returned whatever the insert yields.
            contentValues.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());

            //插入媒体库
            ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        return true;
    }

    /**
     * Returns id, URI, add time and name for every video whose location contains the local or
     * cloud video folder name. Rows are sorted by VideoUri's own ordering, and an empty list is
     * returned when nothing matches or the query fails.
     */
    public static List<VideoUri> getVideos(Config.MediaType video_type) {
        Context context = Z01Application.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        List<VideoUri> videos = new ArrayList<>();

        Cursor cursor = null;
        String video_location;
        // Any type other than VIDEO_LOCAL selects the cloud folder, including a null type.
        if(video_type == Config.MediaType.VIDEO_LOCAL) {
            video_location = "%" + Config.MEDIA_VIDEO_FOLDER + "%";
        } else {
            video_location = "%" + Config.MEDIA_VIDEO_FOLDER_CLOUD + "%";
        }

        //如果sdk版本>=android10，媒体位置换成了relative_path
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The pattern wraps the folder name in % on both sides. Any RELATIVE_PATH (Q and
            // later) or DATA path (below Q) that contains the name anywhere matches, including
            // subfolders.
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.RELATIVE_PATH,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DISPLAY_NAME
                    },
                    MediaStore.Video.Media.RELATIVE_PATH + " like ? ",
                    new String[]{ video_location },
                    null);
        } else {
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DISPLAY_NAME
                    },
                    MediaStore.Video.Media.DATA + " like ? ",
                    new String[]{ video_location },
                    null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                //获取视频ID、添加时间和文件名
                int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                // A row without an _ID column gives no usable URI, so it is skipped instead of
                // being added half-filled.
                if (columnIndex == -1) continue;

                VideoUri mediaUri = new VideoUri();

                mediaUri.video_id = cursor.getLong(columnIndex);
                // The content URI is rebuilt from the id. Details, delete and retriever calls use
                // it later.
                mediaUri.video_uri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        mediaUri.video_id);
                mediaUri.video_type = video_type;

                columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                if(columnIndex != -1) {
                    mediaUri.date_added = cursor.getLong(columnIndex);
                }

                columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                if(columnIndex != -1) {
                    mediaUri.video_name = cursor.getString(columnIndex);
                }

                videos.add(mediaUri);
            }
            cursor.close();
        }

        // Sorting needs VideoUri to be Comparable. The order is whatever its compareTo defines,
        // because the query asks for no sort order.
        if(videos.size() > 0) {
            Collections.sort(videos);
        }

        return videos;
    }

    /**
     * Looks up one video row by id and fills a VideoDetails. It returns null when the query fails
     * or no row has that id. The argument is dereferenced at once, so it must not be null.
     */
    public static VideoDetails getVideoDetails(VideoUri video) {
        ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
        Cursor cursor = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both branches run the same query. The id is a long concatenated into the selection,
            // so it needs no quoting and no selection arguments.
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.MediaColumns.SIZE,
                            MediaStore.MediaColumns.DATE_ADDED,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DISPLAY_NAME
                    },
                    MediaStore.Video.Media._ID + "=" + video.video_id,
                    null, null
            );
        } else {
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.MediaColumns.SIZE,
                            MediaStore.MediaColumns.DATE_ADDED,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.DISPLAY_NAME
                    },
                    MediaStore.Video.Media._ID + "=" + video.video_id,
                    null, null
            );
        }
        if(cursor != null) {
            // An id that matches no row gives the same null as a failed query.
            if(!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            int columnIndex;
            VideoDetails videoDetails = new VideoDetails();

            columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if(columnIndex != -1) {
                videoDetails.video_storage = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            if(columnIndex != -1) {
                videoDetails.video_size = cursor.getLong(columnIndex);
            }

            // RESOLUTION is not among the projected columns, so this lookup normally gives -1 and
            // the value comes from the fallback below.
            columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            if(columnIndex != -1) {
                videoDetails.video_resolution = cursor.getString(columnIndex);
            }
            if(TextUtils.isEmpty(videoDetails.video_resolution)) {
                // Reads the frame size from the file through its content URI. For example, a width
                // of 1920 and a height of 1080 give "1920x1080". A missing key makes
                // extractMetadata return null, which the concatenation turns into the text null.
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(Z01Application.getAppContext(), video.video_uri);
                videoDetails.video_resolution = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + "x" +
                        metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    metadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            if(columnIndex != -1) {
                // DURATION is in milliseconds, and Helper.getDurationText turns it into the
                // display text.
                videoDetails.video_duration = Helper.getDurationText(cursor.getLong(columnIndex));
            }

            columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            if(columnIndex != -1) {
                // The formatter uses the device's default locale and time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long time_second = cursor.getLong(columnIndex);
                // DATE_ADDED holds seconds, while Date takes milliseconds. For example, 90 s
                // becomes 90000 ms. The product is a long, so it does not overflow for real
                // values.
                videoDetails.video_time = simpleDateFormat.format(new Date(time_second * 1000));
            }

            columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            if(columnIndex != -1) {
                videoDetails.video_name = cursor.getString(columnIndex);
            }

            cursor.close();
            return videoDetails;
        }

        return null;
    }

    public static String getVideoName(long video_id) {
        // A negative id returns an empty name without querying.
        if(video_id < 0) return "";

        String name = "";
        Context context = Z01Application.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String [] {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DISPLAY_NAME
                },
                MediaStore.Video.Media._ID + "=" + video_id,
                null, null);
        if(cursor != null) {
            // Only the first matching row is read. No match or a missing DISPLAY_NAME column
            // leaves the empty default.
            if(cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
            cursor.close();
        }

        return name;
    }

    public static boolean deleteVideo(VideoUri video) {
        // Returns true only when the resolver reports at least one deleted row.
        if(video == null || video.video_uri == null) return false;

        Context context = Z01Application.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();

        int result = 0;
        try {
            // Exceptions from the provider, such as a security refusal, are caught and leave
            // result at 0, so they return false.
            result = contentResolver.delete(video.video_uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(result != 0) {
            return true;
        }

        return false;
    }

    public static boolean insertBitmapToGallery(Bitmap bitmap){
        // The int product of the dimensions must be positive. For example, a 0x480 bitmap gives 0
        // and is rejected without touching storage.
        if(bitmap == null || (bitmap.getWidth() * bitmap.getHeight()) <= 0) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {     //Android 10
            //定义媒体内容值
            String file_name = System.currentTimeMillis() + Config.PICTURS_SUFFIX;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES +
                    File.separator + Config.MEDIA_IMAGE_FOLDER);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file_name);
            contentValues.put(MediaStore.Images.Media.IS_PENDING, true);

            ContentResolver resolver = Z01Application.getAppContext().getContentResolver();
            Uri uri = null;
            try {
                //getContentResolver添加图片
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if(uri != null) {
                    // 写入图片数据
                    OutputStream outputStream = resolver.openOutputStream(uri);
                    // The image is always written as JPEG at quality 100, whatever its source
                    // format was.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();

                    contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
                    resolver.update(uri, contentValues, null, null);

                    // True is returned only after a row was created, filled and unhidden. A null
                    // insert result skips the block and falls through to false.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (uri != null) {
                    // Removes the pending row on failure, as the video copy path does.
                    resolver.delete(uri, null, null);
                }
            }

            return false;
        } else {
            //先存储到Pictures
            File file = FileHelper.getCapturePictureFile();
            // Below Q, the JPEG is written to the file FileHelper supplies, and only then is its
            // path registered.
            ContentResolver resolver = Z01Application.getAppContext().getContentResolver();
            try {
                //图片文件插入到文件中
                FileOutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();

                //把文件像系统相册数据库中添加
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                // The inserted row is updated again with the same DATA value.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                resolver.update(uri, contentValues, null, null);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // A file left by a failed write is deleted, so no stray image stays on disk.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

            return false;
        }
    }

    /**
     * Mirrors getVideos for images. PICTURE_LOCAL selects MEDIA_IMAGE_FOLDER and any other type,
     * null included, selects the cloud folder. The pattern is matched against RELATIVE_PATH from Q
     * on and against DATA below.
     */
    public static List<PictureUri> getPictures(Config.MediaType picture_type) {
        Context context = Z01Application.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        List<PictureUri> pictures = new ArrayList<>();

        Cursor cursor = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String picture_location;
            if(picture_type == Config.MediaType.PICTURE_LOCAL) {
                picture_location = "%" + Config.MEDIA_IMAGE_FOLDER + "%";
            } else {
                picture_location = "%" + Config.MEDIA_IMAGE_FOLDER_CLOUD + "%";
            }

            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.RELATIVE_PATH,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.DISPLAY_NAME
                    },
                    MediaStore.Images.Media.RELATIVE_PATH + " like ? ",
                    new String[]{ picture_location },
                    null);
        } else {
            String picture_location;
            if(picture_type == Config.MediaType.PICTURE_LOCAL) {
                picture_location = "%" + Config.MEDIA_IMAGE_FOLDER + "%";
            } else {
                picture_location = "%" + Config.MEDIA_IMAGE_FOLDER_CLOUD + "%";
            }

            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DATE_ADDED,
                            MediaStore.Images.Media.DISPLAY_NAME
                    },
                    MediaStore.Images.Media.DATA + " like ? ",
                    new String[]{ picture_location },
                    null);
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                //获取图片ID、添加时间和文件名
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                // Rows without an _ID are skipped because no content URI can be built for them.
                if (columnIndex == -1) continue;

                PictureUri pictureUri = new PictureUri();

                pictureUri.picture_id = cursor.getLong(columnIndex);
                pictureUri.picture_uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        pictureUri.picture_id);

                columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                if(columnIndex != -1) {
                    pictureUri.date_added = cursor.getLong(columnIndex);
                }

                pictureUri.picture_type = picture_type;

                columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                if(columnIndex != -1) {
                    pictureUri.picture_name = cursor.getString(columnIndex);
                }

                pictures.add(pictureUri);
            }
            cursor.close();
        }

        if(pictures.size() > 0) {
            // The order comes from PictureUri's compareTo, because the query asks for no sort
            // order.
            Collections.sort(pictures);
        }

        return pictures;
    }

    /**
     * Fills a PictureDetails for one image id. It returns null when the query fails or the id
     * matches no row, and it dereferences pictureUri at once.
     */
    public static PictureDetails getPictureDetails(PictureUri pictureUri) {
        ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
        Cursor cursor = null;

        // As with videos, both branches run the same query, with the long id concatenated into the
        // selection.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.MediaColumns.SIZE,
                            MediaStore.MediaColumns.DATE_ADDED,
                            MediaStore.Images.Media.DISPLAY_NAME
                    },
                    MediaStore.Images.Media._ID + "=" + pictureUri.picture_id,
                    null, null
            );
        } else {
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA,
                            MediaStore.MediaColumns.SIZE,
                            MediaStore.MediaColumns.DATE_ADDED,
                            MediaStore.Images.Media.DISPLAY_NAME
                    },
                    MediaStore.Images.Media._ID + "=" + pictureUri.picture_id,
                    null, null
            );
        }
        if(cursor != null) {
            // An id that matches no row gives the same null as a failed query.
            if(!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            int columnIndex;
            PictureDetails details = new PictureDetails();

            columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if(columnIndex != -1) {
                details.picture_storage = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            if(columnIndex != -1) {
                details.picture_filesize = cursor.getLong(columnIndex);
            }

            // RESOLUTION is not projected, so this lookup normally gives -1 and the size comes
            // from decoding the image below.
            columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.RESOLUTION);
            if(columnIndex != -1) {
                details.picture_resolution = cursor.getString(columnIndex);
            }
            if(TextUtils.isEmpty(details.picture_resolution)) {
                // Decodes the whole image just to measure it, then recycles the bitmap at once. A
                // 4000x3000 image gives "4000x3000", and large images cost memory and time here.
                try (InputStream inputStream = contentResolver.openInputStream(pictureUri.picture_uri)) {
                    if (inputStream != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            details.picture_resolution = bitmap.getWidth() + "x" + bitmap.getHeight();
                            bitmap.recycle();
                        }
                        // The stream is closed on every path. After an exception the resolution
                        // stays empty.
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            if(columnIndex != -1) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long time_second = cursor.getLong(columnIndex);
                // Seconds are multiplied by 1000 to get milliseconds, as for videos, and formatted
                // in the default zone.
                details.picture_capturetime = simpleDateFormat.format(new Date(time_second * 1000));
            }

            columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
            if(columnIndex != -1) {
                details.picture_name = cursor.getString(columnIndex);
            }

            cursor.close();
            return details;
        }

        return null;
    }

    public static boolean deletePicture(PictureUri pictureUri) {
        // Follows the same rules as deleteVideo. Any caught exception or zero deleted rows returns
        // false.
        if(pictureUri == null || pictureUri.picture_uri == null) return false;

        ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();

        int result = 0;
        try {
            result = contentResolver.delete(pictureUri.picture_uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(result != 0) {
            return true;
        }

        return false;
    }

    /**
     * file_name must contain a dot. Its extension is swapped for PICTURS_SUFFIX, so "img.png"
     * becomes "img" plus the suffix and "a.b.c" becomes "a.b" plus the suffix. A name with no dot
     * makes lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException. A
     * null name throws NullPointerException.
     */
    public static MediaFile getDownloadPictureMediaFile(String folder_name, String file_name) {
        MediaFile mediaFile = new MediaFile();

        int index = file_name.lastIndexOf(".");
        String new_file_name = file_name.substring(0, index) + Config.PICTURS_SUFFIX;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {     //Android 10
            ContentValues contentValues = new ContentValues();
            // Each download folder gets its own subfolder,
            // Pictures/MEDIA_IMAGE_FOLDER_CLOUD/folder_name. findDownloadPictureInGallery searches
            // that same place.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES +
                    File.separator + Config.MEDIA_IMAGE_FOLDER_CLOUD + File.separator +  folder_name);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, new_file_name);
            contentValues.put(MediaStore.Images.Media.IS_PENDING, true);

            //获取数据库对应的URI
            ContentResolver resolver = Z01Application.getAppContext().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            mediaFile.uri = uri;
        } else {
            // Below Q, FileHelper supplies the target File from the same folder and rewritten
            // name.
            File file = FileHelper.getDownloadPictureFile(folder_name, new_file_name);
            mediaFile.file = file;
        }

        return mediaFile;
    }

    /**
     * Second step of the picture download flow. On Q it clears the pending flag on the uri, and
     * below Q it registers the file's path. It returns false only for missing input.
     */
    public static boolean insertDownloadPictureMediaFile(MediaFile picture) {
        if(picture == null || (picture.uri == null && picture.file == null)) return  false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {     //Android 10
            // On Q a MediaFile that holds only a File is rejected.
            if (picture.uri == null) return false;

            ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
            // 取消待定状态，使文件在相册中可见
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
            contentResolver.update(picture.uri, contentValues, null, null);
        } else {
            if (picture.file == null) return false;

            //定义媒体内容值
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA, picture.file.getAbsolutePath());

            //插入媒体库
            ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        return true;
   }

   public static boolean findDownloadPictureInGallery(String folder_name, String file_name) {
        // A null or empty folder or name returns false before any parsing. A non-empty name
        // without a dot still throws in substring.
        if(TextUtils.isEmpty(folder_name) || TextUtils.isEmpty(file_name)) return  false;

       int index = file_name.lastIndexOf(".");
       // The name is rewritten the same way as in getDownloadPictureMediaFile, so a download is
       // looked up under the name it was saved with.
       String new_file_name = file_name.substring(0, index) + Config.PICTURS_SUFFIX;
       ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
       Cursor cursor = null;

       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the folder is matched with LIKE and the name exactly. For folder "trip",
            // the pattern is "%", the cloud folder, "/trip" and "%", which also matches a folder
            // "trip2" that starts the same way.
            String picture_location = "%" + Config.MEDIA_IMAGE_FOLDER_CLOUD + File.separator + folder_name + "%";
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.RELATIVE_PATH,
                            MediaStore.Images.Media.DISPLAY_NAME
                    },
                    MediaStore.Images.Media.RELATIVE_PATH + " like ? AND " +
                    MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                    new String[]{ picture_location, new_file_name },
                    null);
        } else {
            // Below Q, the folder and the rewritten name are joined into one fragment and matched
            // against the absolute DATA path.
            String picture_location = "%" + Config.MEDIA_IMAGE_FOLDER_CLOUD + File.separator + folder_name +
                    File.separator + new_file_name + "%";
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA
                    },
                    MediaStore.Images.Media.DATA + " like ? ",
                    new String[]{ picture_location },
                    null);
        }
        if (cursor != null) {
            // Only whether at least one row exists is checked. The cursor is closed on both
            // outcomes.
            if(cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

       return false;
   }

    /**
     * Video counterpart of getDownloadPictureMediaFile, with the same dot rule for file_name, the
     * MOVIES_SUFFIX extension and a pending row under Movies/MEDIA_VIDEO_FOLDER_CLOUD/folder_name.
     */
    public static MediaFile getDownloadVideoMediaFile(String folder_name, String file_name) {
        MediaFile mediaFile = new MediaFile();

        int index = file_name.lastIndexOf(".");
        String new_file_name = file_name.substring(0, index) + Config.MOVIES_SUFFIX;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {     //Android 10
            //定义媒体内容值
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES +
                    File.separator + Config.MEDIA_VIDEO_FOLDER_CLOUD + File.separator + folder_name);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, new_file_name);
            contentValues.put(MediaStore.Video.Media.IS_PENDING, true);

            //获取数据库对应的URI
            ContentResolver resolver = Z01Application.getAppContext().getContentResolver();
            Uri video_uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            mediaFile.uri = video_uri;
        } else {
            // Below Q, FileHelper supplies the target File, so only file is set and uri stays
            // null.
            File file = FileHelper.getDownloadVideoFile(folder_name, new_file_name);
            mediaFile.file = file;
        }

        return mediaFile;
    }

    /**
     * Publishes a downloaded video. It returns false only for missing input and ignores the update
     * and insert results.
     */
    public static boolean insertDownloadVideoMediaFile(MediaFile video) {
        if(video == null || (video.uri == null && video.file == null)) return  false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {     //Android 10
            if (video.uri == null) return false;

            ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
            // 取消待定状态，使文件在相册中可见
            ContentValues contentValues = new ContentValues();
            // The Images constant names the shared MediaColumns pending column, so it clears the
            // flag on this video row as well.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, false);
            contentResolver.update(video.uri, contentValues, null, null);
        } else {
            if (video.file == null) return false;

            //定义媒体内容值
            ContentValues contentValues = new ContentValues();
            // Below Q, the downloaded file is registered in the video table by its absolute path.
            contentValues.put(MediaStore.Video.Media.DATA, video.file.getAbsolutePath());

            //插入媒体库
            ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }

        return true;
    }

    public static boolean findDownloadVideoInGallery(String folder_name, String file_name) {
        // Same input rules as the picture lookup. Null or empty arguments return false, and a name
        // without a dot throws.
        if(TextUtils.isEmpty(folder_name) || TextUtils.isEmpty(file_name)) return  false;

        int index = file_name.lastIndexOf(".");
        String new_file_name = file_name.substring(0, index) + Config.MOVIES_SUFFIX;
        ContentResolver contentResolver = Z01Application.getAppContext().getContentResolver();
        Cursor cursor = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the folder is matched by a LIKE on RELATIVE_PATH and the rewritten name
            // by equality on DISPLAY_NAME.
            String video_location = "%" + Config.MEDIA_VIDEO_FOLDER_CLOUD + File.separator + folder_name + "%";
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.RELATIVE_PATH,
                            MediaStore.Video.Media.DISPLAY_NAME
                    },
                    MediaStore.Video.Media.RELATIVE_PATH + " like ? AND " +
                            MediaStore.Video.Media.DISPLAY_NAME + "= ?",
                    new String[]{ video_location, new_file_name },
                    null);
        } else {
            // Below Q, one LIKE pattern on DATA covers both the folder and the rewritten file
            // name.
            String video_location = "%" + Config.MEDIA_VIDEO_FOLDER_CLOUD + File.separator + folder_name +
                    File.separator + new_file_name + "%";
            cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String [] {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA
                    },
                    MediaStore.Video.Media.DATA + " like ? ",
                    new String[]{ video_location },
                    null);
        }
        if (cursor != null) {
            // Any matching row is enough to report the video as already present.
            if(cursor.moveToNext()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }

        return false;
    }
}
