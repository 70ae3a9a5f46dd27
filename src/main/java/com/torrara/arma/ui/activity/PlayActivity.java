/*
 * Plays a video from the device media store in full screen. The intent carries its media store id,
 * which becomes a content Uri for a VideoView with playback controls.
 */
package com.torrara.arma.ui.activity;

import android.content.ContentUris;
import android.provider.MediaStore;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torrara.arma.R;
import com.torrara.arma.base.BaseActivity;

/**
 * 播放图库中的视频（VIDEO_ID：媒体库视频ID）
 */
public class PlayActivity extends BaseActivity {

    public static final String VIDEO_ID = "com.torrara.arma.VIDEO_ID";

    private VideoView play_video;

    @Override
    protected int onLayout() {
        return R.layout.activity_play;
    }

    @Override
    protected boolean onFullScreen() {
        return true;
    }

    @Override
    protected void onInitView() {
        play_video = findViewById(R.id.play_video);
        play_video.setMediaController(new MediaController(this));
    }

    @Override
    protected void onInitData() {
        // -1 marks a missing extra, so the screen closes instead of playing nothing.
        long video_id = getIntent().getLongExtra(VIDEO_ID, -1);
        if (video_id < 0) {
            finish();
            return;
        }
        // The id is appended to the external video collection Uri.
        play_video.setVideoURI(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video_id));
        play_video.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops once the screen is no longer visible.
        play_video.stopPlayback();
    }
}
