package com.torrara.arma.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.torrara.arma.Config;
import com.torrara.arma.R;
import com.torrara.arma.Z01Application;
import com.torrara.arma.adapter.DevicesAdapter;
import com.torrara.arma.base.BaseActivity;
import com.torrara.arma.bean.RemotelyDevice;
import com.torrara.arma.bean.SceneCustom;
import com.torrara.arma.bean.SceneCustomMaxConfig;
import com.torrara.arma.bean.cmd.VirtualKeyboardCmd;
import com.torrara.arma.bean.event.CalibrateEvent;
import com.torrara.arma.bean.event.ConnectionEvent;
import com.torrara.arma.bean.event.CvbsEvent;
import com.torrara.arma.bean.event.DeviceScreenEvent;
import com.torrara.arma.bean.event.DistanceEvent;
import com.torrara.arma.bean.event.DistanceSingleEvent;
import com.torrara.arma.bean.event.DistanceStateEvent;
import com.torrara.arma.bean.event.InfoTypeEvent;
import com.torrara.arma.bean.event.PaletteEvent;
import com.torrara.arma.bean.event.SceneCustomEvent;
import com.torrara.arma.bean.event.SceneEvent;
import com.torrara.arma.bean.event.SearchEvent;
import com.torrara.arma.bean.event.ZoomEvent;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.BitmapHelper;
import com.torrara.arma.helper.GalleryHelper;
import com.torrara.arma.helper.Helper;
import com.torrara.arma.helper.ShareHelper;
import com.torrara.arma.service.FtpClientService;
import com.torrara.arma.service.SearchDevicesService;
import com.torrara.arma.service.SocketService;
import com.torrara.arma.thread.RecordVideoThread;
import com.torrara.arma.thread.ThermalRenderThread;
import com.torrara.arma.widget.ThermalRenderView;
import com.torrara.arma.widget.popupview.CommonPopupWindow;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnIconChangeCallBack;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;
import com.welravan.media.ffmpeg.FFmpeg;
import com.welravan.media.ffmpeg.OnFFmpegCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is itself the click, global-layout, player, permission and recording frame-source
 * listener, so the same instance is handed to views, FFmpeg.play, EasyPermissions and
 * RecordVideoThread.record.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, OnFFmpegCallback,
        EasyPermissions.PermissionCallbacks, RecordVideoThread.OnVideoFrameListener {

    /**
     * Message id for the recording timer; each handled message queues the next one 500 ms later
     * until stopRecordVideo removes it.
     */
    private static final int WHAT_RECORD_TIME_MESSAGE = 0x01;

    private View home_layout;
    private LinearLayout home_left_layout;
    private LinearLayout home_right_layout;
    private View home_gallery;
    private TextView home_gallery_text;
    private View home_fullscreen;
    private View home_capture;
    private TextView home_capture_text;
    private View home_record;
    private ImageView home_record_icon;
    private TextView home_record_text;
    private View home_calibrate;
    private TextView home_calibrate_text;

    private RelativeLayout home_video_layout;
    /**
     * Receives decoded frames through the render thread and is also read by capture and recording;
     * onGlobalLayout fixes its size to 4:3.
     */
    private ThermalRenderView home_video_render;
    /***************************************************视频状态显示******************************************************/
    private ImageView home_video_play;// 播放中加载动画
    /**
     * Shows the elapsed recording time; it becomes visible on the first timer tick and is hidden
     * again in stopRecordVideo.
     */
    private TextView home_record_time;// 录像计时
    /**
     * Shown while the stored CVBS flag is set, and hidden on disconnect or when another device is
     * picked.
     */
    private TextView home_cvbstip_view;// CVBS视屏输入提示
    /**
     * Shows the latest continuous distance reading and hides itself 1.5 s after readings stop.
     */
    private TextView home_distance_view;// 实时测距显示
    /***************************************************显示效果功能******************************************************/
    private View home_zoom;
    private TextView home_zoom_text;
    private View home_scene;
    private TextView home_scene_text;
    private View home_palette;
    private TextView home_palette_text;
    private View home_settings;
    private TextView home_settings_text;

    // 设备cvbs视屏输入
    private boolean device_cvbs_states = false;

    // 标志视屏流是否在播放，防止未播放，进入了重播
    private boolean video_is_play = false;

    // Set once requestPermissions has bound the three services.
    private boolean services_bound = false;

    // 弹窗基准宽度
    private int mPopupPortBaseWidth = -1;
    /**
     * -1 marks a base width as not yet computed; getPopupBaseWidth fills each orientation's value
     * on first use and returns the cached value afterwards.
     */
    private int mPopupLandBaseWidth = -1;
    // 弹窗基准项目数量：竖屏16个，横屏8个
    private float mPopupBasePortItemNumber = 16;
    /**
     * Divisors of the screen height in getPopupBaseItemHeight: a 2400 px tall portrait screen
     * gives 2400 / 16 = 150 px per popup row, and a 1080 px tall landscape screen gives 1080 / 8 =
     * 135 px.
     */
    private float mPopupBaseLandItemNumber = 8;

    // 录像线程
    private RecordVideoThread mRecordVideoThread;

    // 服务
    private SearchDevicesService mSearchDevicesService;
    /**
     * Both references are set in the ServiceConnection callbacks and reset to null on disconnect,
     * so each use must check for null; they stay null until permissions are granted and binding
     * completes.
     */
    private SocketService mSocketService;
    private FtpClientService mFtpClientService;

    // thermal视频流解码渲染
    private FFmpeg ffmpeg;
    /**
     * Created on the first decoded frame and cleared in stopVideoStream; while it is non-null and
     * no loading animation is pending, the play-button listener keeps the button hidden.
     */
    private ThermalRenderThread mThermalRenderThread;

    /**
     * Binds every home view and listener. It runs from onInitView, again after
     * onConfigurationChanged, and again when the layout check swaps in the landscape layout, so no
     * field can be assumed null here. Recording look, CVBS tip and the custom scene dialog width
     * are reapplied at the end because the newly inflated views start in their default state.
     */
    private void initView() {

        home_layout = findViewById(R.id.home_layout);
        home_left_layout = findViewById(R.id.home_left_layout);
        home_right_layout = findViewById(R.id.home_right_layout);

        // Must follow the home_left_layout lookup, because a null there is what marks the portrait
        // layout and arms the landscape check.
        ensureHomeLandscapeLayoutAfterMeasure();
        applyHomeWindowInsets();

        home_gallery = findViewById(R.id.home_gallery);
        home_gallery.setOnClickListener(this);
        home_gallery_text = findViewById(R.id.home_gallery_text);

        home_fullscreen = findViewById(R.id.home_fullscreen);
        home_fullscreen.setOnClickListener(this);

        if (!isHomeLandscape() && Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL15)
            home_fullscreen.setVisibility(View.GONE);
        else
            home_fullscreen.setVisibility(View.GONE);

        home_capture = findViewById(R.id.home_capture);
        home_capture.setOnClickListener(this);
        home_capture_text = findViewById(R.id.home_capture_text);

        home_record = findViewById(R.id.home_record);
        home_record.setOnClickListener(this);
        home_record_icon = findViewById(R.id.home_record_icon);
        home_record_text = findViewById(R.id.home_record_text);

        home_calibrate = findViewById(R.id.home_calibrate);
        home_calibrate.setOnClickListener(this);
        home_calibrate_text = findViewById(R.id.home_calibrate_text);

        home_video_layout = findViewById(R.id.home_video_layout);
        // The activity is the listener here; its onGlobalLayout removes itself after sizing the
        // video area.
        home_video_layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        home_video_render = findViewById(R.id.home_video_render);

        home_video_play = findViewById(R.id.home_video_play);
        home_video_play.setOnClickListener(this);
        // Waits until the button has layout params and is visible, then sizes it once to a square
        // of screen width / 10 in landscape or / 8 in portrait, e.g. 2400 / 10 = 240 px or 1080 /
        // 8 = 135 px.
        home_video_play.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (home_video_play.getLayoutParams() == null || home_video_play.getVisibility() != View.VISIBLE)
                    return;

                home_video_play.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams params = home_video_play.getLayoutParams();
                params.width = params.height = isHomeLandscape() ? (int) (Helper.getScreenSize().getWidth() / 10.0f) : (int) (Helper.getScreenSize().getWidth() / 8.0f);
                home_video_play.setLayoutParams(params);

                Alog.e("width = " + params.width + ",params.height = " + params.height);

                // A non-null animation means a playback attempt was loading when the views were
                // rebuilt, so the loading icon is restored and a new animation starts 500 ms later
                // on the new view. The delayed lambda checks the field again because a successful
                // start may have cleared it in between.
                if (null != video_playload_animation) {// 在转动
                    home_video_play.setClickable(false);
                    home_video_play.setImageResource(R.mipmap.ic_public_loading);

                    video_playload_animation = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.anim_video_playload_anim);
                    home_video_play.setVisibility(View.VISIBLE);
                    home_video_play.postDelayed(() -> {
                        if (null != video_playload_animation)
                            home_video_play.startAnimation(video_playload_animation);
                    }, 500);
                } else {
                    // With no attempt pending, a live render thread means frames are already
                    // flowing, so the play button stays hidden.
                    if (null != mThermalRenderThread)
                        home_video_play.setVisibility(View.GONE);
                }
            }
        });

        home_record_time = findViewById(R.id.home_record_time);
        home_cvbstip_view = findViewById(R.id.home_cvbstip_view);
        home_distance_view = findViewById(R.id.home_distance_view);

        home_zoom = findViewById(R.id.home_zoom);
        home_zoom.setOnClickListener(this);
        home_zoom_text = findViewById(R.id.home_zoom_text);

        home_scene = findViewById(R.id.home_scene);
        home_scene.setOnClickListener(this);
        home_scene_text = findViewById(R.id.home_scene_text);

        home_palette = findViewById(R.id.home_palette);
        home_palette.setOnClickListener(this);
        home_palette_text = findViewById(R.id.home_palette_text);

        home_settings = findViewById(R.id.home_settings);
        home_settings.setOnClickListener(this);
        home_settings_text = findViewById(R.id.home_settings_text);

        // 根据录像是否激活显示
        if (null != mRecordVideoThread && mRecordVideoThread.isRecording()) {
            // Restores the recording icon and label on freshly inflated views when a recording
            // survived the rebuild.
            home_record_icon.setImageResource(R.drawable.selector_menu_recording_image);
            home_record_text.setText(getStringValue(R.string.home_record_text_focus));
            home_record_text.setTextColor(getResources().getColor(R.color.torrara_green));
        }

        // The tip follows the stored flag so it survives layout rebuilds.
        home_cvbstip_view.setVisibility(device_cvbs_states ? View.VISIBLE : View.GONE);
        // 自定义场景弹窗
        if (null != scene_custom_config_dialog) {
            // Reapplies the open custom scene dialog's max width for the new orientation: half the
            // screen width in landscape and the full width in portrait, e.g. 2400 / 2 = 1200 px.
            int scene_custom_maxwidth = isHomeLandscape() ? (int) (Helper.getScreenSize().getWidth() / 2.0f) : Helper.getScreenSize().getWidth();
            scene_custom_config_dialog.setMaxWidth(scene_custom_maxwidth);
        }
    }

    /**
     * 在布局根节点上应用系统/刘海安全区 Inset。
     */
    private void applyHomeWindowInsets() {
        if (home_layout == null)
            return;

        // The layout's own padding is captured once, before the listener is set, so every insets
        // pass adds to the same base instead of stacking on padding set by an earlier pass.
        final int basePaddingLeft = home_layout.getPaddingLeft();
        final int basePaddingTop = home_layout.getPaddingTop();
        final int basePaddingRight = home_layout.getPaddingRight();
        final int basePaddingBottom = home_layout.getPaddingBottom();

        home_layout.setOnApplyWindowInsetsListener((v, insets) -> {
            int insetLeft = insets.getSystemWindowInsetLeft();
            int insetTop = insets.getSystemWindowInsetTop();
            int insetRight = insets.getSystemWindowInsetRight();
            int insetBottom = insets.getSystemWindowInsetBottom();

            // From API 28 the display cutout's safe inset is considered too, and each side takes
            // the larger value; a 0 px system inset on the left with an 80 px cutout inset gives
            // 80 px of extra padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null) {
                insetLeft = Math.max(insetLeft, insets.getDisplayCutout().getSafeInsetLeft());
                insetTop = Math.max(insetTop, insets.getDisplayCutout().getSafeInsetTop());
                insetRight = Math.max(insetRight, insets.getDisplayCutout().getSafeInsetRight());
                insetBottom = Math.max(insetBottom, insets.getDisplayCutout().getSafeInsetBottom());
            }

            v.setPadding(
                    basePaddingLeft + insetLeft,
                    basePaddingTop + insetTop,
                    basePaddingRight + insetRight,
                    basePaddingBottom + insetBottom
            );
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });

        // Asks the framework to dispatch insets now so the listener runs for the current window.
        home_layout.requestApplyInsets();
    }

    /**
     * Decides orientation from the layout actually inflated rather than from the configuration.
     * Finding both sidebar containers means the landscape layout; otherwise a measured width
     * greater than height counts as landscape; only before measurement does it fall back to
     * Helper.orientationLandscape.
     */
    private boolean isHomeLandscape() {
        // 横屏布局下必然存在左右两个侧边栏容器
        if (home_left_layout != null && home_right_layout != null)
            return true;
        // 兜底：根据 home_layout 实际测量尺寸判断
        if (home_layout != null && home_layout.getMeasuredWidth() > 0 && home_layout.getMeasuredHeight() > 0)
            return home_layout.getMeasuredWidth() > home_layout.getMeasuredHeight();
        // 极端兜底：使用配置判断
        return Helper.orientationLandscape(this);
    }

    /**
     * 当前为竖屏布局但测量尺寸为横屏时，在 layout 完成后切换到横屏布局并重新绑定控件。
     */
    private void ensureHomeLandscapeLayoutAfterMeasure() {
        if (home_layout == null)
            return;
        // 已经有横屏容器引用，说明当前就是横屏布局
        if (home_left_layout != null)
            return;

        // One-shot listener: after the first layout pass it compares the measured width and
        // height, and if the portrait layout came out wider than tall it inflates
        // activity_home_land and reruns initView. The rerun finds home_left_layout set, so this
        // method returns early and cannot loop.
        home_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the layout swap below cannot fire it again.
                home_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                boolean landscape = home_layout.getMeasuredWidth() > home_layout.getMeasuredHeight();
                if (landscape && home_left_layout == null) {
                    // 切换到真正的横屏布局资源，并重新绑定控件
                    setContentView(R.layout.activity_home_land);
                    initView();
                }
            }
        });
    }

    /**
     * Loading animation of the play button; non-null means a playback attempt is in progress, and
     * onFFmpegPlayerCode clears it once the player reports success.
     */
    private Animation video_playload_animation;

    /**
     * Sizes the video area once after layout. In landscape the render view fills the available
     * height and its width is cut to 4:3; in portrait the whole video container becomes screen
     * width by width × 3 / 4. The render thread is then pointed at the render view, which also
     * reattaches it after a layout rebuild.
     */
    @Override
    public void onGlobalLayout() {
        // Removed at once so later layout passes, including the one caused by the size change
        // below, do not run it again.
        home_video_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (isHomeLandscape()) {// 横屏，视频高满，根据4：3缩放宽，居中显示

            // 先拿到视频渲染容器的可用尺寸（防止 layout 阶段为 0 导致计算为负数）
            int avail_width = home_video_layout.getMeasuredWidth();
            int avail_height = home_video_layout.getMeasuredHeight();
            // Falls back to the screen size when the container has not been measured yet, so the
            // loop below never starts from 0 or a negative width.
            if (avail_width <= 0 || avail_height <= 0) {
                Size size = Helper.getScreenSize();
                avail_width = size.getWidth();
                avail_height = size.getHeight();
            }

            // 视频4:3
            final float r = 4.0f / 3.0f;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) home_video_render.getLayoutParams();
            // New params are made only when the view has none, and they centre the view both ways.
            if (null == params) {
                params = new RelativeLayout.LayoutParams(0, 0);
                // 居中放置
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            params.height = avail_height;
            // Starting from the full available size, the loop below takes one pixel off the width
            // until width / (4/3) no longer exceeds the height. With 1920 × 1000 available, 1920 /
            // 1.333 = 1440 > 1000, and the loop stops at 1333, because 1333 / 1.333 ≈ 999.8 while
            // 1334 gives ≈ 1000.5. An area already narrower than 4:3 keeps its width.
            params.width = avail_width;

            // 按4:3缩减宽度直到高度不超出可用高度
            while (params.width / r > params.height)
                params.width -= 1;

            home_video_render.setLayoutParams(params);
        } else {// 竖屏，视频宽满，4：3自适应
            // Portrait sizing: a 1080 px wide screen gives 1080 / (4/3) = 810 px of video height.
            int width = Helper.getScreenSize().getWidth();
            int height = (int) (width / (4.0f / 3.0f));

            ViewGroup.LayoutParams params = home_video_layout.getLayoutParams();
            // When the container has no params yet, LinearLayout params are created and then
            // sized.
            if (null == params)
                params = new LinearLayout.LayoutParams(0, 0);

            params.width = width;
            params.height = height;
            home_video_layout.setLayoutParams(params);
        }

        // 设置视频渲染控件
        if (null != mThermalRenderThread)
            mThermalRenderThread.setRenderView(home_video_render);
    }


    @Override
    protected boolean onKeepScreen() {
        return true;
    }


    @Override
    protected boolean onFullScreen() {
        return true;
    }

    @Override
    protected int onLayout() {
        // Portrait layout resource; the landscape resource is swapped in by
        // ensureHomeLandscapeLayoutAfterMeasure when the measured root is wider than tall.
        return R.layout.activity_home;
    }

    @Override
    protected void onInitView() {
        initView();
    }

    @Override
    protected void onInitData() {
        // Registration comes before the services are bound, so the handlers are in place before
        // any connection callback starts a search; the player created next is reused for every
        // playback.
        EventBus.getDefault().register(this);

        ffmpeg = new FFmpeg();

        // 请求应用权限，尝试绑定服务
        requestPermissions();
    }

    /**
     * Recording stops whenever the activity leaves the foreground; the stop is posted through the
     * handler, so it runs after this method returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Alog.e("HomeActivity->>>>>>>>>>>>>>>>onStop");
        stopRecordVideo();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no event handler touches views during teardown, then unbinds only
        // when binding happened, and finally stops playback, recording and the wake lock before
        // the base class runs.
        EventBus.getDefault().unregister(this);
        // Services are bound only once the permissions are held; unbinding unbound ones throws.
        if (services_bound) {
            unbindService(search_connect);
            unbindService(socket_connect);
            unbindService(ftpclient_connect);
        }

        // 停止播放
        stopVideoStream();
        stopRecordVideo();
        releaseWakeLock();

        super.onDestroy();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Timer tick: removing pending copies first keeps a single chain alive, the label shows
        // the time elapsed since mRecordVideoStartTime, and the next tick is queued 500 ms later,
        // so the text refreshes twice a second until stopRecordVideo removes the message.
        switch (msg.what) {
            case WHAT_RECORD_TIME_MESSAGE:
                mHandler.removeMessages(WHAT_RECORD_TIME_MESSAGE);
                // 录像计时
                if (home_record_time.getVisibility() != View.VISIBLE)
                    home_record_time.setVisibility(View.VISIBLE);
                home_record_time.setText(Helper.getDurationText(System.currentTimeMillis() - mRecordVideoStartTime));
                mHandler.sendEmptyMessageDelayed(WHAT_RECORD_TIME_MESSAGE, 500);
                break;
            default:
                break;
        }
    }

    // 画廊、抓拍、录像、校正、播放、变倍、场景、调色板、设置
    @Override
    public void onClick(View v) {
        // Dispatches the home buttons by view id. The device actions check the connection and the
        // CVBS flag themselves and show a failure tip instead of sending a command.
        switch (v.getId()) {
            case R.id.home_gallery:
                // While recording, the gallery is not opened directly; a dialog asks first.
                if (null != mRecordVideoThread && mRecordVideoThread.isRecording())
                    showVideoRecordingTip();
                else
                    startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.home_capture:
                capture();
                break;
            case R.id.home_record:
                // 防止快速点击
                home_record.setClickable(false);
                // The record button ignores taps for 1000 ms after each tap, so a double tap
                // cannot start and at once stop; a null recorder means this tap starts recording,
                // otherwise it stops it.
                mHandler.postDelayed(() -> home_record.setClickable(true), 1000);

                if (null == mRecordVideoThread)
                    startRecordVideo();
                else
                    stopRecordVideo();
                break;
            case R.id.home_calibrate:
                if (null != mSocketService && mSocketService.isConnect()) {

                    // Calibration is refused while CVBS output is active, like capture, recording
                    // and the zoom, scene and palette popups.
                    if (device_cvbs_states) {
                        tipFailed(R.string.home_cvbs_timpmessage_2);
                        return;
                    }

                    mSocketService.setDeviceCalibrate();
                } else {
                    tipFailed(R.string.operation_failed_tipmessage);
                }
                break;
            case R.id.home_video_play:
                // Manual start; the button accepts taps only while it shows the play icon, as
                // loading makes it unclickable.
                playVideoStream();
                Alog.e("手动播放Video");
                break;
            case R.id.home_zoom:
                showPopupZoomWindowView();
                break;
            case R.id.home_scene:
                showPopupSceneWindowView();
                break;
            case R.id.home_palette:
                showPopupPaletteWindowView();
                break;
            case R.id.home_settings:
                showPopupSettingsWindowView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Detaches the render view before setContentView replaces the views; the new video
        // container's layout listener attaches the new render view. updateSettingsLanguageView
        // then closes every popup so each one is rebuilt for the new orientation.
        if (mThermalRenderThread != null)
            mThermalRenderThread.setRenderView(null);

        super.onConfigurationChanged(newConfig);

        // 刷新当前界面
        setContentView(onLayout());
        initView();

        // 刷新弹窗视图
        updateSettingsLanguageView();
    }


    // ffmpeg播放器状态回调
    @Override
    public void onFFmpegPlayerCode(int code) {
        // FPLAYER_SUCCESS marks the start of playback: the replay budget is refilled and the
        // loading button is hidden. Any other code counts as the end of playback, and unless CVBS
        // output is active a replay attempt is queued.
        if (code == FFmpeg.FPLAYER_SUCCESS) {// 开始播放
            Alog.e("开始流播放");
            video_is_play = true;
            video_replay_count = Config.VIDEO_REPLAY_COUNT;

            // View.post runs these UI changes on the main thread, whatever thread delivered the
            // callback; clearing the animation field also stops the play-button layout listener
            // from restarting it.
            home_video_play.post(() -> {
                home_video_play.clearAnimation();
                home_video_play.setVisibility(View.GONE);

                video_playload_animation = null;
            });
        } else {// 播放结束
            Alog.e("播放结束回调");
            video_is_play = false;
            // mVideoRePlayRunnable spends one retry per run, so repeated failures stop after
            // Config.VIDEO_REPLAY_COUNT attempts.
            if (!device_cvbs_states)
                mHandler.post(mVideoRePlayRunnable);
        }
    }

    // ffmpeg播放器解码回调
    @Override
    public void onFFmpegPlayerFrame(byte[] data, int width, int height) {
        // The first frame of a stream creates and starts the render thread; later frames are only
        // pushed. Every frame re-arms a watchdog, so if no frame arrives within
        // Config.PLAY_FRAME_TIMEOUT the player is released.
        if (null == mThermalRenderThread) {
            // 开始解码渲染
            mThermalRenderThread = ThermalRenderThread.load(home_video_render);
            // 启动渲染
            mThermalRenderThread.render();
        }
        mThermalRenderThread.pushFrame(data, width, height);

        // Removing before posting keeps exactly one pending watchdog.
        mHandler.removeCallbacks(mFrameTimeroutRunnable);
        mHandler.postDelayed(mFrameTimeroutRunnable, Config.PLAY_FRAME_TIMEOUT);
    }

    // 录像获取视频帧回调
    @Override
    public Bitmap onRecordFrame() {
        // RecordVideoThread pulls its frames through this method, so a recording captures whatever
        // the render view currently shows.
        return home_video_render.getBitmap();
    }
    ////////////////////////////////////////////////////////基础功能菜单//////////////////////////////////////////////////////////////


    private long mRecordVideoStartTime = 0;

    /**
     * Starts a recording only if the socket is connected, CVBS output is off and frames are being
     * rendered; each failed check shows its own tip and leaves mRecordVideoThread null.
     */
    private void startRecordVideo() {
        // 检查设备是否在连接状态
        if (null == mSocketService || !mSocketService.isConnect()) {
            tipFailed(R.string.operation_failed_tipmessage);
            return;
        }
        if (device_cvbs_states) {
            tipFailed(R.string.home_cvbs_timpmessage_2);
            return;
        }
        if (null == mThermalRenderThread || !home_video_render.isAvailable()) {
            tipFailed(R.string.home_capture_failed_1);
            return;
        }

        // 开始录像
        if (null == mRecordVideoThread) {
            mRecordVideoThread = RecordVideoThread.load();
            // load() may return null. record(this) registers this activity as the frame source
            // through onRecordFrame. The start time and the timer begin only when record() reports
            // success. A recorder that fails to start is dropped, so the next tap starts again.
            if (null != mRecordVideoThread && mRecordVideoThread.record(this)) {
                mRecordVideoStartTime = System.currentTimeMillis();
                home_record_icon.setImageResource(R.drawable.selector_menu_recording_image);
                home_record_text.setText(getStringValue(R.string.home_record_text_focus));
                home_record_text.setTextColor(getResources().getColor(R.color.torrara_green));
                // 开启计时消息
                mHandler.sendEmptyMessage(WHAT_RECORD_TIME_MESSAGE);
            } else {
                mRecordVideoThread = null;
            }
        }

    }

    /**
     * The stop is posted to the handler, and the recording check runs when the post executes, so
     * repeated calls such as those from the disconnect and replay paths stop the recorder and show
     * the success tip at most once. Clearing mRecordVideoThread lets the next record tap start
     * again, and removing the timer message ends the tick chain.
     */
    private void stopRecordVideo() {

        mHandler.post(() -> {
            if (null != mRecordVideoThread && mRecordVideoThread.isRecording()) {
                // 结束录像
                mRecordVideoThread.stopRecord();
                mRecordVideoThread = null;

                // 停止计时
                mHandler.removeMessages(WHAT_RECORD_TIME_MESSAGE);
                home_record_icon.setImageResource(R.mipmap.ic_record_normal);
                home_record_text.setText(getStringValue(R.string.home_record_text));
                home_record_text.setTextColor(Color.parseColor("#FFFFFF"));
                home_record_time.setVisibility(View.GONE);

                tipSuccess(R.string.home_record_success);
            }
        });

    }

    /**
     * Takes a snapshot after the same checks as recording, scales it to Config.MEDIA_RESOLUTION
     * and inserts it into the gallery; a null or recycled bitmap and a failed insert both show
     * home_capture_failed_2.
     */
    private void capture() {

        // 检查设备是否在连接状态
        if (null == mSocketService || !mSocketService.isConnect()) {
            tipFailed(R.string.operation_failed_tipmessage);
            return;
        }
        if (device_cvbs_states) {
            tipFailed(R.string.home_cvbs_timpmessage_2);
            return;
        }

        if (null == mThermalRenderThread || !home_video_render.isAvailable()) {
            tipFailed(R.string.home_capture_failed_1);
            return;
        }

        // 开始抓拍
        Bitmap video_bitmap = home_video_render.getBitmap();
        if (null == video_bitmap || video_bitmap.isRecycled()) {
            tipFailed(R.string.home_capture_failed_2);
            return;
        }
        if (GalleryHelper.insertBitmapToGallery(BitmapHelper.scale(video_bitmap, Config.MEDIA_RESOLUTION.getWidth(), Config.MEDIA_RESOLUTION.getHeight())))
            tipSuccess(R.string.home_capture_success);
        else
            tipFailed(R.string.home_capture_failed_2);
    }

    private void showPermissionDenied() {
        // 权限被永久拒绝后不再弹出授权对话框，需要跳到应用权限设置页面
        show_message_dialog(R.string.permission_denied_title, R.string.permission_denied_message, R.string.permission_denied_ok, new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI for this app makes the settings screen open on this app's
                // details.
                intent.setData(Uri.parse("package:" + Z01Application.getAppContext().getPackageName()));
                startActivityForResult(intent, Config.PERMISSIONS_CODE);
                return false;
            }
        }, R.string.permission_denied_cancel, new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                finish();
                return false;
            }
        }, false);
    }

    // 请求应用权限
    private void requestPermissions() {

        // Binds all three services only when every permission in Config.permissions is held and
        // records that in services_bound for onDestroy. Otherwise it calls the Activity overload
        // that takes the array and a request code, whose answer comes back through
        // onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, Config.permissions)) {
            // 绑定Ftp传输服务
            bindService(new Intent(this, FtpClientService.class), ftpclient_connect, Context.BIND_AUTO_CREATE);
            // 绑定Socket服务
            bindService(new Intent(this, SocketService.class), socket_connect, Context.BIND_AUTO_CREATE);
            // 绑定搜索设备服务
            bindService(new Intent(this, SearchDevicesService.class), search_connect, Context.BIND_AUTO_CREATE);
            services_bound = true;

        } else {
            requestPermissions(Config.permissions, Config.PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions会自动匹配RequestCode
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the app settings page checks the permissions again and binds the
        // services if they are now held.
        super.onActivityResult(requestCode, resultCode, data);
        // 权限设置页面回调结果
        if (requestCode == Config.PERMISSIONS_CODE)
            requestPermissions();
    }

    /**
     * EasyPermissions can report granted permissions while others were denied, so the full set is
     * checked again before binding.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 权限全部申请成功
        if (EasyPermissions.hasPermissions(this, Config.permissions))
            requestPermissions();
    }

    /**
     * A permanently denied permission leads to the settings dialog; any other denial asks again
     * straight away.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 永久拒绝时弹框手动处理，否则再次申请
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
            showPermissionDenied();
        else
            requestPermissions();
    }

    // 检索设备服务
    private final ServiceConnection search_connect = new ServiceConnection() {
        // Once bound, a search starts immediately, so the app looks for a device as soon as the
        // service is ready.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSearchDevicesService = ((SearchDevicesService.SearchDevicesBinder) service).getSearchDeviceService();
            Alog.e("搜索设备服务绑定成功");
            // 请求一次检索信息
            startSearchDevices();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSearchDevicesService = null;
        }
    };

    // Socket连接设备服务
    private final ServiceConnection socket_connect = new ServiceConnection() {
        // Only stores the service; its results arrive through the EventBus handlers below.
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

    // Ftp服务
    private final ServiceConnection ftpclient_connect = new ServiceConnection() {
        // Stored for the disconnect path, which releases its FTP session.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFtpClientService = ((FtpClientService.FtpClientServiceBinder) service).getFtpClientService();
            Alog.e("设备Ftp服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFtpClientService = null;
        }
    };

    /**
     * Queued with Config.INFOTYPE_TIMEOUT on connection success and cancelled by onInfoTypeEvent;
     * if it runs, no model reply came in time, so the wait dialog closes, the verification failure
     * dialog shows and the socket is released.
     */
    private final Runnable mInfoTypeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            WaitDialog.dismiss();
            // 提示设备验证失败
            showDeviceVerificationfailed();
            // 断开连接
            if (null != mSocketService)
                mSocketService.releaseConnect();
        }
    };

    // 视频流接收解码超时监听
    private final Runnable mFrameTimeroutRunnable = new Runnable() {
        // Runs only when no frame arrived within Config.PLAY_FRAME_TIMEOUT of the last one; it
        // releases the player and nothing else.
        @Override
        public void run() {
            // 视频流接收解码超时，释放播放器
            ffmpeg.release();
        }
    };

    // 视频流播放异常，尝试重新播放，最多五次
    private final Runnable mVideoRePlayRunnable = new Runnable() {
        // Each run spends one retry: with a budget of 3 it replays three times, and on the fourth
        // run, at 0, it stops recording and the stream, leaving the play button for a manual
        // start.
        @Override
        public void run() {
            // 剩余次数为0，结束重播，关闭录像
            if (video_replay_count <= 0) {
                stopRecordVideo();// 无论视屏是否在播放，录视频都要关闭
                stopVideoStream();
            } else {
                video_replay_count--;

                playVideoStream();
                Alog.e("重连播放Video：" + video_replay_count);
            }
        }
    };

    // 开始视频播放
    private final Runnable mVideoPlayRunnable = new Runnable() {
        // Runs 2000 ms after playVideoStream; the connection is checked again because it may have
        // dropped during the delay, and video_is_play is reset so a later CVBS event can start
        // playback again. The rtsp address comes from the connected device.
        @Override
        public void run() {
            // 校验socket是否连接上
            if (null == mSocketService || !mSocketService.isConnect()) {
                video_is_play = false;
                return;
            }

            // 校验完毕，开始播放，rtsp播放地址
            ffmpeg.play(mSocketService.getConnectionDevice().rtsp, HomeActivity.this);
        }
    };

    /**
     * Remaining automatic replays; refilled on a successful start and again after the model is
     * verified.
     */
    private int video_replay_count = Config.VIDEO_REPLAY_COUNT;


    /**
     * Tears playback down in order: pending starts and replays are cancelled first so none can
     * restart the player, then the player is released with its frame watchdog cancelled, then the
     * render thread is stopped and dropped so the next stream creates a new one. The play button
     * comes back as a clickable play icon.
     */
    private void stopVideoStream() {

        mHandler.removeCallbacks(mVideoPlayRunnable);
        video_is_play = false;

        mHandler.removeCallbacks(mVideoRePlayRunnable);

        if (null != ffmpeg) {
            ffmpeg.release();
            mHandler.removeCallbacks(mFrameTimeroutRunnable);
        }

        if (null != mThermalRenderThread) {
            mThermalRenderThread.stopRender();
            mThermalRenderThread = null;
        }

        // 显示播放按钮，待手动操作播放，采用post更新UI
        home_video_play.post(() -> {
            home_video_play.clearAnimation();
            home_video_play.setVisibility(View.VISIBLE);
            home_video_play.setImageResource(R.mipmap.ic_public_videoplay);

            home_video_play.setClickable(true);
        });
    }

    /**
     * Requires a connected socket and a connected device with a non-empty host, and otherwise
     * shows the disconnect dialog. On success it marks playback as in progress, shows the spinning
     * loading icon and schedules the real start 2000 ms later, replacing any start already
     * pending.
     */
    private void playVideoStream() {
        // 校验socket是否连接上，只可以播放已有IP地址的设备
        if (null == mSocketService || !mSocketService.isConnect() || null == mSocketService.getConnectionDevice() || TextUtils.isEmpty(mSocketService.getConnectionDevice().host)) {
            showPlayDisconnect();
            video_is_play = false;
            return;
        }
        video_is_play = true;
        // 播放动画
        if (null == video_playload_animation) {
            // The animation is reused across attempts and loaded only when none is pending.
            video_playload_animation = AnimationUtils.loadAnimation(this, R.anim.anim_video_playload_anim);
        }

        // The button is unclickable while loading, so taps cannot queue more starts.
        home_video_play.setClickable(false);
        home_video_play.setImageResource(R.mipmap.ic_public_loading);
        home_video_play.setVisibility(View.VISIBLE);
        home_video_play.startAnimation(video_playload_animation);

        mHandler.removeCallbacks(mVideoPlayRunnable);
        mHandler.postDelayed(mVideoPlayRunnable, 2000);
    }

    // 搜索设备指令
    private void startSearchDevices() {
        // 判断是否连接WLAN网络
        if (Helper.isConnectWLAN()) {
            // 发起一次搜索设备
            if (null != mSearchDevicesService && !mSearchDevicesService.isSearching())
                mSearchDevicesService.searchDevices();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceScreenEvent(DeviceScreenEvent event) {
        // Stores the device's on-screen display state and refreshes the settings popup if it has
        // been built.
        if (event.code == DeviceScreenEvent.DEVICE_SCREEN_CODE_GET_SUCCESS) {
            device_screen = event.device_screen;
            Alog.e("设备UI显示状态：" + device_screen);
            updatePopupSettingsWindowView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceSingleEvent(DistanceSingleEvent event) {
        // Ends a single-measurement request whatever the result: the wait dialog closes, the flag
        // clears and the pending timeout is cancelled before the outcome is shown.
        WaitDialog.dismiss();
        distance_single_flag = false;
        mHandler.removeCallbacks(distance_single_timeout);

        if (event.code == DistanceSingleEvent.DISTANCE_SINGLE_CODE_GET_FAILED)
            tipFailed(R.string.distance_single_failed_message);
        else if (event.code == DistanceSingleEvent.DISTANCE_SINGLE_CODE_GET_SUCCESS)
            tipSuccess(Helper.getDeviceDistance(event.distance));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceStateEvent(DistanceStateEvent event) {
        Alog.e("获取设备测距模式：" + event.distance_state);
        if (event.code == DistanceStateEvent.DISTANCE_STATE_CODE_GET_SUCCESS) {
            distance_state = event.distance_state;

            // Continuous mode reported by the device starts polling; distance_continuous removes
            // its own pending copy first, so posting it while polling already runs still leaves
            // one chain.
            if (distance_state == Config.DistanceState.DISTANCE_CONTINUOUS)
                mHandler.post(distance_continuous);

            updatePopupSettingsWindowView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistanceEvent(DistanceEvent event) {

        // The first reading after continuous mode is switched on closes the wait dialog and
        // cancels its timeout, and the flag limits that to once. Every successful reading shows
        // the value and restarts a 1500 ms hide timer, so the label disappears 1.5 s after the
        // readings stop.
        if (distance_continuous_flag) {// 第一次触发吐司提示框，后面不再执行
            distance_continuous_flag = false;
            WaitDialog.dismiss();
            mHandler.removeCallbacks(distance_continuous_timeout);

            if (event.code == DistanceEvent.DISTANCE_CODE_GET_SUCCESS)
                tipSuccess(R.string.distance_continuous_success_message);
        }

        if (event.code == DistanceEvent.DISTANCE_CODE_GET_SUCCESS) {
            home_distance_view.setVisibility(View.VISIBLE);
            home_distance_view.setText(Helper.getDeviceDistance(event.distance));
            // 开启消失计时
            mHandler.removeCallbacks(hide_distance_view_runnable);
            mHandler.postDelayed(hide_distance_view_runnable, 1500);

            // 实时测距连续距离值为0触发模式校验指令
            if (event.distance == 0 && !distance_continuous_check_flag) {
                // A reading of 0 schedules one mode query 1500 ms later, and the flag stops
                // further zeros from stacking more; a non-zero reading before then cancels it. The
                // query's reply comes back through onDistanceStateEvent.
                distance_continuous_check_flag = true;
                mHandler.postDelayed(distance_continuous_check, 1500);
            } else if (event.distance != 0) {// 只要不等于0，都证明处于连续模式，结束执行
                mHandler.removeCallbacks(distance_continuous_check);
                distance_continuous_check_flag = false;
            }
        }
    }

    /**
     * One shared runnable, so removeCallbacks can restart its timer on each reading.
     */
    private final Runnable hide_distance_view_runnable = () -> home_distance_view.setVisibility(View.GONE);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCvbsEvent(CvbsEvent event) {
        // The flag is stored for every device type, so it blocks capture, recording, calibration
        // and the zoom, scene and palette popups. Only TYPE_Z01 acts on the state itself: output
        // on stops recording and the stream and shows the tip, output off hides the tip and starts
        // playback; other types only start playback when none is running.
        device_cvbs_states = event.cvbs_state;

        if (Z01Application.getDeviceType() != Config.DeviceType.TYPE_Z01) {// 非Z01机型
            if (!video_is_play)// 只在视屏未在播放的时候才去播放
                playVideoStream();
        } else {// Z01机型
            if (event.cvbs_state) {// CVBS输出时关闭视屏播放，结束录像
                stopRecordVideo();
                stopVideoStream();

                home_cvbstip_view.setVisibility(View.VISIBLE);
            } else {// CVBS断开
                home_cvbstip_view.setVisibility(View.GONE);

                if (!video_is_play)
                    playVideoStream();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalibrateEvent(CalibrateEvent event) {
        // Any code other than CALIBRATE_CODE_SUCCESS is shown as a calibration failure.
        if (event.code == CalibrateEvent.CALIBRATE_CODE_SUCCESS)
            tipSuccess(R.string.home_calibrate_tipmessage_success);
        else
            tipFailed(R.string.home_calibrate_tipmessage_failed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaletteEvent(PaletteEvent event) {
        // The device's reported palette replaces the local choice, which the click handler sets
        // before the device confirms, and the open popup's checkmarks follow.
        if (event.code == PaletteEvent.PALETTE_CODE_GET_SUCCESS) {
            mPalette = event.palette;
            updatePopupPaletteWindowView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneEvent(SceneEvent event) {
        // The device's reported scene replaces the local choice and refreshes the popup's
        // checkmarks.
        if (event.code == SceneEvent.SCENE_CODE_GET_SUCCESS) {
            mScene = event.scene;
            updatePopupSceneWindowView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onZoomEvent(ZoomEvent event) {
        // The device's reported zoom replaces the local choice and refreshes the popup's
        // checkmarks.
        if (event.code == ZoomEvent.ZOOM_CODE_GET_SUCCESS) {
            mZoom = event.zoom;
            updatePopupZoomWindowView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent(SearchEvent event) {
        // SEARCH_START shows a wait dialog. SEARCH_STOP closes it, refreshes the device list if
        // its popup was built, and then either shows the empty-result dialog or, when no
        // connection exists yet, connects to the first device found.
        if (event.search_code == SearchEvent.SEARCH_START) {
            // 开始扫描设备
            waitMessage(getStringValue(R.string.search_wait_message));
        } else if (event.search_code == SearchEvent.SEARCH_STOP) {
            // 扫描设备结束
            WaitDialog.dismiss();

            if (null != mDevicesAdapter) {
                mDevicesAdapter.setDevices(mSearchDevicesService.getSearchDevices());
                if (null != mSocketService)
                    mDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());
            }

            // An empty list leads to the dialog that can search again; a connected socket only
            // gets a tip.
            if (mSearchDevicesService.getSearchDevices().isEmpty())
                showSearchDeviceEmpty();
            else {
                // 未连接时尝试连接扫描到的第一个设备
                if (null != mSocketService && !mSocketService.isConnect())
                    mSocketService.connectDevice(mSearchDevicesService.getSearchDevices().get(0));
                else
                    tipSuccess(R.string.search_device_connected);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionEvent(ConnectionEvent event) {

        // CONN_CODE_START shows a wait dialog. CONN_CODE_SUCCESS closes the popups, keeps the
        // screen on and sends the model query at 500 ms, the custom scene query at 1000 ms and the
        // time sync at 2000 ms, with the verification timeout queued alongside. CONN_CODE_DISCONN
        // releases the socket and the FTP session and resets stream, recording, CVBS and distance
        // state.
        if (event.connect_code == ConnectionEvent.CONN_CODE_START) {// 建立连接
            Alog.e("开始链接设备：" + mSocketService.getConnectionDevice());
            // 显示等待连接框
            waitMessage(getStringValue(R.string.connect_wait_message));
        } else if (event.connect_code == ConnectionEvent.CONN_CODE_FAILED) {// 链接失败
            Alog.e("设备链接失败：" + mSocketService.getConnectionDevice());
            // 更新列表UI状态
            if (null != mDevicesAdapter)
                mDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());

            WaitDialog.dismiss();
            // 弹出失败提示框
            showConnectionFailed();
            // Clearing the config keeps a failed device from showing the previous device's custom
            // scene options.
            scene_custom = null;
        } else if (event.connect_code == ConnectionEvent.CONN_CODE_SUCCESS) {// 链接成功
            // 关闭弹窗
            closePopupWindowViews();
            // 开启屏幕常亮
            acquireWakeLock();

            // 拿到服务对象后开始查询型号信息
            mHandler.postDelayed(() -> mSocketService.getDeviceInfotype(), 500);
            // 查询自定义场景设置
            mHandler.postDelayed(() -> mSocketService.getDeviceSceneCustom(), 1000);
            // 同步时间指令
            mHandler.postDelayed(() -> mSocketService.syncDeviceTime(), 2000);
            // 型号验证超时
            mHandler.postDelayed(mInfoTypeTimeoutRunnable, Config.INFOTYPE_TIMEOUT);

            // 更新列表UI状态
            if (null != mDevicesAdapter)
                mDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());
        } else if (event.connect_code == ConnectionEvent.CONN_CODE_DISCONN) {// 连接错误
            // 销毁当前连接，释放服务对象
            mSocketService.releaseConnect();
            // 断开Ftp服务
            mFtpClientService.releaseFtpService();
            // 更新列表UI状态
            if (null != mDevicesAdapter)
                mDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());
            // 关闭连接等待框
            WaitDialog.dismiss();
            // 终止录像
            stopRecordVideo();
            stopVideoStream();
            // 释放屏幕常亮
            releaseWakeLock();
            // 清空cvbs状态
            device_cvbs_states = false;
            // CVBS state is cleared so the next device starts without the block on capture and
            // commands.
            home_cvbstip_view.setVisibility(View.GONE);

            // 显示异常连接对话框
            showDeviceDisconnected();

            // 去除测距显示设置项
            mHandler.post(() -> {
                // Only when the settings popup has been built are its distance rows hidden and the
                // distance state and flags reset before it is refreshed.
                if (null != mPopupSettingsWindowView) {
                    popup_settings_distance.setVisibility(View.GONE);
                    popup_settings_distance_unit.setVisibility(View.GONE);
                    popup_settings_distance_single_mode_layout.setVisibility(View.GONE);
                    popup_settings_distance_continuous_mode_layout.setVisibility(View.GONE);

                    distance_state = Config.DistanceState.DISTANCE_CLOSE;
                    distance_single_flag = false;
                    distance_continuous_flag = false;

                    updatePopupSettingsWindowView();
                }
            });
            // 设备自定义场景配置信息释放
            scene_custom = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneCustomEvent(SceneCustomEvent event) {
        // A failed read clears scene_custom and a successful non-null one is stored as a new
        // SceneCustom; both paths then refresh the open config dialog and the settings popup,
        // because scene_custom decides the version type that shows the single-distance and screen
        // rows.
        if (event.code == SceneCustomEvent.SCENE_CUSTOM_CODE_GET_FAILED) {// 重置数据

            scene_custom = null;

        } else if (event.code == SceneCustomEvent.SCENE_CUSTOM_CODE_GET_SUCCESS) {// 数据更新

            if (null != event.scene_custom) {
                scene_custom = new SceneCustom(event.scene_custom);
                Alog.e("收到设备端场景配置信息：" + scene_custom);
            } else
                Alog.e("设备响应场景配置信息为空");
        }

        // 更新自定义场景设定Dialog界面
        updateSceneCustomConfigDialog();
        // 更新自定义场景选项
        updatePopupSettingsWindowView();
    }

    /**
     * Classifies the connected device by whether a custom scene config was received: not connected
     * gives UNCONFIRMED, connected without a config VERSION_37, connected with one VERSION_38. The
     * settings popup uses it for its height and for showing the single-distance and screen rows.
     */
    private Config.DeviceVersionType getConnectDeviceVersionType() {
        if (null == mSocketService || !mSocketService.isConnect())
            return Config.DeviceVersionType.UNCONFIRMED;
        else if (scene_custom == null)// 场景设置不存在
            return Config.DeviceVersionType.VERSION_37;
        else
            return Config.DeviceVersionType.VERSION_38;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfoTypeEvent(InfoTypeEvent event) {
        // Closes the verification step started on connection success. A supported model refills
        // the replay budget and queries screen state at 500 ms and distance mode at 600 ms; an
        // unsupported model or a failed read releases the socket and shows its own dialog.
        WaitDialog.dismiss();
        // 取消超时监听
        mHandler.removeCallbacks(mInfoTypeTimeoutRunnable);

        Alog.e("设备型号：" + event.device_type);

        if (event.code == InfoTypeEvent.INFO_CODE_GET_SUCCESS) {
            boolean verification_state = Helper.supportVerification(event.device_type);
            if (verification_state) {
                tipSuccess(R.string.connect_success_tipmessage);

                // 连接成功后重置播放次数
                video_replay_count = Config.VIDEO_REPLAY_COUNT;

                // 查询设备UI设置状态
                mHandler.postDelayed(() -> mSocketService.getDeviceScreen(), 500);
                // 验证通过后开始查询设备测距模式
                mHandler.postDelayed(() -> mSocketService.getDeviceDistanceState(), 600);

            } else {
                // 销毁当前连接，释放服务对象
                mSocketService.releaseConnect();

                // 显示型号不支持提示框
                showDeviceUnsupported();

                Alog.e("设备型号验证错误");
            }
        } else {
            // 销毁当前连接，释放服务对象
            mSocketService.releaseConnect();
            // 显示验证通信错误提示框
            showDeviceVerificationfailed();

            Alog.e("设备型号验证通讯错误");
        }

        // 销毁菜单弹窗开启下次刷新,不论成功失败
        if (null != mPopupSettingsWindowView) {
            // The settings popup is discarded either way, because its height is fixed when it is
            // built and depends on the device type and version type.
            mPopupSettingsWindowView.dismiss();
            mPopupSettingsWindowView = null;
        }
    }


    protected void showDeviceDisconnected() {
        // 显示设备断开连接提示
        show_message_dialog(R.string.disconnect_title, R.string.disconnect_message, R.string.disconnect_ok, null, -1, null, true);
    }

    /**
     * Queries the device's distance mode after a 0 reading and clears the flag so a later 0 can
     * schedule another check.
     */
    private final Runnable distance_continuous_check = new Runnable() {
        @Override
        public void run() {
            Alog.e("0m触发#请求确认设备测距模式");
            mSocketService.getDeviceDistanceState();

            distance_continuous_check_flag = false;
        }
    };

    private void showVideoRecordingTip() {

        // Confirming opens the gallery anyway; this dialog does not stop the recording.
        show_message_dialog(R.string.recording_tip_title, R.string.recording_tip_message, R.string.recording_tip_ok, new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                startActivity(new Intent(HomeActivity.this, GalleryActivity.class));
                return false;
            }
        }, R.string.recording_tip_cancel, null, true);
    }

    private void showPlayDisconnect() {

        // Skipped while any MessageDialog is on screen, so a failed start does not stack a second
        // dialog on a disconnect or failure dialog.
        List<BaseDialog> dialog_list = MessageDialog.getRunningDialogList();
        if (null != dialog_list && dialog_list.size() > 0)
            return;

        show_message_dialog(R.string.videoplay_disconnect_title, R.string.videoplay_disconnect_message, R.string.videoplay_disconnect_ok, null, -1, null, true);
    }

    // 显示应用版本
    private void showAppVersion() {

        final String app_version = getStringValue(R.string.app_name) + " [ 10.02.07.51 ] ";
        show_message_dialog(getStringValue(R.string.popup_appversion_title), app_version, getStringValue(R.string.popup_appversion_ok), null, null, null, true);
    }

    // 显示设备型号验证不通过
    private void showDeviceVerificationfailed() {

        show_message_dialog(R.string.infotype_failed_title, R.string.infotype_failed_message, R.string.infotype_failed_ok, null, R.string.infotype_failed_cancel, null, false);
    }

    // 显示设备型号不支持当前版本
    private void showDeviceUnsupported() {

        show_message_dialog(R.string.infotype_unsupported_title, R.string.infotype_unsupported_message, R.string.infotype_unsupported_ok, null, R.string.infotype_unsupported_cancel, null, false);
    }

    // 显示链接失败
    private void showConnectionFailed() {

        show_message_dialog(R.string.connect_failed_title, R.string.connect_failed_message, R.string.connect_failed_ok, null, R.string.search_empty_cancel, null, false);
    }

    // 显示设备搜索空返回
    private void showSearchDeviceEmpty() {

        // Retry starts a new search directly, without the WLAN check that startSearchDevices
        // applies.
        show_message_dialog(R.string.search_empty_title, R.string.search_empty_message, R.string.search_empty_ok, new OnDialogButtonClickListener<MessageDialog>() {
            @Override
            public boolean onClick(MessageDialog baseDialog, View v) {
                if (null != mSearchDevicesService)
                    mSearchDevicesService.searchDevices();
                return false;
            }
        }, R.string.search_empty_cancel, null, false);
    }


    // 虚拟键盘
    private CommonPopupWindow mPopupVirtualWindowView;

    // 倍数
    private CommonPopupWindow mPopupZoomWindowView;
    /**
     * Popup sizes are kept so the landscape placement can offset each popup by its own width and
     * height.
     */
    private Size mPopupZoomWindowViewSize;
    private LinearLayout popup_zoom_layout;
    private View popup_zoom_1x;
    private ImageView popup_zoom_1x_select;
    private View popup_zoom_2x;
    private ImageView popup_zoom_2x_select;
    private View popup_zoom_4x;
    private ImageView popup_zoom_4x_select;
    private View popup_zoom_8x;
    private ImageView popup_zoom_8x_select;

    // 场景
    private CommonPopupWindow mPopupSceneWindowView;
    /**
     * Scene popup size, used for its landscape placement the same way.
     */
    private Size mmPopupSceneWindowViewSize;
    private LinearLayout popup_scene_layout;
    private View popup_scene_standard;
    private ImageView popup_scene_standard_select;
    private View popup_scene_city;
    private ImageView popup_scene_city_select;
    private View popup_scene_forest;
    private ImageView popup_scene_forest_select;
    private View popup_scene_custom;
    private ImageView popup_scene_custom_select;

    // 调色板
    private CommonPopupWindow mPopupPaletteWindowView;
    private Size mPopupPaletteWindowViewSize;
    private LinearLayout popup_palette_layout;
    private View popup_palette_whitehot;
    private ImageView popup_palette_whitehot_select;
    private View popup_palette_blackhot;
    private ImageView popup_palette_blackhot_select;
    private View popup_palette_firehot;
    private ImageView popup_palette_firehot_select;
    private View popup_palette_rainbow;
    private ImageView popup_palette_rainbow_select;
    private View popup_palette_ironred;
    private ImageView popup_palette_ironred_select;
    private View popup_palette_coolcolor;
    private ImageView popup_palette_coolcolor_select;
    private View popup_palette_infrared;
    private ImageView popup_palette_infrared_select;

    // 设置项
    private CommonPopupWindow mPopupSettingsWindowView;
    private Size mPopupSettingsWindowViewSize;
    private LinearLayout popup_settings_layout;
    // 搜索设备
    private View popup_settings_search;
    // 设备UI显示
    private View popup_settings_device_screen_layout;
    private ImageView popup_settings_device_screen_select;
    // 设备管理
    private View popup_settings_devices;
    private View popup_settings_distance;
    private View popup_settings_distance_unit;
    private TextView popup_settings_distance_unit_value;
    private View popup_settings_distance_unit_next;
    private View popup_settings_distance_single_mode_layout;
    private ImageView popup_settings_distance_single_mode_select;
    private View popup_settings_distance_continuous_mode_layout;
    private ImageView popup_settings_distance_continuous_mode_select;
    // 语言
    private View popup_settings_english;
    private ImageView popup_settings_english_select;
    private View popup_settings_russian;
    private ImageView popup_settings_russian_select;
    // APP版本
    private View popup_settings_version;

    // Devices搜索设备窗口
    private CommonPopupWindow mPopupDevicesWindowView;
    /**
     * Devices popup size; its height sets the list height given to DevicesAdapter.
     */
    private Size mPopupDevicesWindowViewSize;
    private ListView popup_devices_listview;
    private View popup_devices_search;
    private View popup_devices_confirm;

    /**
     * Maps the power and five direction buttons to VirtualKeyboardCmd codes; any other id, such as
     * the close button, yields -1, which sendVirtualKeyboard treats as nothing to send.
     */
    private int getVirtualKeyboardButtonNumber(int id) {
        int virtual_keyboard_key = -1;
        if (id == R.id.popup_virtual_power)
            virtual_keyboard_key = VirtualKeyboardCmd.BUTTON_POWER;
        else if (id == R.id.popup_virtual_top)
            virtual_keyboard_key = VirtualKeyboardCmd.BUTTON_TOP;
        else if (id == R.id.popup_virtual_left)
            virtual_keyboard_key = VirtualKeyboardCmd.BUTTON_LEFT;
        else if (id == R.id.popup_virtual_center)
            virtual_keyboard_key = VirtualKeyboardCmd.BUTTON_CENTER;
        else if (id == R.id.popup_virtual_right)
            virtual_keyboard_key = VirtualKeyboardCmd.BUTTON_RIGHT;
        else if (id == R.id.popup_virtual_bottom)
            virtual_keyboard_key = VirtualKeyboardCmd.BUTTON_BOTTOM;

        return virtual_keyboard_key;
    }

    private void sendVirtualKeyboard(int id, boolean isLongClick) {
        int virtual_keyboard_key = getVirtualKeyboardButtonNumber(id);
        if (virtual_keyboard_key == -1)
            return;

        // Keys are sent only while connected; otherwise the key is dropped with a log line and no
        // tip.
        if (null != mSocketService && mSocketService.isConnect()) {
            mSocketService.sendVirtualKeyboard(virtual_keyboard_key, isLongClick);
            Alog.e((isLongClick ? "virtual key long click: " : "virtual key: ") + virtual_keyboard_key);
        } else {
            Alog.e("设备未连接，发送虚拟键盘按键失败");
        }
    }

    private void closePopupWindowViews() {

        // Dismisses and nulls every cached popup, so each make method rebuilds it on next use with
        // the current language, orientation and device-dependent height. It runs on connection
        // success, on a language change and before the virtual keyboard opens.
        if (null != mPopupZoomWindowView) {
            mPopupZoomWindowView.dismiss();
            mPopupZoomWindowView = null;
        }

        if (null != mPopupVirtualWindowView) {
            mPopupVirtualWindowView.dismiss();
            mPopupVirtualWindowView = null;
        }

        if (null != mPopupSceneWindowView) {
            mPopupSceneWindowView.dismiss();
            mPopupSceneWindowView = null;
        }

        if (null != mPopupPaletteWindowView) {
            mPopupPaletteWindowView.dismiss();
            mPopupPaletteWindowView = null;
        }

        if (null != mPopupSettingsWindowView) {
            mPopupSettingsWindowView.dismiss();
            mPopupSettingsWindowView = null;
        }

        if (null != mPopupDevicesWindowView) {
            mPopupDevicesWindowView.dismiss();
            mPopupDevicesWindowView = null;
        }
    }

    /**
     * Landscape: the screen width is split into weight units over two sidebars and the centre,
     * then four units are taken; with sidebar weight 1 and centre weight 8, a 2400 px screen gives
     * 2400 / 10 × 4 = 960 px. Portrait: the screen width minus the 5dp margin dimension on both
     * sides. Each value is cached in its own field on first use.
     */
    private int getPopupBaseWidth() {
        if (isHomeLandscape()) {
            if (mPopupLandBaseWidth == -1) {
                TypedValue typedValue = new TypedValue();
                // 左右菜单占比
                getResources().getValue(R.dimen.land_home_menu_layout_weight, typedValue, true);
                float main_left_layout_weight = typedValue.getFloat();
                // 中间占比
                getResources().getValue(R.dimen.land_home_video_layout_weight, typedValue, true);
                float main_center_layout_weight = typedValue.getFloat();

                mPopupLandBaseWidth = (int) (Helper.getScreenSize().getWidth() / (main_left_layout_weight * 2.0f + main_center_layout_weight) * 4.0f);
            }

            return mPopupLandBaseWidth;
        } else {
            if (mPopupPortBaseWidth == -1) {
                // 屏幕宽度减去左右边距
                mPopupPortBaseWidth = (int) (Helper.getScreenSize().getWidth() - getResources().getDimension(R.dimen.popup_margin_5dp) - getResources().getDimension(R.dimen.popup_margin_5dp));
            }

            return mPopupPortBaseWidth;
        }
    }

    /**
     * Caps popup height at the full screen height in landscape and half of it in portrait, e.g.
     * 2400 / 2 = 1200 px.
     */
    private int getPopupMaxHeight() {
        if (isHomeLandscape()) {
            return Helper.getScreenSize().getHeight();// 横屏可以满屏高度
        } else {
            // 竖屏最多半屏高度
            return (int) (Helper.getScreenSize().getHeight() / 2.0f);
        }
    }

    /**
     * Rows are sized from the screen height, not from the popup, so every popup list shares one
     * row height for the current orientation.
     */
    private int getPopupBaseItemHeight() {
        if (isHomeLandscape())
            return (int) (Helper.getScreenSize().getHeight() / mPopupBaseLandItemNumber);
        else
            return (int) (Helper.getScreenSize().getHeight() / mPopupBasePortItemNumber);
    }

    /*************************************************虚拟键盘************************************************************/
    private final View.OnClickListener mPopupVirtualWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null == mPopupVirtualWindowView)
                return;

            int id = view.getId();

            // Taps on the root area or the close button dismiss the keyboard; other buttons send a
            // short press.
            if (id == R.id.popup_virtual_root || id == R.id.popup_virtual_close)
                mPopupVirtualWindowView.dismiss();
            else
                sendVirtualKeyboard(id, false);
        }
    };

    private final View.OnLongClickListener mPopupVirtualWindowViewLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (null == mPopupVirtualWindowView)
                return true;

            int id = view.getId();

            if (id == R.id.popup_virtual_close)
                mPopupVirtualWindowView.dismiss();
            else
                sendVirtualKeyboard(id, true);

            return true;
        }
    };

    private void makePopupVirtualWindowView() {

        if (null == mPopupVirtualWindowView) {

            // The keyboard fills the area under the 4:3 video: on a 1080 × 2400 portrait screen
            // the video takes 810 px, leaving a 1080 × 1590 popup.
            int width = Helper.getScreenSize().getWidth();
            int height = Helper.getScreenSize().getHeight() - (int) (width / (4.0f / 3.0f));

            mPopupVirtualWindowView = new CommonPopupWindow.Builder(getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_virtual_layout)
                    .setWidthAndHeight(width, height)
                    .setOutsideTouchable(true)
                    .create();
            mPopupVirtualWindowView.setFocusable(true);

            View view = mPopupVirtualWindowView.getContentView();
            view.findViewById(R.id.popup_virtual_root).setOnClickListener(mPopupVirtualWindowViewClick);

            View temp_view;
            // Each key gets both listeners; the close button is in the array too and dismisses on
            // either gesture.
            int virtual_ids[] = {R.id.popup_virtual_close, R.id.popup_virtual_power, R.id.popup_virtual_top,
                    R.id.popup_virtual_bottom, R.id.popup_virtual_left, R.id.popup_virtual_right, R.id.popup_virtual_center};
            for (int i = 0; i < virtual_ids.length; i++) {
                temp_view = view.findViewById(virtual_ids[i]);
                temp_view.setOnClickListener(mPopupVirtualWindowViewClick);
                temp_view.setOnLongClickListener(mPopupVirtualWindowViewLongClick);
            }
        }
    }

    private void showPopupVirtualWindowView() {
        // 已显示则隐藏
        if (null != mPopupVirtualWindowView && mPopupVirtualWindowView.isShowing()) {
            mPopupVirtualWindowView.dismiss();
            mPopupVirtualWindowView = null;
            return;
        }
        // 移除其他
        closePopupWindowViews();

        makePopupVirtualWindowView();
        if (null != mPopupVirtualWindowView)
            // 显示在视频控件下方
            mPopupVirtualWindowView.showAtLocation(home_layout, Gravity.TOP, 0, (int) (Helper.getScreenSize().getWidth() / (4.0f / 3.0f)));
    }

    /*************************************************变倍************************************************************/
    private Config.Zoom mZoom = Config.Zoom.ZOOM_1X;
    /**
     * mZoom changes before the device confirms, and a later ZoomEvent overwrites it with the
     * device's value. While CVBS output is active the tap is refused and the popup closes.
     */
    private View.OnClickListener mPopupZoomWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (device_cvbs_states) {
                tipFailed(R.string.home_cvbs_timpmessage_2);
                mPopupZoomWindowView.dismiss();
                return;
            }

            switch (view.getId()) {
                case R.id.popup_zoom_1x:
                    mZoom = Config.Zoom.ZOOM_1X;
                    break;
                case R.id.popup_zoom_2x:
                    mZoom = Config.Zoom.ZOOM_2X;
                    break;
                case R.id.popup_zoom_4x:
                    mZoom = Config.Zoom.ZOOM_4X;
                    break;
                case R.id.popup_zoom_8x:
                    mZoom = Config.Zoom.ZOOM_8X;
                    break;
            }

            // 发送对应的变倍指令
            if (null != mSocketService && mSocketService.isConnect())
                mSocketService.setDeviceZoom(mZoom);
            else
                tipFailed(R.string.operation_failed_tipmessage);

            mPopupZoomWindowView.dismiss();
        }
    };

    private void makePopupZoomWindowView() {

        if (null == mPopupZoomWindowView) {
            int width = getPopupBaseWidth();
            // 根据机型确定变倍选项数量
            int item_size = Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z01 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z11 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL11 ? 3 : 4;
            int height = getPopupBaseItemHeight() * item_size;

            mPopupZoomWindowViewSize = new Size(width, height);

            mPopupZoomWindowView = new CommonPopupWindow.Builder(getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_zoom_layout)
                    .setWidthAndHeight(width, height)
                    .setOutsideTouchable(true)
                    .create();
            mPopupZoomWindowView.setFocusable(true);

            View view = mPopupZoomWindowView.getContentView();

            popup_zoom_layout = view.findViewById(R.id.popup_zoom_layout);
            // 统一每个选项的高度
            popup_zoom_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Once the layout has params, every child row is forced to
                    // getPopupBaseItemHeight, so the rows match the height the popup was sized
                    // with.
                    if (popup_zoom_layout.getLayoutParams() == null)
                        return;

                    popup_zoom_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int try_height = getPopupBaseItemHeight();
                    ViewGroup.LayoutParams params;
                    View temp_view;

                    for (int i = 0; i < popup_zoom_layout.getChildCount(); i++) {
                        temp_view = popup_zoom_layout.getChildAt(i);

                        params = temp_view.getLayoutParams();
                        if (null == params)
                            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        params.height = try_height;
                        temp_view.setLayoutParams(params);
                    }
                }
            });

            popup_zoom_1x = view.findViewById(R.id.popup_zoom_1x);
            popup_zoom_1x_select = view.findViewById(R.id.popup_zoom_1x_select);
            popup_zoom_1x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_2x = view.findViewById(R.id.popup_zoom_2x);
            popup_zoom_2x_select = view.findViewById(R.id.popup_zoom_2x_select);
            popup_zoom_2x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_4x = view.findViewById(R.id.popup_zoom_4x);
            popup_zoom_4x_select = view.findViewById(R.id.popup_zoom_4x_select);
            popup_zoom_4x.setOnClickListener(mPopupZoomWindowViewClick);
            popup_zoom_8x = view.findViewById(R.id.popup_zoom_8x);
            popup_zoom_8x_select = view.findViewById(R.id.popup_zoom_8x_select);
            popup_zoom_8x.setOnClickListener(mPopupZoomWindowViewClick);
        }

        // 每一次都更新显示当前选择状态
        updatePopupZoomWindowView();
    }

    private void updatePopupZoomWindowView() {

        if (null == mPopupZoomWindowView)
            return;

        // Marks only the row equal to mZoom.
        popup_zoom_1x_select.setImageResource(mZoom == Config.Zoom.ZOOM_1X ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_zoom_2x_select.setImageResource(mZoom == Config.Zoom.ZOOM_2X ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_zoom_4x_select.setImageResource(mZoom == Config.Zoom.ZOOM_4X ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_zoom_8x_select.setImageResource(mZoom == Config.Zoom.ZOOM_8X ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);

        Alog.e("设备型号：" + Z01Application.getDeviceType());

        // 根据机型显示8倍选项
        if (Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z01 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z11 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL11) {
            popup_zoom_8x.setVisibility(View.GONE);
        } else {
            popup_zoom_8x.setVisibility(View.VISIBLE);
        }
    }

    private void showPopupZoomWindowView() {
        // 刷新设备状态，首次更新界面
        if (null != mSocketService)
            mSocketService.getDeviceZoom();

        makePopupZoomWindowView();

        if (mPopupZoomWindowView.isShowing())
            mPopupZoomWindowView.dismiss();

        if (isHomeLandscape()) {
            // In landscape the popup hangs off the right sidebar: x moves it left by its own width
            // plus the margin, and y subtracts the popup height and the sidebar height, e.g. a 960
            // × 540 popup beside a 1080 px sidebar gets offsets (-960 - margin, -1620) from the
            // sidebar's bottom-left corner.
            int x_offset = 0 - mPopupZoomWindowViewSize.getWidth() - getResources().getDimensionPixelOffset(R.dimen.popup_margin_5dp);
            int y_offset = 0 - mPopupZoomWindowViewSize.getHeight() - home_right_layout.getMeasuredHeight();

            mPopupZoomWindowView.showAsDropDown(home_right_layout, x_offset, y_offset);
        } else
            mPopupZoomWindowView.showAtLocation(home_layout, Gravity.BOTTOM, 0, 0);
    }

    private Config.SCENE mScene = Config.SCENE.STANDARD;
    /**
     * Custom scene config last reported by the device; null when none was received or after a
     * failure or disconnect, which switches the custom row between a direct scene change and the
     * config dialog.
     */
    private SceneCustom scene_custom = null;
    /**
     * Set by the dialog's lifecycle callback while it is shown, so config updates and rotations
     * can reach it.
     */
    private MessageDialog scene_custom_config_dialog = null;

    /**
     * Standard, city and forest set mScene and send it. Custom either sends CUSTOM directly when
     * the device has no config, or opens the config dialog without changing mScene. The default
     * branch returns, so an unknown id sends nothing.
     */
    private View.OnClickListener mPopupSceneWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (device_cvbs_states) {
                tipFailed(R.string.home_cvbs_timpmessage_2);
                mPopupSceneWindowView.dismiss();
                return;
            }

            switch (view.getId()) {
                case R.id.popup_scene_standard:
                    mScene = Config.SCENE.STANDARD;
                    break;
                case R.id.popup_scene_city:
                    mScene = Config.SCENE.CITY;
                    break;
                case R.id.popup_scene_forest:
                    mScene = Config.SCENE.FOREST;
                    break;
                case R.id.popup_scene_custom:
                    if (null == mSocketService || !mSocketService.isConnect()) {
                        tipFailed(R.string.operation_failed_tipmessage);
                        mPopupSceneWindowView.dismiss();
                        return;
                    }

                    // 设备无自定义场景配置信息时直接切换，否则弹出配置对话框
                    if (null == scene_custom) {
                        mScene = Config.SCENE.CUSTOM;
                        mSocketService.setDeviceScene(mScene);
                    } else
                        showPopupSceneCoustomConfigView();

                    mPopupSceneWindowView.dismiss();
                    return;
                default:
                    return;
            }

            if (null != mSocketService && mSocketService.isConnect())
                mSocketService.setDeviceScene(mScene);
            else
                tipFailed(R.string.operation_failed_tipmessage);

            mPopupSceneWindowView.dismiss();
        }
    };

    private void showPopupSceneCoustomConfigView() {
        // Requests a fresh config first but builds the dialog from the config already held; with
        // none held it returns and the reply only updates the fields. The dialog's custom view is
        // filled in onBind and read back on OK.
        if (null != mSocketService)
            mSocketService.getDeviceSceneCustom();
        if (scene_custom == null) {
            return;
        }

        int scene_custom_maxwidth = isHomeLandscape() ? (int) (Helper.getScreenSize().getWidth() / 2.0f) : Helper.getScreenSize().getWidth();
        MessageDialog.build()
                .setMaxWidth(scene_custom_maxwidth)
                .setTitle(getStringValue(R.string.scene_coustom_title))
                .setMessage(getStringValue(R.string.scene_coustom_message))
                .setOkButton(getStringValue(R.string.scene_coustom_ok), new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {

                        View scene_coustom_config_view = baseDialog.getCustomView();

                        ImageView detailmode_switch = scene_coustom_config_view.findViewById(R.id.scene_coustom_detailmode_switch);
                        Spinner detailstrength_value = scene_coustom_config_view.findViewById(R.id.scene_coustom_detailstrength_value);
                        Spinner denoising_value = scene_coustom_config_view.findViewById(R.id.scene_coustom_denoising_value);

                        SceneCustomMaxConfig max_config = Helper.check_devicetype_maxconfig();

                        // The switch keeps its on/off state in its view tag, set in onBind and
                        // flipped by its click listener.
                        boolean edge_state = (boolean) detailmode_switch.getTag();

                        SceneCustom mSceneCustom = new SceneCustom();
                        mSceneCustom.detail_edge_state = edge_state;
                        // Spinner positions are offsets from the model's minimum: position 3 with
                        // min_detail 1 gives detail_level 4, and the same applies to noise with
                        // min_noise.
                        mSceneCustom.detail_level = (byte) (detailstrength_value.getSelectedItemPosition() + max_config.min_detail);
                        mSceneCustom.noise_level = (byte) (denoising_value.getSelectedItemPosition() + max_config.min_noise);

                        Alog.e("自定义场景模式设定：" + mSceneCustom);
                        // 发送设置指令
                        if (null != mSocketService && mSocketService.isConnect())
                            mSocketService.setDeviceSceneCustom(mSceneCustom);
                        else
                            tipFailed(R.string.operation_failed_tipmessage);
                        return false;
                    }
                })
                .setCancelButton(getStringValue(R.string.scene_coustom_cancel))
                .setCancelable(false)
                .setCustomView(new OnBindView<MessageDialog>(R.layout.dialog_scenecoustom_layout) {
                    @Override
                    public void onBind(MessageDialog dialog, View v) {

                        // Fills both spinners with the model's value ranges, selects the current
                        // levels by subtracting the minimums (level 4 with min 1 selects position
                        // 3), and shows the detail-mode row only when the model supports it.
                        SceneCustomMaxConfig max_config = Helper.check_devicetype_maxconfig();
                        ImageView detailmode_switch = v.findViewById(R.id.scene_coustom_detailmode_switch);
                        Spinner detailstrength_value = v.findViewById(R.id.scene_coustom_detailstrength_value);
                        Spinner denoising_value = v.findViewById(R.id.scene_coustom_denoising_value);

                        // 根据机型配置显示细节模式选项
                        TableRow detailmode_tablerow = v.findViewById(R.id.scene_coustom_detailmode_tablerow);
                        detailmode_tablerow.setVisibility(max_config.supper_detail_state ? View.VISIBLE : View.GONE);

                        // 填充数据
                        detailstrength_value.setAdapter(new ArrayAdapter(HomeActivity.this, android.R.layout.simple_spinner_item, Helper.get_scene_adapter_array(max_config.min_detail, max_config.max_detail)));
                        denoising_value.setAdapter(new ArrayAdapter(HomeActivity.this, android.R.layout.simple_spinner_item, Helper.get_scene_adapter_array(max_config.min_noise, max_config.max_noise)));

                        detailstrength_value.setSelection(scene_custom.detail_level - max_config.min_detail);
                        denoising_value.setSelection(scene_custom.noise_level - max_config.min_noise);

                        // 切换细节模式
                        detailmode_switch.setImageResource(scene_custom.detail_edge_state ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
                        detailmode_switch.setTag(scene_custom.detail_edge_state);
                        // Each tap flips the tag and the icon together, so OK reads the state that
                        // is shown.
                        detailmode_switch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean detail_edge_state = (boolean) v.getTag();
                                boolean new_value = !detail_edge_state;

                                detailmode_switch.setImageResource(!detail_edge_state ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
                                detailmode_switch.setTag(new_value);
                            }
                        });
                    }
                })
                .setDialogLifecycleCallback(new DialogLifecycleCallback<MessageDialog>() {
                    @Override
                    public void onShow(MessageDialog dialog) {
                        super.onShow(dialog);
                        // Holding the live dialog lets updateSceneCustomConfigDialog and initView
                        // reach it; onDismiss drops the reference.
                        scene_custom_config_dialog = dialog;
                    }

                    @Override
                    public void onDismiss(MessageDialog dialog) {
                        super.onDismiss(dialog);
                        scene_custom_config_dialog = null;
                    }
                })
                .show();
    }

    private void makePopupSceneWindowView() {

        if (null == mPopupSceneWindowView) {

            // Four rows, e.g. 4 × 150 = 600 px in portrait; the rows are forced to the base height
            // once laid out, as in the zoom popup.
            int width = getPopupBaseWidth();
            int height = getPopupBaseItemHeight() * 4;

            mmPopupSceneWindowViewSize = new Size(width, height);

            mPopupSceneWindowView = new CommonPopupWindow.Builder(getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_scene_layout)
                    .setWidthAndHeight(width, height)
                    .setOutsideTouchable(true)
                    .create();
            mPopupSceneWindowView.setFocusable(true);

            View view = mPopupSceneWindowView.getContentView();
            popup_scene_layout = view.findViewById(R.id.popup_scene_layout);
            // 统一每个选项的高度
            popup_scene_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_scene_layout.getLayoutParams() == null)
                        return;

                    popup_scene_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int try_height = getPopupBaseItemHeight();
                    ViewGroup.LayoutParams params;
                    View temp_view;

                    for (int i = 0; i < popup_scene_layout.getChildCount(); i++) {
                        temp_view = popup_scene_layout.getChildAt(i);

                        params = temp_view.getLayoutParams();
                        if (null == params)
                            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        params.height = try_height;
                        temp_view.setLayoutParams(params);
                    }
                }
            });

            popup_scene_standard = view.findViewById(R.id.popup_scene_standard);
            popup_scene_standard_select = view.findViewById(R.id.popup_scene_standard_select);
            popup_scene_standard.setOnClickListener(mPopupSceneWindowViewClick);
            popup_scene_city = view.findViewById(R.id.popup_scene_city);
            popup_scene_city_select = view.findViewById(R.id.popup_scene_city_select);
            popup_scene_city.setOnClickListener(mPopupSceneWindowViewClick);
            popup_scene_forest = view.findViewById(R.id.popup_scene_forest);
            popup_scene_forest_select = view.findViewById(R.id.popup_scene_forest_select);
            popup_scene_forest.setOnClickListener(mPopupSceneWindowViewClick);

            popup_scene_custom = view.findViewById(R.id.popup_scene_custom);
            popup_scene_custom_select = view.findViewById(R.id.popup_scene_custom_select);
            popup_scene_custom.setOnClickListener(mPopupSceneWindowViewClick);
        }

        // 更新显示当前所选场景
        updatePopupSceneWindowView();
    }

    private void updatePopupSceneWindowView() {

        if (null == mPopupSceneWindowView)
            return;

        // Only the row equal to mScene is marked.
        popup_scene_standard_select.setImageResource(mScene == Config.SCENE.STANDARD ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_scene_city_select.setImageResource(mScene == Config.SCENE.CITY ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_scene_forest_select.setImageResource(mScene == Config.SCENE.FOREST ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_scene_custom_select.setImageResource(mScene == Config.SCENE.CUSTOM ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
    }

    private void updateSceneCustomConfigDialog() {

        // Posted to the handler; when it runs it writes the stored config into the open dialog's
        // switch and spinners with the same minimum offsets as onBind, and does nothing if the
        // dialog is closed or no config is held.
        mHandler.post(() -> {
            // 更新自定义场景设置信息
            if (null != scene_custom_config_dialog && scene_custom != null) {
                View scene_coustom_config_view = scene_custom_config_dialog.getCustomView();
                if (null != scene_coustom_config_view) {
                    Alog.e("更新自定义场景设置：" + scene_custom);

                    SceneCustomMaxConfig max_config = Helper.check_devicetype_maxconfig();

                    ImageView detailmode_switch = scene_coustom_config_view.findViewById(R.id.scene_coustom_detailmode_switch);
                    Spinner detailstrength_value = scene_coustom_config_view.findViewById(R.id.scene_coustom_detailstrength_value);
                    Spinner denoising_value = scene_coustom_config_view.findViewById(R.id.scene_coustom_denoising_value);

                    detailmode_switch.setImageResource(scene_custom.detail_edge_state ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);
                    detailmode_switch.setTag(scene_custom.detail_edge_state);
                    detailstrength_value.setSelection(scene_custom.detail_level - max_config.min_detail);
                    denoising_value.setSelection(scene_custom.noise_level - max_config.min_noise);
                }
            }
        });
    }

    private void showPopupSceneWindowView() {
        // 刷新设备状态，首次更新界面
        if (null != mSocketService)
            mSocketService.getDeviceScene();

        makePopupSceneWindowView();

        if (mPopupSceneWindowView.isShowing())
            mPopupSceneWindowView.dismiss();

        if (isHomeLandscape()) {
            int x_offset = 0 - mmPopupSceneWindowViewSize.getWidth() - getResources().getDimensionPixelOffset(R.dimen.popup_margin_5dp);
            int y_offset = 0 - mmPopupSceneWindowViewSize.getHeight() - home_right_layout.getMeasuredHeight();

            mPopupSceneWindowView.showAsDropDown(home_right_layout, x_offset, y_offset);
        } else
            mPopupSceneWindowView.showAtLocation(home_layout, Gravity.BOTTOM, 0, 0);
    }

    private Config.PALETTE mPalette = Config.PALETTE.WHITEHOT;
    /**
     * Sets mPalette from the tapped row and sends it when connected, otherwise shows a failure
     * tip; CVBS output refuses the tap first.
     */
    private View.OnClickListener mPopupPaletteWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (device_cvbs_states) {
                tipFailed(R.string.home_cvbs_timpmessage_2);
                mPopupPaletteWindowView.dismiss();
                return;
            }

            switch (view.getId()) {
                case R.id.popup_palette_whitehot:
                    mPalette = Config.PALETTE.WHITEHOT;
                    break;
                case R.id.popup_palette_blackhot:
                    mPalette = Config.PALETTE.BLACKHOT;
                    break;
                case R.id.popup_palette_firehot:
                    mPalette = Config.PALETTE.FIREHOT;
                    break;
                case R.id.popup_palette_rainbow:
                    mPalette = Config.PALETTE.RAINBOW;
                    break;
                case R.id.popup_palette_ironred:
                    mPalette = Config.PALETTE.IRON;
                    break;
                case R.id.popup_palette_coolcolor:
                    mPalette = Config.PALETTE.COOL;
                    break;
                case R.id.popup_palette_infrared:
                    mPalette = Config.PALETTE.INFRARED;
                    break;
            }

            if (null != mSocketService && mSocketService.isConnect())
                mSocketService.setDevicePalette(mPalette);
            else
                tipFailed(R.string.operation_failed_tipmessage);

            mPopupPaletteWindowView.dismiss();
        }
    };

    private void makePopupPaletteWindowView() {

        if (null == mPopupPaletteWindowView) {

            int width = getPopupBaseWidth();

            // 根据机型进行选定颜色模式item数量
            int item_size = 6;
            if (Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z17 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL17 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z18 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL18 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z12 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL12 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z13 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL13 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z14 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL14 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z15 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL15 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z11 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL11 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z02 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL02 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z04 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL04 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z05 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL05) {
                item_size = 7;
            }

            int height = getPopupBaseItemHeight() * item_size;

            // 限制最大高度，否则显示不全
            if (height > getPopupMaxHeight())
                height = getPopupMaxHeight();

            mPopupPaletteWindowViewSize = new Size(width, height);

            mPopupPaletteWindowView = new CommonPopupWindow.Builder(getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_palette_layout)
                    .setWidthAndHeight(width, height)
                    .setOutsideTouchable(true)
                    .create();
            mPopupPaletteWindowView.setFocusable(true);

            View view = mPopupPaletteWindowView.getContentView();
            popup_palette_layout = view.findViewById(R.id.popup_palette_layout);
            // 自适应高度
            popup_palette_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Rows are forced to the base height once laid out, as in the other popups.
                    if (popup_palette_layout.getLayoutParams() == null)
                        return;

                    popup_palette_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int try_height = getPopupBaseItemHeight();
                    ViewGroup.LayoutParams params;
                    View temp_view;

                    for (int i = 0; i < popup_palette_layout.getChildCount(); i++) {
                        temp_view = popup_palette_layout.getChildAt(i);

                        params = temp_view.getLayoutParams();
                        if (null == params)
                            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        params.height = try_height;
                        temp_view.setLayoutParams(params);
                    }
                }
            });

            popup_palette_whitehot = view.findViewById(R.id.popup_palette_whitehot);
            popup_palette_whitehot_select = view.findViewById(R.id.popup_palette_whitehot_select);
            popup_palette_whitehot.setOnClickListener(mPopupPaletteWindowViewClick);
            popup_palette_blackhot = view.findViewById(R.id.popup_palette_blackhot);
            popup_palette_blackhot_select = view.findViewById(R.id.popup_palette_blackhot_select);
            popup_palette_blackhot.setOnClickListener(mPopupPaletteWindowViewClick);
            popup_palette_firehot = view.findViewById(R.id.popup_palette_firehot);
            popup_palette_firehot_select = view.findViewById(R.id.popup_palette_firehot_select);
            popup_palette_firehot.setOnClickListener(mPopupPaletteWindowViewClick);
            popup_palette_rainbow = view.findViewById(R.id.popup_palette_rainbow);
            popup_palette_rainbow_select = view.findViewById(R.id.popup_palette_rainbow_select);
            popup_palette_rainbow.setOnClickListener(mPopupPaletteWindowViewClick);
            popup_palette_ironred = view.findViewById(R.id.popup_palette_ironred);
            popup_palette_ironred_select = view.findViewById(R.id.popup_palette_ironred_select);
            popup_palette_ironred.setOnClickListener(mPopupPaletteWindowViewClick);
            popup_palette_coolcolor = view.findViewById(R.id.popup_palette_coolcolor);
            popup_palette_coolcolor_select = view.findViewById(R.id.popup_palette_coolcolor_select);
            popup_palette_coolcolor.setOnClickListener(mPopupPaletteWindowViewClick);
            popup_palette_infrared = view.findViewById(R.id.popup_palette_infrared);
            popup_palette_infrared_select = view.findViewById(R.id.popup_palette_infrared_select);
            popup_palette_infrared.setOnClickListener(mPopupPaletteWindowViewClick);
        }

        // 更新显示当前选择
        updatePopupPaletteWindowView();
    }

    private void updatePopupPaletteWindowView() {

        if (null == mPopupPaletteWindowView)
            return;

        // Marks only the row equal to mPalette.
        popup_palette_whitehot_select.setImageResource(mPalette == Config.PALETTE.WHITEHOT ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_palette_blackhot_select.setImageResource(mPalette == Config.PALETTE.BLACKHOT ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_palette_firehot_select.setImageResource(mPalette == Config.PALETTE.FIREHOT ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_palette_rainbow_select.setImageResource(mPalette == Config.PALETTE.RAINBOW ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_palette_ironred_select.setImageResource(mPalette == Config.PALETTE.IRON ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_palette_coolcolor_select.setImageResource(mPalette == Config.PALETTE.COOL ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_palette_infrared_select.setImageResource(mPalette == Config.PALETTE.INFRARED ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);

        // 根据机型显示红外颜色模式
        if (Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z17 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL17 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z18 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL18 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z12 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL12 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z13 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL13 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z14 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL14 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z15 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL15 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z11 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL11 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z02 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL02 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z04 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL04 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_Z05 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL05) {
            popup_palette_infrared.setVisibility(View.VISIBLE);
        } else {
            popup_palette_infrared.setVisibility(View.GONE);
        }
    }

    private void showPopupPaletteWindowView() {
        // 刷新设备状态，首次更新界面
        if (null != mSocketService)
            mSocketService.getDevicePalette();

        makePopupPaletteWindowView();

        if (mPopupPaletteWindowView.isShowing())
            mPopupPaletteWindowView.dismiss();

        if (isHomeLandscape()) {
            int x_offset = 0 - mPopupPaletteWindowViewSize.getWidth() - getResources().getDimensionPixelOffset(R.dimen.popup_margin_5dp);
            int y_offset = 0 - mPopupPaletteWindowViewSize.getHeight() - home_right_layout.getMeasuredHeight();

            mPopupPaletteWindowView.showAsDropDown(home_right_layout, x_offset, y_offset);
        } else
            mPopupPaletteWindowView.showAtLocation(home_layout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Language and distance unit start from stored preferences; device_screen and distance_state
     * start closed until the device reports otherwise.
     */
    private Config.Language mLanguage = ShareHelper.getLanguage();
    /**
     * Set when continuous mode is switched on and cleared by the first reading or the timeout, so
     * only the first reading closes the wait dialog.
     */
    private boolean distance_continuous_flag = false;
    /**
     * True while a mode check after a 0 reading is pending, so zeros cannot stack more checks.
     */
    private boolean distance_continuous_check_flag = false;
    private boolean distance_single_flag = false;
    private Config.DistanceUnitType distance_unit = ShareHelper.getDistanceUnit();
    private Config.DeviceScreen device_screen = Config.DeviceScreen.SCREEN_CLOSE;
    private Config.DistanceState distance_state = Config.DistanceState.DISTANCE_CLOSE;

    /**
     * Handles each settings row; device commands check the connection first and close the popup on
     * failure.
     */
    private View.OnClickListener mmPopupSettingsWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.popup_settings_search:
                    // No search starts while one is running or the service is unbound; when
                    // already connected only a tip is shown.
                    if (null == mSearchDevicesService || mSearchDevicesService.isSearching()) {
                        mPopupSettingsWindowView.dismiss();
                        return;
                    }
                    if (mSocketService.isConnect())
                        tipSuccess(R.string.search_device_connected);
                    else
                        mSearchDevicesService.searchDevices();
                    mPopupSettingsWindowView.dismiss();
                    break;
                case R.id.popup_settings_devices:
                    mPopupSettingsWindowView.dismiss();
                    showPopupDevicesWindowView();
                    break;
                case R.id.popup_settings_device_screen_layout:

                    if (null == mSocketService || !mSocketService.isConnect()) {
                        tipFailed(R.string.operation_failed_tipmessage);
                        mPopupSettingsWindowView.dismiss();
                        return;
                    }

                    // Flips the local screen state and sends it; onDeviceScreenEvent corrects it
                    // if the device reports otherwise.
                    if (device_screen == Config.DeviceScreen.SCREEN_CLOSE)
                        device_screen = Config.DeviceScreen.SCREEN_DISPLAY;
                    else
                        device_screen = Config.DeviceScreen.SCREEN_CLOSE;

                    mSocketService.setDeviceScreen(device_screen);
                    mPopupSettingsWindowView.dismiss();
                    break;
                case R.id.popup_settings_distance_single_mode_layout:
                case R.id.popup_settings_distance_continuous_mode_layout:

                    if (null == mSocketService || !mSocketService.isConnect()) {
                        tipFailed(R.string.operation_failed_tipmessage);
                        mPopupSettingsWindowView.dismiss();
                        return;
                    }

                    switch (view.getId()) {
                        case R.id.popup_settings_distance_single_mode_layout:
                            // 开启单次测距
                            WaitDialog.show(getStringValue(R.string.distance_single_wait_message));

                            // Single measurement sequence: continuous mode is closed at once if
                            // active, SINGLE is set 500 ms later, and the trigger goes out at 1500
                            // ms together with the Config.DEVICE_DISTANCE_TIMEOUT timer that
                            // onDistanceSingleEvent cancels.
                            distance_single_flag = true;
                            // 关闭正在执行的连续测距
                            if (distance_state == Config.DistanceState.DISTANCE_CONTINUOUS) {
                                distance_state = Config.DistanceState.DISTANCE_CLOSE;
                                mSocketService.setDeviceDistanceState(distance_state);
                            }

                            mHandler.postDelayed(() -> {
                                distance_state = Config.DistanceState.DISTANCE_SINGLE;
                                mSocketService.setDeviceDistanceState(distance_state);
                            }, 500);
                            mHandler.postDelayed(() -> {
                                mSocketService.setDeviceSingleDistance();

                                // 开始计时提醒
                                mHandler.postDelayed(distance_single_timeout, Config.DEVICE_DISTANCE_TIMEOUT);
                            }, 1500);
                            mPopupSettingsWindowView.dismiss();
                            break;
                        case R.id.popup_settings_distance_continuous_mode_layout:
                            // 开启或关闭连续测距
                            if (distance_state == Config.DistanceState.DISTANCE_CONTINUOUS) {
                                // A tap while continuous turns it off. Otherwise the device gets
                                // CLOSE and, 500 ms later, CONTINUOUS, a wait dialog shows, and
                                // after 1000 ms polling starts with its timeout; the local state
                                // is set to continuous before the device confirms.
                                distance_state = Config.DistanceState.DISTANCE_CLOSE;
                                mSocketService.setDeviceDistanceState(distance_state);
                            } else {
                                // 发送连续测距，先关闭再开启
                                distance_state = Config.DistanceState.DISTANCE_CONTINUOUS;
                                mSocketService.setDeviceDistanceState(Config.DistanceState.DISTANCE_CLOSE);
                                mHandler.postDelayed(() -> mSocketService.setDeviceDistanceState(distance_state), 500);

                                WaitDialog.show(getStringValue(R.string.distance_continuous_wait_message));

                                distance_continuous_flag = true;

                                mHandler.postDelayed(() -> {
                                    // 开始持续获取实时距离
                                    mHandler.post(distance_continuous);
                                    // 连续测距超时计时
                                    mHandler.postDelayed(distance_continuous_timeout, Config.DEVICE_DISTANCE_TIMEOUT);
                                }, 1000);
                            }
                            // Refreshes the switch before the popup is dismissed below.
                            updatePopupSettingsWindowView();
                            // 关闭列表界面
                            mPopupSettingsWindowView.dismiss();
                            break;
                    }
                    break;
                case R.id.popup_settings_distance_unit:
                    // The unit picker opens as a bottom menu; its choice is saved and shown when
                    // the popup is next built.
                    show_distance_unit_select();
                    mPopupSettingsWindowView.dismiss();
                    break;
                case R.id.popup_settings_english:
                    // Language rows save the choice and reload the texts;
                    // updateSettingsLanguageView closes this popup, so it reopens in the new
                    // language.
                    mLanguage = Config.Language.ENGLISH;
                    ShareHelper.setLanguage(mLanguage);
                    updateSettingsLanguageView();
                    break;
                case R.id.popup_settings_russian:
                    mLanguage = Config.Language.RUSSIAN;
                    ShareHelper.setLanguage(mLanguage);
                    updateSettingsLanguageView();
                    break;
                case R.id.popup_settings_version:
                    mPopupSettingsWindowView.dismiss();
                    showAppVersion();
                    break;
            }
        }
    };

    // 单次测距超时
    private final Runnable distance_single_timeout = new Runnable() {
        @Override
        public void run() {

            // Runs only if no single result arrived within Config.DEVICE_DISTANCE_TIMEOUT.
            distance_single_flag = false;

            WaitDialog.dismiss();
            Alog.e("单次测距超时");
            tipFailed(R.string.distance_single_timeout_message);
        }
    };

    // 连续测距超时
    private final Runnable distance_continuous_timeout = new Runnable() {
        @Override
        public void run() {

            // Without a first reading in time, continuous mode is switched off locally and on the
            // device and the switch refreshed; polling ends because distance_state is no longer
            // continuous.
            WaitDialog.dismiss();

            tipFailed(R.string.distance_continuous_timeout_message);
            distance_continuous_flag = false;
            distance_state = Config.DistanceState.DISTANCE_CLOSE;
            mSocketService.setDeviceDistanceState(distance_state);
            updatePopupSettingsWindowView();
        }
    };

    // 持续获取实时距离
    private final Runnable distance_continuous = new Runnable() {
        // Polls one reading per 1000 / Config.DEVICE_DISTANCE_FREQUENCY ms in integer division,
        // e.g. a frequency of 4 gives 250 ms. Removing its own pending copy first keeps one chain
        // even when posted from several places, and it ends by not rescheduling once the mode
        // changes or the socket drops.
        @Override
        public void run() {
            // 清除上一次指令
            mHandler.removeCallbacks(distance_continuous);
            // 校验指令模式必须为连续测距，必须在连接状态
            if (distance_state != Config.DistanceState.DISTANCE_CONTINUOUS || null == mSocketService || !mSocketService.isConnect())
                return;
            // 获取实时测距
            mSocketService.getDeviceDistence();
            // 按测距频率进入下一次获取
            mHandler.postDelayed(distance_continuous, 1000 / Config.DEVICE_DISTANCE_FREQUENCY);
        }
    };

    // 距离单位
    private void show_distance_unit_select() {

        // Menu entries are the unit strings of every DistanceUnitType in declaration order; the
        // icon callback marks the one equal to the current unit.
        int size = Config.DistanceUnitType.values().length;
        String distance_units[] = new String[size];
        for (int i = 0; i < size; i++) {
            distance_units[i] = Config.DistanceUnitType.values()[i].getUnit();
        }

        BottomMenu.build()
                .setTitle(getStringValue(R.string.distance_unit_title))
                .setMessage(getStringValue(R.string.distance_unit_message))
                .setMenuList(distance_units)
                .setOnIconChangeCallBack(new OnIconChangeCallBack<BottomMenu>() {
                    @Override
                    public int getIcon(BottomMenu dialog, int index, String menuText) {

                        if (menuText.equals(distance_unit.getUnit()))
                            return R.mipmap.ic_public_selected_focus;
                        else
                            return R.mipmap.ic_public_selected_normal;
                    }
                })
                .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                    @Override
                    public boolean onClick(BottomMenu dialog, CharSequence text, int index) {

                        // The chosen text is matched back to UNIT_M or UNIT_YARD; any other text
                        // leaves distance_unit unchanged, and the current unit is saved either
                        // way.
                        if (text.equals(Config.DistanceUnitType.UNIT_M.getUnit()))
                            distance_unit = Config.DistanceUnitType.UNIT_M;
                        else if (text.equals(Config.DistanceUnitType.UNIT_YARD.getUnit()))
                            distance_unit = Config.DistanceUnitType.UNIT_YARD;

                        ShareHelper.setDistanceUnit(distance_unit);
                        return false;
                    }
                })
                .show();
    }

    // 更新所有语言有关弹窗和首页界面
    private void updateSettingsLanguageView() {
        // 销毁弹窗
        closePopupWindowViews();

        // Texts are reloaded through getStringValue so the home buttons follow the new language;
        // the popups closed above are rebuilt on next use through getLanguageContext.
        home_gallery_text.setText(getStringValue(R.string.home_gallery_text));
        home_capture_text.setText(getStringValue(R.string.home_capture_text));

        // The record label depends on whether a recording is running.
        if (null != mRecordVideoThread && mRecordVideoThread.isRecording()) {
            home_record_text.setText(getStringValue(R.string.home_record_text_focus));
        } else {
            home_record_text.setText(getStringValue(R.string.home_record_text));
        }

        home_calibrate_text.setText(getStringValue(R.string.home_calibrate_text));
        home_zoom_text.setText(getStringValue(R.string.home_zoom_text));
        home_scene_text.setText(getStringValue(R.string.home_scene_text));
        home_palette_text.setText(getStringValue(R.string.home_palette_text));
        home_settings_text.setText(getStringValue(R.string.home_settings_text));
        home_cvbstip_view.setText(getStringValue(R.string.home_cvbs_tipmessage));
    }

    private void makePopupSettingsWindowView() {

        if (null == mPopupSettingsWindowView) {
            int width = getPopupBaseWidth();
            // 根据机型是否支持测距确定设置项高度
            int height;

            // Models in this group support distance measurement and get 9 rows plus 1 px, or 7
            // rows plus 1 px when the connected device has no custom scene config, since the
            // single-distance and screen rows are then hidden; others get 5 rows. With 150 px
            // rows, 9 × 150 + 1 = 1351 exceeds the 1200 px portrait cap and is cut to 1200.
            if (Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL02 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL04 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL05 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL11 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL12 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL14 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL17 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL18 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL13 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL15) {
                height = getPopupBaseItemHeight() * 9 + 1;
                if (getConnectDeviceVersionType() == Config.DeviceVersionType.VERSION_37)
                    height = getPopupBaseItemHeight() * 7 + 1;
            } else {
                height = getPopupBaseItemHeight() * 5;
            }

            if (height > getPopupMaxHeight())
                height = getPopupMaxHeight();

            mPopupSettingsWindowViewSize = new Size(width, height);

            mPopupSettingsWindowView = new CommonPopupWindow.Builder(getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_settings_layout)
                    .setWidthAndHeight(width, height)
                    .setOutsideTouchable(true)
                    .create();
            mPopupSettingsWindowView.setFocusable(true);

            View view = mPopupSettingsWindowView.getContentView();
            popup_settings_layout = view.findViewById(R.id.popup_settings_layout);
            // 统一每个选项的高度
            popup_settings_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Rows are forced to the base height once laid out, as in the other popups.
                    if (popup_settings_layout.getLayoutParams() == null)
                        return;

                    popup_settings_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int try_height = getPopupBaseItemHeight();

                    ViewGroup.LayoutParams params;
                    View temp_view;
                    for (int i = 0; i < popup_settings_layout.getChildCount(); i++) {
                        temp_view = popup_settings_layout.getChildAt(i);

                        params = temp_view.getLayoutParams();
                        if (null == params)
                            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        params.height = try_height;
                        temp_view.setLayoutParams(params);
                    }
                }
            });

            popup_settings_search = view.findViewById(R.id.popup_settings_search);
            popup_settings_search.setOnClickListener(mmPopupSettingsWindowViewClick);

            popup_settings_device_screen_layout = view.findViewById(R.id.popup_settings_device_screen_layout);
            popup_settings_device_screen_layout.setOnClickListener(mmPopupSettingsWindowViewClick);

            popup_settings_device_screen_select = view.findViewById(R.id.popup_settings_device_screen_select);
            // 强制缩放开关图标尺寸
            popup_settings_device_screen_select.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Switch icons are sized from the row height: 40% of it tall and 1.94 times
                    // that wide, so a 150 px row gives a 60 × 116 px icon.
                    if (popup_settings_device_screen_select.getLayoutParams() == null)
                        return;

                    popup_settings_device_screen_select.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = popup_settings_device_screen_select.getLayoutParams();
                    params.height = (int) (getPopupBaseItemHeight() * 0.4f);
                    params.width = (int) (params.height * 1.94f);
                    popup_settings_device_screen_select.setLayoutParams(params);
                }
            });

            popup_settings_devices = view.findViewById(R.id.popup_settings_devices);
            popup_settings_devices.setOnClickListener(mmPopupSettingsWindowViewClick);

            popup_settings_distance = view.findViewById(R.id.popup_settings_distance);
            popup_settings_distance_unit = view.findViewById(R.id.popup_settings_distance_unit);
            popup_settings_distance_unit_value = view.findViewById(R.id.popup_settings_distance_unit_value);
            popup_settings_distance_unit_next = view.findViewById(R.id.popup_settings_distance_unit_next);
            popup_settings_distance_unit.setOnClickListener(mmPopupSettingsWindowViewClick);
            popup_settings_distance_unit_next.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The arrow icon is a square of half the row height, e.g. 75 px for a 150 px
                    // row.
                    if (popup_settings_distance_unit_next.getLayoutParams() == null)
                        return;

                    popup_settings_distance_unit_next.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = popup_settings_distance_unit_next.getLayoutParams();
                    params.height = (int) (getPopupBaseItemHeight() * 0.5f);
                    params.width = params.height;
                    popup_settings_distance_unit_next.setLayoutParams(params);
                }
            });

            popup_settings_distance_single_mode_layout = view.findViewById(R.id.popup_settings_distance_single_mode_layout);
            popup_settings_distance_single_mode_select = view.findViewById(R.id.popup_settings_distance_single_mode_select);
            popup_settings_distance_single_mode_select.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The single-mode icon uses the same half-row square.
                    if (popup_settings_distance_single_mode_select.getLayoutParams() == null)
                        return;

                    popup_settings_distance_single_mode_select.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = popup_settings_distance_single_mode_select.getLayoutParams();
                    params.height = (int) (getPopupBaseItemHeight() * 0.5f);
                    params.width = params.height;
                    popup_settings_distance_single_mode_select.setLayoutParams(params);
                }
            });
            popup_settings_distance_single_mode_layout.setOnClickListener(mmPopupSettingsWindowViewClick);

            popup_settings_distance_continuous_mode_layout = view.findViewById(R.id.popup_settings_distance_continuous_mode_layout);
            popup_settings_distance_continuous_mode_select = view.findViewById(R.id.popup_settings_distance_continuous_mode_select);
            // 强制缩放开关图标尺寸
            popup_settings_distance_continuous_mode_select.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (popup_settings_distance_continuous_mode_select.getLayoutParams() == null)
                        return;

                    popup_settings_distance_continuous_mode_select.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams params = popup_settings_distance_continuous_mode_select.getLayoutParams();
                    params.height = (int) (getPopupBaseItemHeight() * 0.4f);
                    params.width = (int) (params.height * 1.94f);
                    popup_settings_distance_continuous_mode_select.setLayoutParams(params);
                }
            });
            popup_settings_distance_continuous_mode_layout.setOnClickListener(mmPopupSettingsWindowViewClick);

            popup_settings_english = view.findViewById(R.id.popup_settings_english);
            popup_settings_english.setOnClickListener(mmPopupSettingsWindowViewClick);
            popup_settings_english_select = view.findViewById(R.id.popup_settings_english_select);

            popup_settings_russian = view.findViewById(R.id.popup_settings_russian);
            popup_settings_russian.setOnClickListener(mmPopupSettingsWindowViewClick);
            popup_settings_russian_select = view.findViewById(R.id.popup_settings_russian_select);

            popup_settings_version = view.findViewById(R.id.popup_settings_version);
            popup_settings_version.setOnClickListener(mmPopupSettingsWindowViewClick);
        }

        updatePopupSettingsWindowView();
    }

    private void updatePopupSettingsWindowView() {

        if (null == mPopupSettingsWindowView)
            return;

        // 语言选中状态
        popup_settings_english_select.setImageResource(mLanguage == Config.Language.ENGLISH ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);
        popup_settings_russian_select.setImageResource(mLanguage == Config.Language.RUSSIAN ? R.mipmap.ic_public_select_focus : R.mipmap.ic_public_select_nromal);

        // 设备UI状态
        popup_settings_device_screen_select.setImageResource(device_screen == Config.DeviceScreen.SCREEN_DISPLAY ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);

        // 更新单位值
        popup_settings_distance_unit_value.setText(distance_unit.getUnit());

        // 更新测距模式选项
        if (Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL02 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL03 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL04 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL05 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL11 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL12 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL14 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL16 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL17 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL18 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL10 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL13 || Z01Application.getDeviceType() == Config.DeviceType.TYPE_ZL15) {
            popup_settings_distance.setVisibility(View.VISIBLE);
            popup_settings_distance_unit.setVisibility(View.VISIBLE);
            // 连续测距UI状态
            popup_settings_distance_continuous_mode_layout.setVisibility(View.VISIBLE);
            popup_settings_distance_continuous_mode_select.setImageResource(distance_state == Config.DistanceState.DISTANCE_CONTINUOUS ? R.mipmap.ic_switch_on : R.mipmap.ic_switch_off);

            // 单次测距UI状态
            if (getConnectDeviceVersionType() == Config.DeviceVersionType.VERSION_38)
                popup_settings_distance_single_mode_layout.setVisibility(View.VISIBLE);
            else
                popup_settings_distance_single_mode_layout.setVisibility(View.GONE);
        } else {
            // 测距单位
            popup_settings_distance.setVisibility(View.GONE);
            popup_settings_distance_unit.setVisibility(View.GONE);
            // 单次测距
            popup_settings_distance_single_mode_layout.setVisibility(View.GONE);
            // 连续测距
            popup_settings_distance_continuous_mode_layout.setVisibility(View.GONE);
        }

        // 更新设备UI设置选项是否可见
        if (getConnectDeviceVersionType() == Config.DeviceVersionType.VERSION_38)
            popup_settings_device_screen_layout.setVisibility(View.VISIBLE);
        else
            popup_settings_device_screen_layout.setVisibility(View.GONE);

    }

    private void showPopupSettingsWindowView() {
        // 刷新设备状态，首次更新界面
        if (null != mSocketService) {
            // 主动查询测距模式
            mSocketService.getDeviceDistanceState();
            // 主动查询设备UI显示状态
            mSocketService.getDeviceScreen();
        }

        makePopupSettingsWindowView();

        if (mPopupSettingsWindowView.isShowing())
            mPopupSettingsWindowView.dismiss();

        if (isHomeLandscape()) {
            int x_offset = 0 - mPopupSettingsWindowViewSize.getWidth() - getResources().getDimensionPixelOffset(R.dimen.popup_margin_5dp);
            int y_offset = 0 - mPopupSettingsWindowViewSize.getHeight() - home_right_layout.getMeasuredHeight();

            mPopupSettingsWindowView.showAsDropDown(home_right_layout, x_offset, y_offset);
        } else
            mPopupSettingsWindowView.showAtLocation(home_layout, Gravity.BOTTOM, 0, 0);
    }

    // 设备列表Adapter
    private DevicesAdapter mDevicesAdapter;

    private final View.OnClickListener mPopupDevicesWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Search starts a scan and closes the list; the results arrive through onSearchEvent,
            // which refreshes the adapter.
            switch (view.getId()) {
                case R.id.popup_devices_search:
                    // 开始扫描设备
                    if (null != mSearchDevicesService)
                        mSearchDevicesService.searchDevices();

                    mPopupDevicesWindowView.dismiss();
                    break;
                case R.id.popup_devices_confirm:
                    mPopupDevicesWindowView.dismiss();
                    break;
            }
        }
    };


    private void makePopupDevicesWindowView() {

        if (null == mPopupDevicesWindowView) {
            // 屏幕宽度减去左右边距
            int width = Helper.getScreenSize().getWidth() - getResources().getDimensionPixelOffset(R.dimen.popup_margin_5dp) - getResources().getDimensionPixelOffset(R.dimen.popup_margin_5dp);
            // 半屏高度
            int height = (int) (Helper.getScreenSize().getHeight() / 2.0f);

            mPopupDevicesWindowViewSize = new Size(width, height);

            mPopupDevicesWindowView = new CommonPopupWindow.Builder(getLanguageContext(this, ShareHelper.getLanguage()))
                    .setView(R.layout.popup_devices_layout)
                    .setWidthAndHeight(width, height)
                    .setOutsideTouchable(true)
                    .create();
            mPopupDevicesWindowView.setFocusable(true);

            View view = mPopupDevicesWindowView.getContentView();
            popup_devices_listview = view.findViewById(R.id.popup_devices_listview);

            popup_devices_search = view.findViewById(R.id.popup_devices_search);
            popup_devices_search.setOnClickListener(mPopupDevicesWindowViewClick);

            popup_devices_confirm = view.findViewById(R.id.popup_devices_confirm);
            popup_devices_confirm.setOnClickListener(mPopupDevicesWindowViewClick);

            // 配置权重比重
            TypedValue listview_value = new TypedValue();
            getResources().getValue(R.dimen.popup_devices_listview_weight, listview_value, true);
            float popup_devices_listview_weight = listview_value.getFloat();

            TypedValue button_value = new TypedValue();
            getResources().getValue(R.dimen.popup_devices_button_weight, button_value, true);
            float popup_devices_button_weight = button_value.getFloat();

            int listview_height = (int) (((mPopupDevicesWindowViewSize.getHeight() - getResources().getDimension(R.dimen.popup_devices_divider_height)) / (popup_devices_listview_weight + popup_devices_button_weight)) * popup_devices_listview_weight);

            // The adapter starts with the current results when the search service is bound, and
            // the connected device is marked next.
            mDevicesAdapter = new DevicesAdapter(this, null == mSearchDevicesService ? null : mSearchDevicesService.getSearchDevices(), listview_height);
            if (null != mSocketService)
                mDevicesAdapter.setConnectionDevice(mSocketService.getConnectionDevice());

            popup_devices_listview.setAdapter(mDevicesAdapter);

            // 注册监听
            popup_devices_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows with an empty host are ignored, and picking the connected host only
                    // closes the list. Otherwise playback, recording and the CVBS state are reset
                    // before connecting, so the new device starts with no stream, no recording and
                    // CVBS off.
                    RemotelyDevice remotely_device = (RemotelyDevice) mDevicesAdapter.getItem(position);

                    if (TextUtils.isEmpty(remotely_device.host)) {
                        Alog.e("点击空设备名选项，不处理");
                        return;
                    }
                    // 点击已连接的设备不响应
                    if (null != mSocketService) {
                        if (null != mSocketService.getConnectionDevice() && mSocketService.getConnectionDevice().host.equals(remotely_device.host)) {
                            mPopupDevicesWindowView.dismiss();
                            return;
                        }

                        // 先关闭弹窗
                        mPopupDevicesWindowView.dismiss();
                        // 停止视频播放
                        stopVideoStream();
                        // 关闭录像
                        stopRecordVideo();
                        // 关闭CVBS显示
                        home_cvbstip_view.setVisibility(View.GONE);
                        device_cvbs_states = false;
                        // 链接设备
                        mSocketService.connectDevice(remotely_device);
                    }
                }
            });
        }
    }

    private void showPopupDevicesWindowView() {
        makePopupDevicesWindowView();

        if (mPopupDevicesWindowView.isShowing())
            mPopupDevicesWindowView.dismiss();

        // The device list opens at the bottom of the root layout in both orientations.
        mPopupDevicesWindowView.showAtLocation(home_layout, Gravity.BOTTOM, 0, 0);
    }
}
