/*
 * Records a video on its own thread. It polls a frame listener 10 times a second, converts each
 * frame to I420 and feeds it to an H.264 MediaCodec encoder whose output a MediaMuxer writes as
 * MP4. load gets the target file from GalleryHelper, record sets up the encoder and muxer and
 * starts the thread, and stopRecord clears the flag and joins. The muxer track is added only when
 * the encoder reports its output format. run ends by sending end of stream, draining and releasing
 * everything, then hands the file to the gallery only if a track was written.
 */
package com.torrara.arma.thread;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.ParcelFileDescriptor;

import com.telvatix.xtherm.libyuv.LibYuv;
import com.torrara.arma.Config;
import com.torrara.arma.Z01Application;
import com.torrara.arma.base.BaseThread;
import com.torrara.arma.bean.MediaFile;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.GalleryHelper;

import java.nio.ByteBuffer;

/**
 * 录像线程：按帧率从监听者取画面，转成I420交给H.264编码器，写入图库中的MP4文件。
 */
public class RecordVideoThread extends BaseThread {

    /**
     * Called on the recording thread once per frame period.
     */
    public interface OnVideoFrameListener {
        /**
         * The picture to record now, or null to skip this frame.
         */
        Bitmap onRecordFrame();
    }

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 10;
    private static final int BIT_RATE = 4000000;
    /**
     * In microseconds, as the MediaCodec dequeue calls take it: 10 ms per poll.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaFile mMediaFile;
    /**
     * Every frame is scaled to this size, and the buffers in run are sized from it.
     */
    private final int mWidth = Config.MEDIA_RESOLUTION.getWidth();
    private final int mHeight = Config.MEDIA_RESOLUTION.getHeight();
    private LibYuv mLibYuv;
    private OnVideoFrameListener mListener;
    private ParcelFileDescriptor mFileDescriptor;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    /**
     * Stays -1 until the encoder's format arrives. run and release use it to know whether the
     * muxer was started.
     */
    private int mTrackIndex = -1;
    private long mFrameIndex = 0;
    /**
     * Volatile because stopRecord writes it from another thread while run reads it on each loop.
     */
    private volatile boolean mRecording = false;

    private RecordVideoThread(MediaFile mediaFile) {
        mMediaFile = mediaFile;
    }

    /**
     * Null when the gallery gives no file to record into.
     */
    public static RecordVideoThread load() {
        MediaFile media_file = GalleryHelper.getRecordMediaFile();
        // A file is usable if it has either a content Uri or a File path.
        if (media_file == null || (media_file.uri == null && media_file.file == null)) {
            return null;
        }
        return new RecordVideoThread(media_file);
    }

    /**
     * Sets up the encoder and the MP4 file and starts pulling frames; false if that fails.
     */
    public boolean record(OnVideoFrameListener listener) {
        mListener = listener;
        try {
            mLibYuv = new LibYuv();
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            // Planar YUV 4:2:0 matches the I420 layout that run produces.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // One key frame per second, which at 10 fps is about every tenth frame.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();

            // A content Uri is opened read-write and the muxer writes through its descriptor,
            // which release closes. Otherwise the File path is used.
            if (mMediaFile.uri != null) {
                mFileDescriptor = Z01Application.getAppContext().getContentResolver().openFileDescriptor(mMediaFile.uri, "rw");
                mMuxer = new MediaMuxer(mFileDescriptor.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                mMuxer = new MediaMuxer(mMediaFile.file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Frees whatever was created before the failure; the thread is not started.
            release();
            return false;
        }
        // Set before start so the loop in run sees true on its first check.
        mRecording = true;
        start();
        return true;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Ends the file and puts it into the gallery; waits for the thread to finish.
     */
    public void stopRecord() {
        mRecording = false;
        try {
            // Waits for run to send end of stream, finish the file and insert it, so the recording
            // is complete on return.
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Sized for the target resolution: 4 bytes per pixel for ARGB and 1.5 for I420 (a
        // full-size Y plane plus quarter-size U and V). For example, 640x480 gives 1228800 and
        // 460800 bytes.
        byte[] argb = new byte[mWidth * mHeight * 4];
        byte[] i420 = new byte[mWidth * mHeight * 3 / 2];
        boolean written = false;
        try {
            while (mRecording) {
                long start = System.currentTimeMillis();
                Bitmap frame = mListener.onRecordFrame();
                if (frame != null) {
                    // Scaled to the encoder size so the copied pixels fit the argb buffer.
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, mWidth, mHeight, true);
                    ByteBuffer buffer = ByteBuffer.wrap(argb);
                    scaled.copyPixelsToBuffer(buffer);
                    // copyPixelsToBuffer gives R, G, B, A bytes: libyuv's ABGR in its naming
                    // of little-endian words, which its ARGB converter takes as B, G, R, A, so
                    // red and blue are swapped first.
                    swapRedBlue(argb);
                    // A failed conversion skips the frame without using up a timestamp slot.
                    if (mLibYuv.ARGB_TO_I420(argb, i420, mWidth, mHeight)) {
                        encode(i420, false);
                    }
                }
                // Sleeps for the rest of the 100 ms frame period. For example, 30 ms of work
                // leaves 70 ms, and work over 100 ms gives no sleep.
                sleepms(Math.max(0, 1000 / FRAME_RATE - (System.currentTimeMillis() - start)));
            }
            // Sends end of stream, then drains until the encoder returns it or the waits run out.
            encode(null, true);
            // The file counts as written only if the muxer got a track, that is, the encoder
            // reported an output format.
            written = mTrackIndex >= 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also runs after an exception, so the encoder, muxer and descriptor are freed before the
        // gallery insert.
        release();
        if (written && GalleryHelper.insertRecordVideoToGallery(mMediaFile)) {
            Alog.e("录像完成：" + mFrameIndex + "帧");
        } else {
            Alog.e("录像失败");
        }
    }

    /**
     * Swaps bytes 0 and 2 of each 4-byte pixel in place, leaving green and alpha.
     */
    private static void swapRedBlue(byte[] pixels) {
        for (int i = 0; i < pixels.length; i += 4) {
            byte r = pixels[i];
            pixels[i] = pixels[i + 2];
            pixels[i + 2] = r;
        }
    }

    private void encode(byte[] i420, boolean end) {
        // The end of stream must get an input buffer, so that one is waited for.
        int input = mEncoder.dequeueInputBuffer(end ? TIMEOUT_US * 100 : TIMEOUT_US);
        if (input >= 0) {
            // Timestamps follow the frame count, not the clock: frame n is at n * 100000 µs, so
            // index 4 is at 0.4 s. Skipped frames therefore shorten the video rather than leave
            // gaps.
            long pts = mFrameIndex * 1000000L / FRAME_RATE;
            if (end) {
                mEncoder.queueInputBuffer(input, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                ByteBuffer buffer = mEncoder.getInputBuffer(input);
                buffer.clear();
                buffer.put(i420);
                mEncoder.queueInputBuffer(input, 0, i420.length, pts, 0);
                // Counted only for real frames, so the end-of-stream timestamp takes the next
                // frame slot.
                mFrameIndex++;
            }
        } else if (end) {
            // With no input buffer even after the long wait, end of stream cannot be queued, so
            // the drain is skipped.
            return;
        }
        drain(end);
    }

    /**
     * Writes what the encoder has ready; at the end, until its end of stream, or for at most a
     * second.
     */
    private void drain(boolean end) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // waits only advances on empty polls during the final drain, allowing 100 polls of 10 ms
        // there. Mid-recording, the first empty poll returns.
        for (int waits = 0; waits < 100; ) {
            int output = mEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (output == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end) {
                    return;
                }
                waits++;
            } else if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can start only once the encoder's actual format is known, which
                // arrives before the first encoded frame.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
            } else if (output >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(output);
                // Codec config data already reaches the muxer inside the output format, so it is
                // not written as a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                // Samples that arrive before the track exists are dropped.
                if (info.size > 0 && mTrackIndex >= 0) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    mMuxer.writeSampleData(mTrackIndex, data, info);
                }
                mEncoder.releaseOutputBuffer(output, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Each step has its own try, so one failure does not stop the rest. The muxer is stopped only
     * if a track shows it was started.
     */
    private void release() {
        try {
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mMuxer != null) {
                if (mTrackIndex >= 0) {
                    mMuxer.stop();
                }
                mMuxer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mFileDescriptor != null) {
                mFileDescriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so a second release does nothing.
        mEncoder = null;
        mMuxer = null;
        mFileDescriptor = null;
    }
}
