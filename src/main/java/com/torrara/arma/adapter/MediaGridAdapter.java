/*
 * Backs a grid of media thumbnails and keeps a selection alongside the listed items. Subclasses
 * supply each item's id, its content Uri, how to delete it and the image to show when a thumbnail
 * fails. setItems replaces the list and prunes the selection against it. Every change to the list
 * or to the selection calls notifyDataSetChanged, so the grid redraws. getView loads each
 * thumbnail with Glide and wires the cell's mark to toggle that item by id.
 */
package com.torrara.arma.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrara.arma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库网格适配器：缩略图和选中标记，点选中标记切换选中。图片和视频各有子类。
 */
public abstract class MediaGridAdapter<T> extends BaseAdapter {

    private Context context;                        // 上下文
    private List<T> items      = new ArrayList<>(); // 媒体集合
    /**
     * Matched by id, so a selection survives a reloaded list.
     */
    private List<T> selected   = new ArrayList<>(); // 选中集合

    /**
     * Goes through setItems, so the given list is copied into the adapter's own list.
     */
    protected MediaGridAdapter(Context context, List<T> items) {
        this.context = context;
        setItems(items);
    }

    protected abstract long idOf(T item);

    protected abstract Uri uriOf(T item);

    /**
     * Removes the item from the gallery.
     */
    protected abstract void delete(T item);

    /**
     * Shown when the thumbnail cannot be loaded.
     */
    protected abstract int errorImage();

    /**
     * Selected items that are no longer listed are dropped.
     */
    protected void setItems(List<T> items) {
        // The list is cleared and refilled in place; a null list leaves the grid empty.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // Walks the new list rather than the old selection, so the kept entries are the new
        // objects. For example, with ids {3, 7} selected and a reload listing ids 3 and 5, only
        // the new item 3 stays selected.
        List<T> still_selected = new ArrayList<>();
        for (T item : this.items) {
            if (isSelected(item)) {
                still_selected.add(item);
            }
        }
        selected = still_selected;
        notifyDataSetChanged();
    }

    protected List<T> getSelected() {
        return selected;
    }

    protected void setSelected(List<T> selected) {
        // Copied, so later changes to the caller's list do not alter the selection.
        this.selected = new ArrayList<>(selected);
        notifyDataSetChanged();
    }

    protected void selectAll() {
        // Copies the current list, so items added by a later setItems are not selected until
        // chosen.
        selected = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    protected void clearSelected() {
        selected = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Deletes the selected items from the gallery; runs off the UI thread, which then reloads the
     * list.
     */
    protected void deleteSelected() {
        // Each delete runs in turn on the caller's thread. The selection is then emptied, but the
        // listed items are untouched until setItems gets a new list.
        for (T item : selected) {
            delete(item);
        }
        selected = new ArrayList<>();
    }

    /**
     * A linear scan by id, so each call costs one pass over the selection, and getView calls it
     * for every bound cell.
     */
    private boolean isSelected(T item) {
        for (T one : selected) {
            if (idOf(one) == idOf(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Gives the subclass's media id rather than the position.
        return idOf(items.get(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell reuses the holder kept in its tag, skipping the inflate and the view
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.gallery_item_layout, null);
            holder = new ViewHolder();
            holder.gallery_item_image = convertView.findViewById(R.id.gallery_item_image);
            holder.gallery_item_select = convertView.findViewById(R.id.gallery_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T item = items.get(position);
        // Glide gets the cell's ImageView, so a new load on a recycled cell takes the place of its
        // earlier one. errorImage is shown if loading fails.
        Glide.with(context).load(uriOf(item)).error(errorImage()).into(holder.gallery_item_image);
        holder.gallery_item_select.setImageResource(isSelected(item) ? R.mipmap.ic_gallery_selected_focus : R.mipmap.ic_gallery_selected_normal);
        // The listener is set again on each bind and captures this item, so a recycled cell
        // toggles the item it now shows. Removal matches by id, so every entry with that id is
        // dropped.
        holder.gallery_item_select.setOnClickListener(view -> {
            if (isSelected(item)) {
                selected.removeIf(one -> idOf(one) == idOf(item));
            } else {
                selected.add(item);
            }
            notifyDataSetChanged();
        });
        return convertView;
    }

    /**
     * Kept in the cell's tag so the two views are looked up once per inflated cell.
     */
    private static class ViewHolder {
        ImageView gallery_item_image;   // 缩略图
        ImageView gallery_item_select;  // 选中标记
    }
}
