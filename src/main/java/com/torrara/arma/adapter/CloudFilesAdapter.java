/*
 * Feeds a ListView of downloadable files. It pads the list with blank CloudFile rows so that at
 * least eight rows (portrait) or five (landscape) exist, and sizes each row so that exactly that
 * many fill the popup's content area. Selection lives in select_files: only named rows whose state
 * is Not_Download or Download_Failed can be chosen, by tapping a row or through selectAll, and
 * deselect clears them. Each change made through the adapter, and setting the listener, ends in
 * onSelectCallback, which reports the selection, whether every selectable row is selected, and
 * whether any selectable row exists.
 */
package com.torrara.arma.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.arma.R;
import com.torrara.arma.bean.CloudFile;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.Helper;
import com.torrara.arma.widget.CloudProgressbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 云文件列表适配器
 */
public class CloudFilesAdapter extends BaseAdapter {

    private Context          context;           // 上下文
    /**
     * The adapter's own list: the constructor and setFiles copy the caller's elements into it, so
     * later changes to the caller's list do not show here.
     */
    private List<CloudFile>  cloud_files        = new ArrayList<>();    // 云文件集合
    private int              view_height;       // 列表内容区域高度
    /**
     * These counts decide both how many placeholder rows initAdapter adds and the divisor for row
     * height.
     */
    private int              mPortFilling   = 8;// 竖屏填充数
    private int              mLandFilling   = 5;// 横屏填充数

    /**
     * Holds the same CloudFile objects as cloud_files; contains and remove rely on
     * CloudFile.equals.
     */
    private List<CloudFile>  select_files       = new ArrayList<>();    // 选中文件列表

    private OnCloudFileCallback mOnCloudFileCallback;   // 回调监听
    /**
     * 列表条目选中回调监听
     */
    public interface OnCloudFileCallback {
        void onSelect(List<CloudFile> select_files, boolean ifitem_all_select,
                      boolean select_switch);
    }


    /**
     * 设置选中回调监听
     * @param callback 回调监听
     */
    public void setOnCloudFileCallback(OnCloudFileCallback callback) {
        this.mOnCloudFileCallback = callback;
        // Reports the current state at once, so a listener set after construction starts in sync.
        onSelectCallback();
    }

    /**
     * 适配器构造函数
     * @param context    上下文
     * @param cloudFiles 云文件列表
     */
    public CloudFilesAdapter(Context context, List<CloudFile> cloudFiles) {
        this.context = context;
        initAdapter(cloudFiles);
    }

    /**
     * 选中全部条目
     */
    public void selectAll() {
        // Adds every named, not yet selected row whose state is none of Downloaded,
        // Waiting_Download or Downloading; rows with an empty name are skipped.
        for (CloudFile cloudFile : cloud_files) {
            if(TextUtils.isEmpty(cloudFile.file_name)) { continue; }
            if(select_files.contains(cloudFile)) { continue; }
            if(cloudFile.cloud_type == CloudFile.CloudType.Downloaded ||
                    cloudFile.cloud_type == CloudFile.CloudType.Waiting_Download ||
                    cloudFile.cloud_type == CloudFile.CloudType.Downloading) {
                continue;
            }
            select_files.add(cloudFile);
        }
        notifyDataSetChanged();
        onSelectCallback();
    }

    /**
     * 获取选中的条目集合
     * @return 选中的条目集合
     */
    public List<CloudFile> getSelectFiles() {
        // Returns the live list, not a copy, so a caller that changes it changes the adapter's
        // selection without any callback.
        return select_files;
    }

    /**
     * 设置需要显示的文件列表
     * @param cloudFiles 需要显示的文件列表
     */
    public void setFiles(List<CloudFile> cloudFiles) {
        // A null list is ignored and the old rows stay. Unlike initAdapter, no placeholders are
        // added and select_files is left as is, so selections of files no longer listed remain
        // until deselect.
        if(cloudFiles == null) { return; }
        cloud_files.clear();
        for (CloudFile cloudFile : cloudFiles) {
            cloud_files.add(cloudFile);
        }
        notifyDataSetChanged();
        onSelectCallback();
    }

    /**
     * 取消所有条目的选中状态
     */
    public void deselect() {
        select_files.clear();
        notifyDataSetChanged();
        onSelectCallback();
    }

    //  初始化适配器
    private void initAdapter(List<CloudFile> cloudFiles) {
        cloud_files.clear();
        if (cloudFiles != null && cloudFiles.size() > 0) {
            for (CloudFile cloudFile : cloudFiles) {
                cloud_files.add(cloudFile);
            }
        }

        // 通过添加空数据的方式保证一屏的条目数量不少于填充数
        int filling;
        // Orientation is read once here. Example: portrait with 3 files gives 8 - 3 = 5 blank
        // rows, 8 in all; with 10 files the result is negative and nothing is added.
        if(Helper.orientationLandscape(context)) {
            filling = mLandFilling - cloud_files.size();
        } else {
            filling = mPortFilling - cloud_files.size();
        }

        if(filling > 0) {
            for (int i = 0 ; i < filling ; i++) {
                cloud_files.add(new CloudFile());
            }
        }

        // One TypedValue is reused; each getValue overwrites it, so each float is read right after
        // its own call.
        TypedValue tv = new TypedValue();
        // 获取popup高度，要给listview的单个条目高度赋值
        int screenHeight = Helper.getScreenSize().getHeight();

        // 获取listview内容区域高度
        context.getResources().getValue(R.dimen.popup_cloud_height_weight, tv, true);
        float popupHeight = tv.getFloat();

        context.getResources().getValue(R.dimen.popup_cloud_title_height_weight, tv, true);
        float weight = tv.getFloat();

        context.getResources().getValue(R.dimen.popup_cloud_content_height_weight, tv, true);
        float contentWeight = tv.getFloat();
        weight += contentWeight;

        context.getResources().getValue(R.dimen.popup_cloud_menu_height_weight, tv, true);
        weight += tv.getFloat();

        // Multiplies screen height by popupHeight, divides by the summed title, content and menu
        // weights, and multiplies by the content weight. Example: a screen of 1920, popupHeight
        // 0.8 and weights 1, 6 and 1 give 1920 * 0.8 / 8 * 6 = 1152 pixels.
        view_height = (int)(screenHeight * popupHeight / weight * contentWeight);//内容区域的高度
    }

    @Override
    public int getCount() {
        return cloud_files.size();
    }

    @Override
    public Object getItem(int position) {
        return cloud_files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The listener, row height and tag are set only when a row is inflated; recycled rows keep
        // them and just rebind data below.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.popup_cloud_file_download, null);
            holder = new ViewHolder();
            holder.download_layout   = convertView.findViewById(R.id.download_layout);
            holder.download_filename = convertView.findViewById(R.id.download_filename);
            holder.download_progress = convertView.findViewById(R.id.download_progress);
            holder.download_state    = convertView.findViewById(R.id.download_state);
            holder.download_select   = convertView.findViewById(R.id.download_select);

            // 观察者，根据条目高度设置选择标记的宽高
            holder.download_select.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = holder.download_select.getLayoutParams();
                    if(params == null) { return; }

                    int filling = Helper.orientationLandscape(context) ? mLandFilling : mPortFilling;
                    // The marker is a square that fits the row with 20dp to spare, and this runs
                    // again on every layout pass. Example: view_height 1152 in portrait gives 1152
                    // / 8 = 144 px rows; if Helper.dip2px(20) returns 60 the marker is 84 px.
                    params.width = (int)(view_height / (filling * 1.0F)) - Helper.dip2px(20);
                    params.height = params.width;
                    holder.download_select.setLayoutParams(params);
                }
            });

            ViewGroup.LayoutParams params =  convertView.getLayoutParams();
            if(params == null) {  params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0); };
            int filling = Helper.orientationLandscape(context) ? mLandFilling : mPortFilling;
            // Dividing the content height by the fill count makes exactly that many rows fill the
            // area, e.g. 1152 / 5 = 230 px in landscape.
            params.height = (int)(view_height / (filling * 1.0F));
            convertView.setLayoutParams( params );

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CloudFile cloudFile = cloud_files.get(position);

        // The click listener is replaced on every bind so a recycled row acts on its current
        // position, and the file is looked up again at click time.
        holder.download_layout.setOnClickListener(new View.OnClickListener() {
            // 选中条目
            @Override
            public void onClick(View view) {
                CloudFile cloudFile = cloud_files.get(position);

                // Only rows in Not_Download or Download_Failed respond; taps on rows already
                // downloaded, queued or downloading are ignored.
                if(cloudFile.cloud_type != CloudFile.CloudType.Not_Download &&
                        cloudFile.cloud_type != CloudFile.CloudType.Download_Failed) {
                    return;
                }
                if(TextUtils.isEmpty(cloudFile.file_name)) {
                    return;
                }

                // The marker image is updated directly instead of through notifyDataSetChanged, so
                // only this row redraws.
                ImageView file_select = view.findViewById(R.id.download_select);

                if(select_files.contains(cloudFile)) {
                    //  取消选中条目
                    select_files.remove(cloudFile);
                    Alog.e("取消选中：" + cloudFile);
                    if(file_select != null) {
                        file_select.setImageResource(R.mipmap.ic_gallery_selected_normal);
                    }
                } else {
                    //  选中条目
                    select_files.add(cloudFile);
                    Alog.e("选中：" + cloudFile);
                    if(file_select != null) {
                        file_select.setImageResource(R.mipmap.ic_gallery_selected_focus);
                    }
                }
                onSelectCallback();
            }
        });

        // Placeholder rows hide the marker, progress and status, and clear a recycled row's name
        // and background.
        if(TextUtils.isEmpty(cloudFile.file_name)) {
            holder.download_filename.setText("");
            convertView.setBackground(null);
            holder.download_select.setVisibility(View.GONE);
            holder.download_progress.setVisibility(View.GONE);
            holder.download_state.setVisibility(View.GONE);
            return convertView;
        }
        holder.download_filename.setText(cloudFile.file_name);
        holder.download_select.setVisibility(View.VISIBLE);
        // The disabled background is the default; only the Not_Download and Download_Failed
        // branches switch to the enabled one.
        convertView.setBackgroundResource(R.drawable.shape_cloud_item_background_disable);

        //  已下载
        if(cloudFile.cloud_type == CloudFile.CloudType.Downloaded) {
            holder.download_progress.setVisibility(View.GONE);
            holder.download_state.setVisibility(View.VISIBLE);
            holder.download_state.setText(context.getString(R.string.popup_cloud_download_state_downloaded));
            // Downloaded, downloading and queued rows all show the selected marker regardless of
            // select_files, since they cannot be toggled.
            holder.download_select.setImageResource(R.mipmap.ic_gallery_selected_focus);
        //  下载中
        } else if(cloudFile.cloud_type == CloudFile.CloudType.Downloading) {
            holder.download_progress.setVisibility(View.VISIBLE);
            // Progress comes from the CloudFile, so the bar moves only when the adapter rebinds
            // the row.
            holder.download_progress.setProgress(cloudFile.download_progress);
            holder.download_state.setVisibility(View.GONE);
            holder.download_select.setImageResource(R.mipmap.ic_gallery_selected_focus);
        //  等待下载
        } else if(cloudFile.cloud_type == CloudFile.CloudType.Waiting_Download) {
            holder.download_progress.setVisibility(View.GONE);
            holder.download_state.setVisibility(View.VISIBLE);
            holder.download_state.setText(context.getString(R.string.popup_cloud_download_state_ready_download));
            holder.download_select.setImageResource(R.mipmap.ic_gallery_selected_focus);
        //  未下载
        } else if(cloudFile.cloud_type == CloudFile.CloudType.Not_Download) {
            holder.download_progress.setVisibility(View.GONE);
            holder.download_state.setVisibility(View.GONE);
            if(select_files.contains(cloud_files.get(position))) {
                holder.download_select.setImageResource(R.mipmap.ic_gallery_selected_focus);
            } else {
                holder.download_select.setImageResource(R.mipmap.ic_gallery_selected_normal);
            }
            convertView.setBackgroundResource(R.drawable.shape_cloud_item_background_enable);
        //  下载失败
        } else if(cloudFile.cloud_type == CloudFile.CloudType.Download_Failed) {
            holder.download_progress.setVisibility(View.GONE);
            holder.download_state.setVisibility(View.VISIBLE);
            holder.download_state.setText(context.getString(R.string.popup_cloud_download_state_download_failed));
            // Failed rows show the marker by selection state, like Not_Download rows, but also
            // keep the failure text visible.
            holder.download_select.setImageResource(select_files.contains(cloudFile) ? R.mipmap.ic_gallery_selected_focus : R.mipmap.ic_gallery_selected_normal);
            convertView.setBackgroundResource(R.drawable.shape_cloud_item_background_enable);
        }
        return convertView;
    }

    /**
     * 选中回调
     */
    private void onSelectCallback() {
        if(mOnCloudFileCallback != null) {
            // ifitem_all_select is true only when something is selected and every Not_Download or
            // Download_Failed row is in select_files. Example: with rows A (Not_Download), B
            // (Download_Failed) and C (Downloaded), selecting A alone gives false, selecting A and
            // B gives true, and C never counts.
            boolean ifitem_all_select = false;
            if (select_files != null && select_files.size() > 0) {
                ifitem_all_select = true;
                for (CloudFile cloudFile : cloud_files) {
                    if (cloudFile.cloud_type == CloudFile.CloudType.Not_Download ||
                            cloudFile.cloud_type == CloudFile.CloudType.Download_Failed) {
                        if (!select_files.contains(cloudFile)) {
                            ifitem_all_select = false;
                            break;
                        }
                    }
                }
            }

            // select_switch_set tells whether any row can be selected at all; a list in which no
            // row is Not_Download or Download_Failed gives false.
            boolean select_switch_set = false;
            if (cloud_files != null && cloud_files.size() > 0) {
                for (CloudFile cloudFile : cloud_files) {
                    if (cloudFile.cloud_type == CloudFile.CloudType.Not_Download ||
                            cloudFile.cloud_type == CloudFile.CloudType.Download_Failed) {
                        select_switch_set = true;
                        break;
                    }
                }
            }
            mOnCloudFileCallback.onSelect(select_files, ifitem_all_select, select_switch_set);
        }
    }

    /**
     * Cached in the row's tag, so findViewById runs only once per inflated row.
     */
    private static class ViewHolder {
        View     download_layout;         //  Item条目布局
        ImageView download_select;      //  下载选择标记
        TextView  download_filename;    //  下载文件名称
        CloudProgressbar  download_progress;    //  下载进度条
        TextView  download_state;       //  下载状态文字
    }
}
