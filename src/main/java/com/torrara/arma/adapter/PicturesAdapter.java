package com.torrara.arma.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrara.arma.R;
import com.torrara.arma.bean.PictureUri;
import com.torrara.arma.helper.GalleryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库图片网格适配器：缩略图和选中标记，点选中标记切换选中
 */
public class PicturesAdapter extends BaseAdapter {

    private Context          context;                               // 上下文
    private List<PictureUri> pictures           = new ArrayList<>(); // 图片集合
    /**
     * Matched by picture_id, so a selection survives a reloaded list.
     */
    private List<PictureUri> selected_pictures  = new ArrayList<>(); // 选中图片集合

    public PicturesAdapter(Context context, List<PictureUri> pictures) {
        this.context = context;
        setPictures(pictures);
    }

    /**
     * Selected pictures that are no longer listed are dropped.
     */
    public void setPictures(List<PictureUri> pictures) {
        this.pictures.clear();
        if (pictures != null) {
            this.pictures.addAll(pictures);
        }
        List<PictureUri> still_selected = new ArrayList<>();
        for (PictureUri picture : this.pictures) {
            if (isSelected(picture)) {
                still_selected.add(picture);
            }
        }
        selected_pictures = still_selected;
        notifyDataSetChanged();
    }

    public List<PictureUri> getSelectedPictures() {
        return selected_pictures;
    }

    public void setSelectedPictures(List<PictureUri> selected) {
        selected_pictures = new ArrayList<>(selected);
        notifyDataSetChanged();
    }

    public void selectAllPictures() {
        selected_pictures = new ArrayList<>(pictures);
        notifyDataSetChanged();
    }

    public void clearSelectedPictures() {
        selected_pictures = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Deletes the selected pictures from the gallery; runs off the UI thread, which then reloads
     * the list.
     */
    public void deleteSelectedPictures() {
        for (PictureUri picture : selected_pictures) {
            GalleryHelper.deletePicture(picture);
        }
        selected_pictures = new ArrayList<>();
    }

    private boolean isSelected(PictureUri picture) {
        for (PictureUri selected : selected_pictures) {
            if (selected.picture_id == picture.picture_id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return pictures.get(position).picture_id;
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

        PictureUri picture = pictures.get(position);
        Glide.with(context).load(picture.picture_uri).error(R.mipmap.ic_picture_error).into(holder.gallery_item_image);
        holder.gallery_item_select.setImageResource(isSelected(picture) ? R.mipmap.ic_gallery_selected_focus : R.mipmap.ic_gallery_selected_normal);
        holder.gallery_item_select.setOnClickListener(view -> {
            if (isSelected(picture)) {
                for (PictureUri selected : new ArrayList<>(selected_pictures)) {
                    if (selected.picture_id == picture.picture_id) {
                        selected_pictures.remove(selected);
                    }
                }
            } else {
                selected_pictures.add(picture);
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
