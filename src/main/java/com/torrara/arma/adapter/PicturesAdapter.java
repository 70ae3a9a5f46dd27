/*
 * Fits the shared grid adapter to PictureUri items. The id and Uri come from the bean's fields,
 * deletion goes to GalleryHelper.deletePicture, and a failed thumbnail shows the picture error
 * image. The public methods forward to the protected base ones under picture names.
 */
package com.torrara.arma.adapter;

import android.content.Context;
import android.net.Uri;

import com.torrara.arma.R;
import com.torrara.arma.bean.PictureUri;
import com.torrara.arma.helper.GalleryHelper;

import java.util.List;

/**
 * 图库图片网格适配器
 */
public class PicturesAdapter extends MediaGridAdapter<PictureUri> {

    public PicturesAdapter(Context context, List<PictureUri> pictures) {
        super(context, pictures);
    }

    @Override
    protected long idOf(PictureUri picture) {
        // Also the key for selection matching, so entries sharing a picture_id select and deselect
        // together.
        return picture.picture_id;
    }

    @Override
    protected Uri uriOf(PictureUri picture) {
        return picture.picture_uri;
    }

    @Override
    protected void delete(PictureUri picture) {
        // Called once per selected picture by deleteSelected, on the thread that calls it.
        GalleryHelper.deletePicture(picture);
    }

    @Override
    protected int errorImage() {
        return R.mipmap.ic_picture_error;
    }

    public void setPictures(List<PictureUri> pictures) {
        setItems(pictures);
    }

    public List<PictureUri> getSelectedPictures() {
        return getSelected();
    }

    public void setSelectedPictures(List<PictureUri> selected) {
        setSelected(selected);
    }

    public void selectAllPictures() {
        selectAll();
    }

    public void clearSelectedPictures() {
        clearSelected();
    }

    public void deleteSelectedPictures() {
        deleteSelected();
    }
}
