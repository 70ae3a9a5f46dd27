package com.torrara.arma.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrara.arma.R;
import com.torrara.arma.bean.VideoUri;
import com.torrara.arma.helper.GalleryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库视频网格适配器：缩略图和选中标记，点选中标记切换选中
 */
public class VideosAdapter extends BaseAdapter {

    private Context          context;                               // 上下文
    private List<VideoUri> videos           = new ArrayList<>(); // 视频集合
    /**
     * Matched by video_id, so a selection survives a reloaded list.
     */
    private List<VideoUri> selected_videos  = new ArrayList<>(); // 选中视频集合

    public VideosAdapter(Context context, List<VideoUri> videos) {
        this.context = context;
        setVideos(videos);
    }

    /**
     * Selected videos that are no longer listed are dropped.
     */
    public void setVideos(List<VideoUri> videos) {
        this.videos.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
        List<VideoUri> still_selected = new ArrayList<>();
        for (VideoUri video : this.videos) {
            if (isSelected(video)) {
                still_selected.add(video);
            }
        }
        selected_videos = still_selected;
        notifyDataSetChanged();
    }

    public List<VideoUri> getSelectedVideos() {
        return selected_videos;
    }

    public void setSelectedVideos(List<VideoUri> selected) {
        selected_videos = new ArrayList<>(selected);
        notifyDataSetChanged();
    }

    public void selectAllVideos() {
        selected_videos = new ArrayList<>(videos);
        notifyDataSetChanged();
    }

    public void clearSelectedVideos() {
        selected_videos = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Deletes the selected videos from the gallery; runs off the UI thread, which then reloads
     * the list.
     */
    public void deleteSelectedVideos() {
        for (VideoUri video : selected_videos) {
            GalleryHelper.deleteVideo(video);
        }
        selected_videos = new ArrayList<>();
    }

    private boolean isSelected(VideoUri video) {
        for (VideoUri selected : selected_videos) {
            if (selected.video_id == video.video_id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return videos.get(position).video_id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.gallery_item_layout, null);
            holder = new ViewHolder();
            holder.gallery_item_image = convertView.findViewById(R.id.gallery_item_image);
            holder.gallery_item_select = convertView.findViewById(R.id.gallery_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoUri video = videos.get(position);
        Glide.with(context).load(video.video_uri).error(R.mipmap.ic_video_error).into(holder.gallery_item_image);
        holder.gallery_item_select.setImageResource(isSelected(video) ? R.mipmap.ic_gallery_selected_focus : R.mipmap.ic_gallery_selected_normal);
        holder.gallery_item_select.setOnClickListener(view -> {
            if (isSelected(video)) {
                for (VideoUri selected : new ArrayList<>(selected_videos)) {
                    if (selected.video_id == video.video_id) {
                        selected_videos.remove(selected);
                    }
                }
            } else {
                selected_videos.add(video);
            }
            notifyDataSetChanged();
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView gallery_item_image;   // 缩略图
        ImageView gallery_item_select;  // 选中标记
    }
}
