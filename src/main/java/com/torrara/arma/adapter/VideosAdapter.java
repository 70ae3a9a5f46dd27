/*
 * Fits the shared grid adapter to VideoUri items. The id and Uri come from the bean's fields,
 * deletion goes to GalleryHelper.deleteVideo, and a failed thumbnail shows the video error image.
 * The public methods forward to the protected base ones under video names.
 */
package com.torrara.arma.adapter;

import android.content.Context;
import android.net.Uri;

import com.torrara.arma.R;
import com.torrara.arma.bean.VideoUri;
import com.torrara.arma.helper.GalleryHelper;

import java.util.List;

/**
 * 图库视频网格适配器
 */
public class VideosAdapter extends MediaGridAdapter<VideoUri> {

    public VideosAdapter(Context context, List<VideoUri> videos) {
        super(context, videos);
    }

    @Override
    protected long idOf(VideoUri video) {
        // Also the key for selection matching, so entries sharing a video_id select and deselect
        // together.
        return video.video_id;
    }

    @Override
    protected Uri uriOf(VideoUri video) {
        return video.video_uri;
    }

    @Override
    protected void delete(VideoUri video) {
        GalleryHelper.deleteVideo(video);
    }

    @Override
    protected int errorImage() {
        return R.mipmap.ic_video_error;
    }

    public void setVideos(List<VideoUri> videos) {
        setItems(videos);
    }

    public List<VideoUri> getSelectedVideos() {
        return getSelected();
    }

    public void setSelectedVideos(List<VideoUri> selected) {
        setSelected(selected);
    }

    public void selectAllVideos() {
        selectAll();
    }

    public void clearSelectedVideos() {
        clearSelected();
    }

    public void deleteSelectedVideos() {
        deleteSelected();
    }
}
