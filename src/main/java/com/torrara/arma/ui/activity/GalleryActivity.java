/*
 * Shows four entries, for local and cloud pictures and videos. Each opens PictureActivity or
 * VideoActivity with the matching media type as an intent extra; back closes the screen.
 */
package com.torrara.arma.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torrara.arma.Config;
import com.torrara.arma.R;
import com.torrara.arma.base.BaseActivity;

/**
 * 图库入口：本地图片、下载图片、本地视频、下载视频
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int onLayout() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void onInitView() {
        ((TextView) findViewById(R.id.titlebar_title)).setText(getStringValue(R.string.home_gallery_text));
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        // entries and texts are paired by index, so both arrays must keep the same order and
        // length.
        int[] entries = {R.id.gallery_picture_local, R.id.gallery_picture_cloud, R.id.gallery_video_local, R.id.gallery_video_cloud};
        int[] texts = {R.string.picture_title, R.string.popup_cloud_pictures_title, R.string.video_title, R.string.popup_cloud_videos_title};
        for (int i = 0; i < entries.length; i++) {
            TextView entry = findViewById(entries[i]);
            entry.setText(getStringValue(texts[i]));
            entry.setOnClickListener(this);
        }
    }

    @Override
    protected void onInitData() {
    }

    /**
     * Each entry differs only in the target screen and media type, so adding one means a new view
     * id, text and branch here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_back) {
            finish();
        } else if (id == R.id.gallery_picture_local) {
            openGallery(PictureActivity.class, Config.MediaType.PICTURE_LOCAL);
        } else if (id == R.id.gallery_picture_cloud) {
            openGallery(PictureActivity.class, Config.MediaType.PICTURE_CLOUD);
        } else if (id == R.id.gallery_video_local) {
            openGallery(VideoActivity.class, Config.MediaType.VIDEO_LOCAL);
        } else if (id == R.id.gallery_video_cloud) {
            openGallery(VideoActivity.class, Config.MediaType.VIDEO_CLOUD);
        }
    }

    /**
     * The target screen receives the type under Config.PARAM_MEDIA_TYPE, and one helper keeps all
     * four entries built the same way.
     */
    private void openGallery(Class<?> activity, Config.MediaType media_type) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(Config.PARAM_MEDIA_TYPE, media_type);
        startActivity(intent);
    }
}
