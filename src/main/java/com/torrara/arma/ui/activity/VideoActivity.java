/*
 * Shows a video gallery as a grid, for the media type the launching Intent gives (local or cloud),
 * with a full-screen detail view, a bottom menu for select, delete and share, and, for the cloud
 * type, a popup that lists and downloads a device's FTP video files. onInitData binds the socket
 * and FTP services, whose binders fill mSocketService and mFtpClientService; the popup reads both
 * and asks for a file list only when both are bound and the socket reports a connection. Results
 * arrive as EventBus events on the main thread while the activity is started. These events move
 * the popup through the CloudState screens and refresh the grid after a successful download.
 * show_video_index and is_show_video record which video the detail view shows, so a configuration
 * change can rebuild the layout and reopen it.
 */
package com.torrara.arma.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrara.arma.Config;
import com.torrara.arma.R;
import com.torrara.arma.adapter.CloudFilesAdapter;
import com.torrara.arma.adapter.VideosAdapter;
import com.torrara.arma.base.BaseActivity;
import com.torrara.arma.bean.CloudFile;
import com.torrara.arma.bean.VideoDetails;
import com.torrara.arma.bean.VideoUri;
import com.torrara.arma.bean.event.CloudFileEvent;
import com.torrara.arma.bean.event.VideoDownloadEvent;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.FileHelper;
import com.torrara.arma.helper.GalleryHelper;
import com.torrara.arma.helper.Helper;
import com.torrara.arma.helper.ShareHelper;
import com.torrara.arma.service.FtpClientService;
import com.torrara.arma.service.SocketService;
import com.torrara.arma.widget.popupview.CommonPopupWindow;
import com.bumptech.glide.Glide;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频画廊
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener,
        CloudFilesAdapter.OnCloudFileCallback {
    /**
     * Current gallery list, replaced on every showVideos call; show_video_index indexes into it,
     * and a null or empty list switches the screen to the empty view.
     */
    private List<VideoUri> mVideos;
    private VideosAdapter mVideosAdapter;
    /**
     * Selection taken from the old adapter in onConfigurationChanged and put back onto the new
     * adapter in showVideos; it is not cleared after being restored.
     */
    private List<VideoUri> selected;
    /**
     * Position of the video in the detail view; -1 means none was picked, and showVideo and
     * playDetailsVideo return early for any value outside 0 to size-1.
     */
    private int show_video_index = -1;
    /**
     * Set by showVideo and cleared by onInterceptBack, so onConfigurationChanged knows whether to
     * reopen the detail view after rebuilding the layout.
     */
    private boolean is_show_video = false;
    /**
     * Overwritten by initMediaType from the Intent extra; it picks the gallery source, the title
     * text and whether the cloud button appears.
     */
    private Config.MediaType mediaType = Config.MediaType.VIDEO_LOCAL;
    /**
     * Null until the socket binding completes and again after a disconnect, so every user checks
     * it first.
     */
    private SocketService mSocketService;
    private FtpClientService mFtpClientService;
    /**
     * Built anew each time the popup gets a non-empty listing; null until then.
     */
    private CloudFilesAdapter mCloudFilesAdapter;

    /**
     * Built lazily on first open, then reused; onConfigurationChanged drops it so the next open
     * inflates it for the new configuration.
     */
    private CommonPopupWindow mPopupVideosWindowView;

    /**
     * Casts the binder to SocketServiceBinder to reach the service; the same connection object
     * must be passed to unbindService in onDestroy.
     */
    private ServiceConnection socket_connect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSocketService = ((SocketService.SocketServiceBinder) service).getSocketService();
            Alog.e("设备Socket服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSocketService = null;
        }
    };

    /**
     * Same pattern as socket_connect, for the FTP client service that lists and downloads device
     * files.
     */
    private ServiceConnection ftpclient_connect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFtpClientService = ((FtpClientService.FtpClientServiceBinder) service)
                    .getFtpClientService();
            Alog.e("设备Ftp服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFtpClientService = null;
        }
    };

    /**
     * Registering here and unregistering in onStop means cloud and download events reach this
     * screen only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Releases both bindings made in onInitData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbindService(socket_connect);
        unbindService(ftpclient_connect);
    }

    /**
     * The media type must be read before initView, because initView uses it for the title and for
     * the cloud button.
     */
    @Override
    protected void onInitView() {
        initMediaType();
        initView();
    }

    /**
     * Inflating the layout again makes every view field stale, so initView looks them all up
     * again; the adapter is then discarded so showVideos builds a new one bound to the new grid.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_videos);
        initView();

        // The selection must be read before mVideosAdapter is set to null below, or it would be
        // lost.
        if (mVideosAdapter != null && mVideosAdapter.getSelectedVideos() != null
                && mVideosAdapter.getSelectedVideos().size() > 0) {
            selected = mVideosAdapter.getSelectedVideos();
        }
        mVideosAdapter = null;
        showVideos();

        // Reopens the detail view at the same show_video_index after rotation.
        if (is_show_video) {
            showVideo();
        }

        // The old popup holds views from the old configuration; nulling it makes
        // makePopupVideosWindowView inflate a fresh one and rebind its view fields.
        if (mPopupVideosWindowView != null) {
            mPopupVideosWindowView.dismiss();
            mPopupVideosWindowView = null;
        }
    }

    /**
     * Binding is asynchronous, so the services can still be null when showVideos runs or when the
     * cloud popup first opens, in which case the popup shows the disconnected state.
     */
    @Override
    protected void onInitData() {
        bindService(new Intent(this, FtpClientService.class), ftpclient_connect, BIND_AUTO_CREATE);
        bindService(new Intent(this, SocketService.class), socket_connect, BIND_AUTO_CREATE);
        showVideos();
    }

    /**
     * Without the extra, the activity finishes and this method returns without setting mediaType,
     * so the rest of setup runs with the VIDEO_LOCAL default.
     */
    private void initMediaType() {
        Intent intent = getIntent();

        if (!intent.hasExtra(Config.PARAM_MEDIA_TYPE)) {
            finish();
            return;
        }
        mediaType = (Config.MediaType) intent.getSerializableExtra(Config.PARAM_MEDIA_TYPE);
    }

    private View titlebar_layout;
    private View titlebar_back;
    private TextView titlebar_title;
    private View titlebar_menu;
    private GridView video_gridview;
    private View video_nothing;
    private View video_nothing_search;
    private View video_detailed;
    private ImageView video_detailed_image;
    private View video_detailed_play;
    private View video_detailed_infoicon;
    private ImageView video_cloud;
    private View video_detailed_info;
    private TextView video_detailed_filename;
    private TextView video_detailed_duration;
    private TextView video_detailed_time;
    private TextView video_detailed_resolution;
    private TextView video_detailed_filesize;
    private TextView video_detailed_storage;

    /**
     * Each sized view gets a one-shot global-layout listener that waits until layout params exist,
     * removes itself, then sets its size as a fraction of the screen; removing first stops it from
     * firing again on the relayout that setLayoutParams causes.
     */
    private void initView() {
        titlebar_layout = findViewById(R.id.titlebar_layout);
        titlebar_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Null layout params mean the view is not laid out yet; keeping the listener lets
                // it retry on the next layout pass.
                if (titlebar_layout.getLayoutParams() == null) {
                    return;
                }
                titlebar_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = titlebar_layout.getLayoutParams();
                if (Helper.orientationLandscape(VideoActivity.this)) {
                    // Title bar height is a fraction of the screen height, with a separate weight
                    // for landscape and for portrait.
                    lp.height = (int) (Helper.getScreenSize().getHeight() * titlebar_layout_height_weight_land);
                } else {
                    lp.height = (int) (Helper.getScreenSize().getHeight() * titlebar_layout_height_weight_port);
                }
                titlebar_layout.setLayoutParams(lp);
            }
        });
        titlebar_back = findViewById(R.id.titlebar_back);
        titlebar_back.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titlebar_back.getLayoutParams() == null) {
                    return;
                }
                titlebar_back.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = titlebar_back.getLayoutParams();
                if (Helper.orientationLandscape(VideoActivity.this)) {
                    lp.width = (int) (Helper.getScreenSize().getWidth() * titlebar_back_width_weight_land);
                } else {
                    lp.width = (int) (Helper.getScreenSize().getWidth() * titlebar_back_width_weight_port);
                }
                titlebar_back.setLayoutParams(lp);
            }
        });
        titlebar_back.setOnClickListener(this);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        // onInterceptBack repeats this same title choice when leaving the detail view.
        if (mediaType == Config.MediaType.VIDEO_LOCAL) {
            titlebar_title.setText(getStringValue(R.string.video_title));
        } else {
            titlebar_title.setText(getStringValue(R.string.popup_cloud_videos_title));
        }
        titlebar_menu = findViewById(R.id.titlebar_menu);
        titlebar_menu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titlebar_menu.getLayoutParams() == null) {
                    return;
                }
                titlebar_menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = titlebar_menu.getLayoutParams();
                if (Helper.orientationLandscape(VideoActivity.this)) {
                    // The menu button uses the back button's width weights, so both ends of the
                    // title bar match.
                    lp.width = (int) (Helper.getScreenSize().getWidth() * titlebar_back_width_weight_land);
                } else {
                    lp.width = (int) (Helper.getScreenSize().getWidth() * titlebar_back_width_weight_port);
                }
                titlebar_menu.setLayoutParams(lp);
            }
        });
        titlebar_menu.setOnClickListener(this);
        video_gridview = (GridView) findViewById(R.id.video_gridview);
        // Column count comes from integer resources, with a separate value for landscape.
        if (Helper.orientationLandscape(this)) {
            video_gridview.setNumColumns(getResources().getInteger(R.integer.gallery_gridview_land_numcolumns));
        } else {
            video_gridview.setNumColumns(getResources().getInteger(R.integer.gallery_gridview_numcolumns));
        }
        video_nothing = findViewById(R.id.video_nothing);
        video_nothing_search = findViewById(R.id.video_nothing_search);
        video_nothing_search.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (video_nothing_search.getLayoutParams() == null) {
                    return;
                }
                video_nothing_search.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = video_nothing_search.getLayoutParams();
                // Square at a quarter of the screen width; for example, a width of 1080 gives 270
                // by 270.
                lp.width = (int) (Helper.getScreenSize().getWidth() * 0.25F);
                lp.height = lp.width;
                video_nothing_search.setLayoutParams(lp);
            }
        });
        video_nothing_search.setOnClickListener(this);
        video_detailed = findViewById(R.id.video_detailed);
        video_detailed_image = (ImageView) findViewById(R.id.video_detailed_image);
        // Tells a swipe from a tap using only the X positions of the press and the release;
        // returning true for every event consumes ACTION_DOWN so that ACTION_UP is delivered here.
        video_detailed_image.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float upX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    // Horizontal travel over 25 pixels counts as a swipe; anything shorter is a
                    // tap.
                    if (Math.abs(downX - upX) > 25) {// 左右滑动
                        if (mVideos == null) {
                            return true;
                        }
                        // With one video there is nothing to page to, so the swipe is ignored.
                        if (mVideos.size() <= 1) {
                            return true;
                        }
                        // A finger moving left (downX greater than upX) goes to the next video,
                        // and moving right goes to the previous one.
                        if (downX > upX) {
                            show_video_index++;
                        } else {
                            show_video_index--;
                        }
                        // Wraps around both ends; with 5 videos, index 4 swiped left becomes 5 and
                        // wraps to 0, and index 0 swiped right becomes -1 and wraps to 4.
                        if (show_video_index < 0) {
                            show_video_index = mVideos.size() - 1;
                        }
                        if (show_video_index >= mVideos.size()) {
                            show_video_index = 0;
                        }
                        showVideo();
                    } else {
                        // A tap hides the info panel, which the info icon toggles open.
                        video_detailed_info.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        video_detailed_play = findViewById(R.id.video_detailed_play);
        video_detailed_play.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (video_detailed_play.getLayoutParams() == null) {
                    return;
                }
                video_detailed_play.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = video_detailed_play.getLayoutParams();
                if (Helper.orientationLandscape(VideoActivity.this)) {
                    // Square play button; for example, in portrait with a width of 1080 it is
                    // (int)(1080 * 0.16666667F) = 180, and in landscape with a width of 2000 it is
                    // 200.
                    lp.width = (int) (Helper.getScreenSize().getWidth() * 0.1F);
                } else {
                    lp.width = (int) (Helper.getScreenSize().getWidth() * 0.16666667F);
                }
                lp.height = lp.width;
                video_detailed_play.setLayoutParams(lp);
            }
        });
        video_detailed_play.setOnClickListener(this);
        video_detailed_infoicon = findViewById(R.id.video_detailed_infoicon);
        video_detailed_infoicon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (video_detailed_infoicon.getLayoutParams() == null) {
                    return;
                }
                video_detailed_infoicon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = video_detailed_infoicon.getLayoutParams();
                if (Helper.orientationLandscape(VideoActivity.this)) {
                    // The info icon reuses the title bar button width weights.
                    lp.width = (int) (Helper.getScreenSize().getWidth() * titlebar_back_width_weight_land);
                } else {
                    lp.width = (int) (Helper.getScreenSize().getWidth() * titlebar_back_width_weight_port);
                }
                video_detailed_infoicon.setLayoutParams(lp);
            }
        });
        video_detailed_infoicon.setOnClickListener(this);
        video_cloud = (ImageView) findViewById(R.id.video_cloud);
        // Only the cloud type shows this button and gets its listener and sizing; for other types
        // it keeps its visibility from the layout.
        if (mediaType == Config.MediaType.VIDEO_CLOUD) {
            video_cloud.setVisibility(View.VISIBLE);
            video_cloud.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (video_cloud.getLayoutParams() == null) {
                        return;
                    }
                    video_cloud.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams lp = video_cloud.getLayoutParams();
                    if (Helper.orientationLandscape(VideoActivity.this)) {
                        // Square whose side is an eighth of the height in landscape or of the
                        // width in portrait; for example, a portrait width of 1080 gives 135 by
                        // 135.
                        lp.width = (int) (Helper.getScreenSize().getHeight() * 0.125F);
                    } else {
                        lp.width = (int) (Helper.getScreenSize().getWidth() * 0.125F);
                    }
                    lp.height = lp.width;
                    video_cloud.setLayoutParams(lp);
                }
            });
            video_cloud.setOnClickListener(this);
        }

        video_detailed_info = findViewById(R.id.video_detailed_info);
        video_detailed_filename = (TextView) findViewById(R.id.video_detailed_filename);
        video_detailed_duration = (TextView) findViewById(R.id.video_detailed_duration);
        video_detailed_time = (TextView) findViewById(R.id.video_detailed_time);
        video_detailed_resolution = (TextView) findViewById(R.id.video_detailed_resolution);
        video_detailed_filesize = (TextView) findViewById(R.id.video_detailed_filesize);
        video_detailed_storage = (TextView) findViewById(R.id.video_detailed_storage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                // The title bar back button first closes the detail view, and finishes only when
                // the grid is already showing.
                if (!onInterceptBack()) {
                    finish();
                }
                break;
            case R.id.titlebar_menu:
                showMenu();
                break;
            case R.id.video_detailed_infoicon:
                int visibility = video_detailed_info.getVisibility();
                video_detailed_info.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.video_detailed_play:
                playDetailsVideo();
                // Returns the screen to the grid after starting the player, so coming back from
                // PlayActivity lands on the grid.
                onInterceptBack();
                break;
            case R.id.video_cloud:
                showPopupVideosWindowView();
                break;
            case R.id.video_nothing_search:
                // Rescans the gallery and shows the success tip whether or not any video was
                // found.
                showVideos();
                tipSuccess(R.string.gallery_search_complete);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (onInterceptBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns true when it closed the open detail view and restored the title, menu, grid and, for
     * the cloud type, the cloud button; returns false when there was nothing to close, so the
     * caller goes on with the normal back action.
     */
    private boolean onInterceptBack() {
        if (video_detailed.getVisibility() == View.VISIBLE) {
            video_detailed.setVisibility(View.GONE);
            if (mediaType == Config.MediaType.VIDEO_LOCAL) {
                titlebar_title.setText(getStringValue(R.string.video_title));
            } else {
                titlebar_title.setText(getStringValue(R.string.popup_cloud_videos_title));
            }
            titlebar_menu.setVisibility(View.VISIBLE);
            video_gridview.setVisibility(View.VISIBLE);
            is_show_video = false;
            if (mediaType == Config.MediaType.VIDEO_CLOUD) {
                video_cloud.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * Passes the current video's video_id to PlayActivity under VIDEO_ID, and does nothing when
     * the list is empty or the index is out of range.
     */
    private void playDetailsVideo() {
        if (mVideos == null) {
            return;
        }
        if (mVideos.size() <= 0) {
            return;
        }
        if (show_video_index < 0 || show_video_index >= mVideos.size()) {
            return;
        }
        Intent i = new Intent(VideoActivity.this, PlayActivity.class);
        i.putExtra(PlayActivity.VIDEO_ID, mVideos.get(show_video_index).video_id);
        startActivity(i);
    }

    /**
     * Reloads the list from GalleryHelper on every call and always hides the detail view; the
     * adapter and its click listener are created only when mVideosAdapter is null, which is the
     * first call or the first call after a configuration change.
     */
    private void showVideos() {
        mVideos = GalleryHelper.getVideos(mediaType);
        if (mVideos == null || mVideos.size() <= 0) {
            video_gridview.setVisibility(View.GONE);
            video_nothing.setVisibility(View.VISIBLE);
            video_detailed.setVisibility(View.GONE);
        } else {
            video_gridview.setVisibility(View.VISIBLE);
            video_nothing.setVisibility(View.GONE);
            video_detailed.setVisibility(View.GONE);
        }
        if (mVideosAdapter == null) {
            mVideosAdapter = new VideosAdapter(this, mVideos);
            video_gridview.setAdapter(mVideosAdapter);
            video_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    // A grid tap sets the index, and showVideo opens that video.
                    show_video_index = position;
                    showVideo();
                }
            });
            // Restores a selection kept from before a configuration change onto the new adapter.
            if (selected != null && selected.size() > 0) {
                mVideosAdapter.setSelectedVideos(selected);
            }
        }
        // Hands the fresh list to the adapter on every call, including the first one right after
        // it was built.
        mVideosAdapter.setVideos(mVideos);
    }

    /**
     * Swaps the grid for the detail view of mVideos[show_video_index]; Glide loads the image from
     * video_uri and falls back to the error icon if loading fails.
     */
    private void showVideo() {
        if (mVideos == null) {
            return;
        }
        if (mVideos.size() <= 0) {
            return;
        }
        if (show_video_index < 0 || show_video_index >= mVideos.size()) {
            return;
        }
        is_show_video = true;
        titlebar_menu.setVisibility(View.GONE);
        video_gridview.setVisibility(View.GONE);
        video_detailed.setVisibility(View.VISIBLE);
        video_cloud.setVisibility(View.GONE);
        // Position shown one-based; for example, index 2 of 10 videos shows "3 / 10".
        titlebar_title.setText((show_video_index + 1) + " / " + mVideos.size());
        Glide.with(this).load(mVideos.get(show_video_index).video_uri).error(R.mipmap.ic_video_error).into(video_detailed_image);
        VideoDetails videoDetails = GalleryHelper.getVideoDetails(mVideos.get(show_video_index));
        // A video gone from the gallery has no details; its fields stay empty.
        if (videoDetails == null) videoDetails = new VideoDetails();
        video_detailed_filename.setText(videoDetails.video_name);
        video_detailed_duration.setText(videoDetails.video_duration);
        video_detailed_time.setText(videoDetails.video_time);
        video_detailed_resolution.setText(videoDetails.video_resolution);
        // The raw size is formatted by FileHelper before being shown.
        video_detailed_filesize.setText(FileHelper.getFileSize(videoDetails.video_size));
        video_detailed_storage.setText(videoDetails.video_storage);
    }

    /**
     * Builds a menu that depends on whether any videos exist; in the full menu, the order of the
     * add calls fixes the which values 0 to 3 that the switch below maps to actions.
     */
    private void showMenu() {
        List<String> menu_items = new ArrayList<>();

        if (mVideos != null && mVideos.size() > 0) {
            menu_items.add(getStringValue(R.string.gallery_menu_selectall_title));
            menu_items.add(getStringValue(R.string.gallery_menu_deselect_title));
            menu_items.add(getStringValue(R.string.gallery_menu_delete_title));
            menu_items.add(getStringValue(R.string.gallery_menu_share_title));
            BottomMenu.show(menu_items.toArray(new String[menu_items.size()]))
                    .setMessage(getStringValue(R.string.video_title) + "\n")
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                        @Override
                        public boolean onClick(BottomMenu dialog, CharSequence text, int which) {
                            switch (which) {
                                // 全选
                                case 0:
                                    if (mVideosAdapter != null) {
                                        mVideosAdapter.selectAllVideos();
                                    }
                                    break;
                                // 取消选择
                                case 1:
                                    if (mVideosAdapter != null) {
                                        mVideosAdapter.clearSelectedVideos();
                                    }
                                    break;
                                // 删除
                                case 2:
                                    onDeleteSelectedAction();
                                    break;
                                // 分享
                                case 3:
                                    onShareSelectedAction();
                                    break;
                            }
                            return false;
                        }
                    });

        } else {
            // With no videos, the only item is a rescan.
            menu_items.add(getStringValue(R.string.gallery_menu_searchagain_title));
            BottomMenu.show(menu_items.toArray(new String[menu_items.size()]))
                    .setMessage(getStringValue(R.string.video_title) + "\n")
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                        @Override
                        public boolean onClick(BottomMenu dialog, CharSequence text, int which) {
                            // Any press acts as the single rescan item, since it is the only
                            // entry.
                            showVideos();
                            tipSuccess(R.string.gallery_search_complete);
                            return false;
                        }
                    });
        }

    }

    private void onShareSelectedAction() {
        if (mVideosAdapter == null) {
            tipFailed(R.string.gallery_menu_failed_noselected);
            return;
        }
        if (mVideosAdapter.getSelectedVideos().size() <= 0) {
            tipFailed(R.string.gallery_menu_failed_noselected);
            return;
        }
        List<VideoUri> selectedVideos = mVideosAdapter.getSelectedVideos();
        if (selectedVideos.size() > 9) {
            tipFailed(R.string.gallery_menu_failed_sharemax);
            return;
        }

        Intent intent = new Intent();
        if (selectedVideos.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, selectedVideos.get(0).video_uri);
            intent.setType("video/mp4");
        } else {
            // putParcelableArrayListExtra needs an ArrayList of Uri, so the URIs are copied out of
            // the VideoUri items.
            ArrayList<Uri> video_list = new ArrayList<>();
            for (VideoUri item : selectedVideos) {
                video_list.add(item.video_uri);
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, video_list);
            intent.setType("video/*");
        }
        startActivity(Intent.createChooser(intent, getStringValue(R.string.gallery_share_video_title)));
    }

    /**
     * Asks for confirmation before deleting; the selection is checked again inside the OK handler,
     * since it may have changed while the dialog was open.
     */
    private void onDeleteSelectedAction() {
        if (mVideosAdapter == null) {
            tipFailed(R.string.gallery_menu_failed_noselected);
            return;
        }
        if (mVideosAdapter.getSelectedVideos().size() <= 0) {
            tipFailed(R.string.gallery_menu_failed_noselected);
            return;
        }

        show_message_dialog(R.string.gallery_delete_title, R.string.gallery_delete_message,
                R.string.gallery_delete_ok, new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        if (mVideosAdapter == null) {
                            return false;
                        }
                        if (mVideosAdapter.getSelectedVideos().size() <= 0) {
                            return false;
                        }
                        waitMessage(getStringValue(R.string.gallery_deleta_deleting));
                        // Deletion runs off the main thread, and the grid refresh is posted back
                        // through video_gridview because showVideos changes views.
                        new Thread(() -> {
                            mVideosAdapter.deleteSelectedVideos();
                            WaitDialog.dismiss();
                            video_gridview.post(() -> showVideos());
                        }).start();
                        return false;
                    }
                }, R.string.gallery_delete_cancle, null, true);
    }

    /**
     * Views inside the cloud popup, bound once each time the popup is inflated.
     */
    private TextView cloud_files_title_message;
    private View cloud_files_title_close;
    private ListView cloud_files_content_listview;
    private View cloud_files_content_tips_layout;
    private ImageView cloud_files_content_tips_image;
    private TextView cloud_files_content_tips_message;
    private View cloud_files_menu_layout;
    private TextView cloud_files_selectall;
    private View cloud_files_retry;
    private View cloud_files_download;

    /**
     * Inflates the popup with a context in the language from ShareHelper, so its strings follow
     * the app language; its height is 0.68 of the screen height (2000 gives 1360). A new file list
     * is requested on every call, even when the popup is reused.
     */
    private void makePopupVideosWindowView() {
        if (mPopupVideosWindowView == null) {
            int height = (int) (Helper.getScreenSize().getHeight() * 0.68F);
            mPopupVideosWindowView = new CommonPopupWindow.Builder(getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_device_cloud_file)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    .setOutsideTouchable(true)
                    .create();
            mPopupVideosWindowView.setFocusable(true);
            View contentView = mPopupVideosWindowView.getContentView();
            cloud_files_title_message = (TextView) contentView.findViewById(R.id.cloud_files_title_message);
            cloud_files_title_message.setText(getStringValue(R.string.popup_cloud_videos_title));
            cloud_files_title_close = contentView.findViewById(R.id.cloud_files_title_close);
            cloud_files_content_listview = (ListView) contentView.findViewById(R.id.cloud_files_content_listview);
            cloud_files_content_tips_layout = contentView.findViewById(R.id.cloud_files_content_tips_layout);
            cloud_files_content_tips_image = (ImageView) contentView.findViewById(R.id.cloud_files_content_tips_image);
            cloud_files_content_tips_message = (TextView) contentView.findViewById(R.id.cloud_files_content_tips_message);
            cloud_files_menu_layout = contentView.findViewById(R.id.cloud_files_menu_layout);
            cloud_files_selectall = (TextView) contentView.findViewById(R.id.cloud_files_selectall);
            // The tag holds the next action for this button: true means select all, false means
            // deselect; onSelect flips it.
            cloud_files_selectall.setTag(true);
            cloud_files_retry = contentView.findViewById(R.id.cloud_files_retry);
            cloud_files_download = contentView.findViewById(R.id.cloud_files_download);
            cloud_files_selectall.setOnClickListener(mPopupVideosWindowViewClick);
            cloud_files_retry.setOnClickListener(mPopupVideosWindowViewClick);
            cloud_files_download.setOnClickListener(mPopupVideosWindowViewClick);
            cloud_files_title_close.setOnClickListener(mPopupVideosWindowViewClick);
        }
        getDeviceFTPVideos();
    }

    /**
     * Shows the disconnected screen unless both services are bound and the socket is connected;
     * otherwise it starts the request and shows the loading screen, and the outcome later arrives
     * as a CloudFileEvent.
     */
    private void getDeviceFTPVideos() {
        if (mSocketService == null || mFtpClientService == null || !mSocketService.isConnect()) {
            updatePopupVideosWindowView(CloudState.CLOUD_DISCONNECT);
        } else {
            mFtpClientService.getDeviceFiles(mSocketService.getConnectionDevice(), Config.FTPType.VIDEOS);
            updatePopupVideosWindowView(CloudState.CLOUD_OBTAINING);
        }
    }

    /**
     * Ignores events for other FTP types; a start event shows loading, success shows the list or
     * the empty screen, and any other code shows the failed screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudFileEvent(CloudFileEvent event) {
        if (event.type != Config.FTPType.VIDEOS) {
            return;
        }
        if (event.code == CloudFileEvent.CLOUD_GET_START) {
            updatePopupVideosWindowView(CloudState.CLOUD_OBTAINING);
        } else if (event.code == CloudFileEvent.CLOUD_GET_SUCCESS) {
            // The files are read from the service's store for the VIDEOS type, not from the event.
            List<CloudFile> files = mFtpClientService.getFtpFiles(Config.FTPType.VIDEOS);
            if (files != null && files.size() > 0) {
                showFTPVideos();
            } else {
                updatePopupVideosWindowView(CloudState.CLOUD_OBTAINED_EMPRT);
            }
        } else {
            updatePopupVideosWindowView(CloudState.CLOUD_OBTAINED_FAILED);
        }
    }

    /**
     * Every download event refreshes the popup list from the service; a successful one also
     * rescans the gallery so the new file shows in the grid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDownloadEvent(VideoDownloadEvent event) {
        if (mCloudFilesAdapter != null && mFtpClientService != null) {
            mCloudFilesAdapter.setFiles(mFtpClientService.getFtpFiles(Config.FTPType.VIDEOS));
        }
        if (event.code == VideoDownloadEvent.DOWNLOAD_FILE_SUCCESS) {
            showVideos();
        }
    }

    /**
     * A new adapter is built for each successful listing, so earlier selections in the popup are
     * dropped; its selection callback goes to onSelect.
     */
    private void showFTPVideos() {
        updatePopupVideosWindowView(CloudState.CLOUD_OBTAINED);
        mCloudFilesAdapter = new CloudFilesAdapter(getLanguageContext(this,
                ShareHelper.getLanguage()), mFtpClientService.getFtpFiles(Config.FTPType.VIDEOS));
        mCloudFilesAdapter.setOnCloudFileCallback(this);
        cloud_files_content_listview.setAdapter(mCloudFilesAdapter);
    }

    /**
     * Called by the popup adapter when the selection changes: download is enabled only when at
     * least one file is selected, and when all are selected the button reads deselect and its tag
     * becomes false.
     */
    @Override
    public void onSelect(List<CloudFile> files, boolean is_all, boolean is_enable) {
        if (files.size() <= 0) {
            cloud_files_download.setEnabled(false);
        } else {
            cloud_files_download.setEnabled(true);
        }
        if (is_all) {
            cloud_files_selectall.setText(getStringValue(R.string.popup_cloud_menu_deselect));
            cloud_files_selectall.setTag(false);
        } else {
            cloud_files_selectall.setText(getStringValue(R.string.popup_cloud_menu_select_all));
            cloud_files_selectall.setTag(true);
        }
        cloud_files_selectall.setEnabled(is_enable);
    }

    /**
     * One value for each popup screen that updatePopupVideosWindowView can show.
     */
    private enum CloudState {
        CLOUD_DISCONNECT, CLOUD_OBTAINING, CLOUD_OBTAINED_FAILED, CLOUD_OBTAINED, CLOUD_OBTAINED_EMPRT
    }

    private Animation cloud_obtaining_animation;

    /**
     * Stops any running animation first, so only the loading screen animates; each state then sets
     * which of the list, the tips area and the bottom menu are visible.
     */
    private void updatePopupVideosWindowView(CloudState state) {
        cloud_files_content_tips_image.clearAnimation();
        cloud_obtaining_animation = null;
        if (state == CloudState.CLOUD_DISCONNECT) {
            cloud_files_content_listview.setVisibility(View.GONE);
            cloud_files_content_tips_layout.setVisibility(View.VISIBLE);
            cloud_files_content_tips_image.setImageResource(R.mipmap.cloud_files_disconneced);
            cloud_files_content_tips_message.setText(getStringValue(R.string.popup_cloud_disconnected));
            cloud_files_menu_layout.setVisibility(View.GONE);
        } else if (state == CloudState.CLOUD_OBTAINING) {
            // The field was cleared just above, so the animation is loaded again each time the
            // loading state is entered.
            if (cloud_obtaining_animation == null) {
                cloud_obtaining_animation = AnimationUtils.loadAnimation(this, R.anim.anim_cloud_obtaining_anim);
            }
            cloud_files_content_listview.setVisibility(View.GONE);
            cloud_files_content_tips_layout.setVisibility(View.VISIBLE);
            cloud_files_content_tips_message.setText(getStringValue(R.string.popup_cloud_obtaining));
            cloud_files_content_tips_image.setImageResource(R.mipmap.cloud_files_obtaining);
            cloud_files_content_tips_image.startAnimation(cloud_obtaining_animation);
            cloud_files_menu_layout.setVisibility(View.GONE);
        } else if (state == CloudState.CLOUD_OBTAINED_FAILED) {
            cloud_files_content_listview.setVisibility(View.GONE);
            cloud_files_content_tips_layout.setVisibility(View.VISIBLE);
            cloud_files_content_tips_image.setImageResource(R.mipmap.cloud_files_failed);
            cloud_files_content_tips_message.setText(getStringValue(R.string.popup_cloud_obtained_failed));
            // The failed and empty screens show only the retry button in the menu bar.
            cloud_files_menu_layout.setVisibility(View.VISIBLE);
            cloud_files_retry.setVisibility(View.VISIBLE);
            cloud_files_selectall.setVisibility(View.GONE);
            cloud_files_download.setVisibility(View.GONE);
        } else if (state == CloudState.CLOUD_OBTAINED) {
            cloud_files_content_listview.setVisibility(View.VISIBLE);
            cloud_files_content_tips_layout.setVisibility(View.GONE);
            cloud_files_menu_layout.setVisibility(View.VISIBLE);
            cloud_files_retry.setVisibility(View.GONE);
            cloud_files_selectall.setVisibility(View.VISIBLE);
            cloud_files_download.setVisibility(View.VISIBLE);
        } else if (state == CloudState.CLOUD_OBTAINED_EMPRT) {
            cloud_files_content_listview.setVisibility(View.GONE);
            cloud_files_content_tips_layout.setVisibility(View.VISIBLE);
            cloud_files_content_tips_image.setImageResource(R.mipmap.cloud_files_empty);
            cloud_files_content_tips_message.setText(getStringValue(R.string.popup_cloud_obtained_empty));
            cloud_files_menu_layout.setVisibility(View.VISIBLE);
            cloud_files_retry.setVisibility(View.VISIBLE);
            cloud_files_selectall.setVisibility(View.GONE);
            cloud_files_download.setVisibility(View.GONE);
        }
    }

    /**
     * One listener for all four popup buttons, told apart by view id.
     */
    private View.OnClickListener mPopupVideosWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.cloud_files_selectall) {
                if (mCloudFilesAdapter == null) {
                    return;
                }
                // The tag set in makePopupVideosWindowView and onSelect decides whether this press
                // selects or deselects.
                if ((boolean) view.getTag()) {
                    mCloudFilesAdapter.selectAll();
                } else {
                    mCloudFilesAdapter.deselect();
                }
            } else if (view.getId() == R.id.cloud_files_retry) {
                getDeviceFTPVideos();
            } else if (view.getId() == R.id.cloud_files_download) {
                if (mCloudFilesAdapter == null) {
                    return;
                }
                List<CloudFile> selectedFiles = mCloudFilesAdapter.getSelectFiles();
                if (selectedFiles == null || selectedFiles.size() <= 0) {
                    return;
                }
                // Copies the selection into a new list for the service, then clears the selection
                // in the popup; progress comes back as VideoDownloadEvent.
                List<CloudFile> q_files = new ArrayList<>();
                for (CloudFile file : selectedFiles) {
                    q_files.add(file);
                }
                mFtpClientService.downloadFiles(q_files, Config.FTPType.VIDEOS);
                mCloudFilesAdapter.deselect();
            } else if (view.getId() == R.id.cloud_files_title_close) {
                if (mPopupVideosWindowView == null) {
                    return;
                }
                mPopupVideosWindowView.dismiss();
            }
        }
    };

    /**
     * An already showing popup is dismissed and shown again at the bottom of the title bar's
     * window, after makePopupVideosWindowView has requested a fresh list.
     */
    private void showPopupVideosWindowView() {
        makePopupVideosWindowView();
        if (mPopupVideosWindowView.isShowing()) {
            mPopupVideosWindowView.dismiss();
        }
        mPopupVideosWindowView.showAtLocation(titlebar_layout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * BaseActivity inflates this layout; onConfigurationChanged inflates the same one directly.
     */
    @Override
    protected int onLayout() {
        return R.layout.activity_videos;
    }
}
