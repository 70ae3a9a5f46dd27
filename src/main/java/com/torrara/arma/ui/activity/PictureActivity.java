/*
 * Shows a grid of pictures for either the local or the cloud media type. A picture can be opened
 * full size, paged by swiping, rotated on screen and shown with a details panel, and the grid
 * supports select, share and delete. The media type comes from the launching intent and decides
 * which list GalleryHelper returns, which title is used and whether the cloud button appears. The
 * cloud button opens a bottom popup that asks the bound socket and FTP services for the device's
 * picture list. Results, and finished downloads, come back as EventBus events on the main thread
 * and move the popup between waiting, failed, empty and list views. Grid, detail view and title
 * bar share mPictures, show_picture_index and is_show_picture, so every path that opens or closes
 * the detail view updates them together.
 */
package com.torrara.arma.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrara.arma.Config.Angle;
import com.torrara.arma.Config.FTPType;
import com.torrara.arma.Config.MediaType;
import com.torrara.arma.R;
import com.torrara.arma.adapter.CloudFilesAdapter;
import com.torrara.arma.adapter.PicturesAdapter;
import com.torrara.arma.base.BaseActivity;
import com.torrara.arma.bean.CloudFile;
import com.torrara.arma.bean.PictureDetails;
import com.torrara.arma.bean.PictureUri;
import com.torrara.arma.bean.event.CloudFileEvent;
import com.torrara.arma.bean.event.PictureDownloadEvent;
import com.torrara.arma.helper.GalleryHelper;
import com.torrara.arma.service.FtpClientService;
import com.torrara.arma.service.FtpClientService.FtpClientServiceBinder;
import com.torrara.arma.service.SocketService;
import com.torrara.arma.service.SocketService.SocketServiceBinder;
import com.torrara.arma.widget.popupview.CommonPopupWindow;
import com.bumptech.glide.Glide;
import com.kongzue.dialogx.dialogs.BottomMenu;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

import static com.torrara.arma.Config.PARAM_MEDIA_TYPE;
import static com.torrara.arma.helper.Alog.e;
import static com.torrara.arma.helper.FileHelper.getFileSize;
import static com.torrara.arma.helper.Helper.getScreenSize;
import static com.torrara.arma.helper.Helper.orientationLandscape;
import static com.torrara.arma.helper.ShareHelper.getLanguage;

/**
 * Acts as the click listener for the title bar and detail-view controls, and as the
 * CloudFilesAdapter callback that reports selection changes in the cloud popup.
 */
public class PictureActivity
    extends BaseActivity
    implements View.OnClickListener, CloudFilesAdapter.OnCloudFileCallback {

    private View titlebar_menu, titlebar_back, titlebar_layout;
    private TextView titlebar_title;

    private GridView picture_gridview;
    private View picture_nothing;
    private View picture_nothing_search;
    private View picture_detailed, picture_detailed_info, picture_detailed_infoicon, picture_detailed_rotate;
    private ImageView picture_detailed_image, picture_cloud;
    private TextView picture_detailed_filename, picture_detailed_capturetime, picture_detailed_resolution,
        picture_detailed_filesize, picture_detailed_storage;
    /**
     * Index into mPictures of the picture shown full size. It is -1 until a grid item is tapped,
     * and showPicture ignores any value outside the list.
     */
    private int show_picture_index = -1;
    /**
     * True while the detail view is open. onConfigurationChanged reads it to reopen the same
     * picture after the layout is rebuilt, and onInterceptBack clears it.
     */
    private boolean is_show_picture = false;
    /**
     * Rotation of the on-screen copy relative to the file on disk. pictureRotate steps it 0, 90,
     * 180, 270 and back to 0.
     */
    private Angle mAngle = Angle.ANGLE_0;

    private PicturesAdapter mPicturesAdapter;
    /**
     * Latest list from GalleryHelper for mediaType, replaced on every showPictures call. Swipe
     * paging, rotation and the title counter all index into it.
     */
    private List<PictureUri> mPictures;
    /**
     * Selection carried across a configuration change: copied from the old adapter before it is
     * dropped, then handed to the adapter that showPictures builds next.
     */
    private List<PictureUri> selected;

    // 根据不同模式初始化
    private MediaType mediaType = MediaType.PICTURE_LOCAL;

    /**
     * Built lazily by makePopupPicturesWindowView and reused afterwards. Its child views are
     * looked up once into the cloud_files_ fields below.
     */
    private CommonPopupWindow mPopupPicturesWindowView;
    // 云状态
    private CloudFilesAdapter mCloudFilesAdapter;
    /**
     * Loaded again each time the popup enters the obtaining state, and cleared on every state
     * change.
     */
    private Animation cloud_obtaining_animation;
    private TextView cloud_files_title_message, cloud_files_selectall;
    private View cloud_files_title_close;
    private ListView cloud_files_content_listview;
    private View cloud_files_content_tips_layout;
    private ImageView cloud_files_content_tips_image;
    private TextView cloud_files_content_tips_message;
    private View cloud_files_menu_layout, cloud_files_retry, cloud_files_download;
    /**
     * Set by socket_connect once binding completes. It is null before that and after a disconnect,
     * so cloud requests check it first.
     */
    private SocketService mSocketService;
    /**
     * Set by ftpclient_connect once binding completes. It is null before that and after a
     * disconnect.
     */
    private FtpClientService mFtpClientService;
    /**
     * States the cloud popup can show. updatePopupPicturesWindowView maps each one to which of the
     * list, the tips area and the menu buttons are visible.
     */
    private enum CloudState {
        CLOUD_DISCONNECT, // 未连接
        CLOUD_OBTAINING, // 正在获取
        CLOUD_OBTAINED_FAILED, // 获取失败
        CLOUD_OBTAINED, // 已获取
        CLOUD_OBTAINED_EMPRT // 已获取为空
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so cloud and download events posted while
        // the activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the two bindings made in onInitData, using the same connection objects.
        unbindService(socket_connect);
        unbindService(ftpclient_connect);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again so that orientation-specific resources, such as the grid
        // column count and view sizes, take effect. initView then re-finds every view field.
        setContentView(R.layout.activity_pictures);
        initView();
        // The old adapter belongs to the old grid. Its selection is kept only when it is
        // non-empty. The adapter is then nulled so showPictures creates and attaches a fresh one
        // and restores the selection.
        if (mPicturesAdapter != null && mPicturesAdapter.getSelectedPictures() != null
            && mPicturesAdapter.getSelectedPictures().size() > 0) {
            selected = mPicturesAdapter.getSelectedPictures();
        }
        mPicturesAdapter = null;
        showPictures();
        // Reopens the picture at the same show_picture_index. showPicture resets the rotation to
        // 0.
        if (is_show_picture) {
            showPicture();
        }
        // The popup is dismissed and dropped because its views and anchor came from the old
        // layout. The next tap on the cloud button builds a new popup.
        if (mPopupPicturesWindowView != null) {
            mPopupPicturesWindowView.dismiss();
            mPopupPicturesWindowView = null;
        }
    }

    @Override
    protected void onInitView() {
        // The media type must be read before initView, which uses it for the title text and the
        // cloud button.
        initMediaType();
        initView();
    }

    @Override
    protected void onInitData() {
        // Binding is asynchronous, and the service fields stay null until the connections fire.
        // The grid is therefore filled at once, without waiting for either service.
        bindService(new Intent(this, FtpClientService.class), ftpclient_connect, BIND_AUTO_CREATE);
        bindService(new Intent(this, SocketService.class), socket_connect, BIND_AUTO_CREATE);
        showPictures();
    }

    private void initMediaType() {
        Intent mIntent = getIntent();
        // Without the extra the activity finishes, but mediaType keeps its PICTURE_LOCAL default
        // while the rest of setup runs.
        if (mIntent.hasExtra(PARAM_MEDIA_TYPE)) {
            mediaType = (MediaType)mIntent.getSerializableExtra(PARAM_MEDIA_TYPE);
        } else {
            finish();
        }
    }

    private void initView() {
        titlebar_layout = findViewById(R.id.titlebar_layout);
        // Each global-layout listener in this method waits until its view has layout params,
        // removes itself so it runs once, and then sizes the view from the screen size. The title
        // bar height is the screen height times the landscape or portrait weight.
        titlebar_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titlebar_layout.getLayoutParams() == null) {
                    return;
                }
                titlebar_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams mParams = titlebar_layout.getLayoutParams();
                if (orientationLandscape(PictureActivity.this)) {
                    mParams.height = (int)(getScreenSize().getHeight() * titlebar_layout_height_weight_land);
                } else {
                    mParams.height = (int)(getScreenSize().getHeight() * titlebar_layout_height_weight_port);
                }
                titlebar_layout.setLayoutParams(mParams);
            }
        });
        titlebar_back = findViewById(R.id.titlebar_back);
        // The back button width is the screen width times the landscape or portrait back-button
        // weight.
        titlebar_back.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titlebar_back.getLayoutParams() == null) {
                    return;
                }
                titlebar_back.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams mParams = titlebar_back.getLayoutParams();
                if (orientationLandscape(PictureActivity.this)) {
                    mParams.width = (int)(getScreenSize().getWidth() * titlebar_back_width_weight_land);
                } else {
                    mParams.width = (int)(getScreenSize().getWidth() * titlebar_back_width_weight_port);
                }
                titlebar_back.setLayoutParams(mParams);
            }
        });
        titlebar_back.setOnClickListener(this);
        titlebar_title = (TextView)findViewById(R.id.titlebar_title);
        if (mediaType == MediaType.PICTURE_LOCAL) {
            titlebar_title.setText(getStringValue(R.string.picture_title));
        } else {
            titlebar_title.setText(getStringValue(R.string.popup_cloud_pictures_title));
        }
        titlebar_menu = findViewById(R.id.titlebar_menu);
        // The menu button uses the same width weights as the back button, so the two title bar
        // ends match.
        titlebar_menu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titlebar_menu.getLayoutParams() == null) {
                    return;
                }
                titlebar_menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams mParams = titlebar_menu.getLayoutParams();
                if (orientationLandscape(PictureActivity.this)) {
                    mParams.width = (int)(getScreenSize().getWidth() * titlebar_back_width_weight_land);
                } else {
                    mParams.width = (int)(getScreenSize().getWidth() * titlebar_back_width_weight_port);
                }
                titlebar_menu.setLayoutParams(mParams);
            }
        });
        titlebar_menu.setOnClickListener(this);
        picture_gridview = (GridView)findViewById(R.id.picture_gridview);
        // The column count comes from separate integer resources for landscape and portrait.
        if (orientationLandscape(this)) {
            picture_gridview.setNumColumns(getResources().getInteger(R.integer.gallery_gridview_land_numcolumns));
        } else {
            picture_gridview.setNumColumns(getResources().getInteger(R.integer.gallery_gridview_numcolumns));
        }
        picture_nothing = findViewById(R.id.picture_nothing);
        picture_nothing_search = findViewById(R.id.picture_nothing_search);
        picture_nothing_search.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (picture_nothing_search.getLayoutParams() == null) {
                    return;
                }
                picture_nothing_search.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams mParams = picture_nothing_search.getLayoutParams();
                // A square a quarter of the screen width, for example 1080 px wide gives 270 ×
                // 270.
                mParams.width = (int)(getScreenSize().getWidth() * 0.25f);
                mParams.height = mParams.width;
                picture_nothing_search.setLayoutParams(mParams);
            }
        });
        picture_nothing_search.setOnClickListener(this);
        picture_detailed = findViewById(R.id.picture_detailed);
        picture_detailed_image = (ImageView)findViewById(R.id.picture_detailed_image);
        // Swipe detection compares the x position at finger down with the x position at finger up.
        // Nothing happens on move events.
        picture_detailed_image.setOnTouchListener(new View.OnTouchListener() {
            private float downX = 0;
            private float upX = 0;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = event.getX();
                    float offsetX = Math.abs(downX - upX);
                    // Movement over 25 px counts as a swipe. Anything shorter is treated as a tap,
                    // which hides the info panel.
                    if (offsetX > 25f) {
                        // With one picture or none, the swipe is consumed and nothing changes.
                        if (mPictures == null || mPictures.size() <= 1) {
                            return true;
                        }
                        // A finger moving left (down point right of the up point) goes to the next
                        // picture, and a finger moving right goes to the previous one.
                        if (downX > upX) {
                            show_picture_index++;
                        } else {
                            show_picture_index--;
                        }
                        // The index wraps at both ends. With 5 pictures, swiping past index 4
                        // gives 5, which becomes 0. Swiping back from 0 gives -1, which becomes 4.
                        show_picture_index = (show_picture_index < 0) ? mPictures.size() - 1 : show_picture_index;
                        show_picture_index = (show_picture_index >= mPictures.size()) ? 0 : show_picture_index;
                        showPicture();
                    } else {
                        picture_detailed_info.setVisibility(View.GONE);
                    }
                }
                // Returning true for every event claims the gesture from ACTION_DOWN, so ACTION_UP
                // is also delivered to this listener.
                return true;
            }
        });
        picture_detailed_infoicon = findViewById(R.id.picture_detailed_infoicon);
        picture_detailed_infoicon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (picture_detailed_infoicon.getLayoutParams() == null) {
                    return;
                }
                picture_detailed_infoicon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams mParams = picture_detailed_infoicon.getLayoutParams();
                if (orientationLandscape(PictureActivity.this)) {
                    // The info icon is sized with the back-button width weights.
                    mParams.width = (int)(getScreenSize().getWidth() * titlebar_back_width_weight_land);
                } else {
                    mParams.width = (int)(getScreenSize().getWidth() * titlebar_back_width_weight_port);
                }
                picture_detailed_infoicon.setLayoutParams(mParams);
            }
        });
        picture_detailed_infoicon.setOnClickListener(this);
        picture_detailed_rotate = findViewById(R.id.picture_detailed_rotate);
        picture_detailed_rotate.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (picture_detailed_rotate.getLayoutParams() == null) {
                    return;
                }
                picture_detailed_rotate.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams mParams = picture_detailed_rotate.getLayoutParams();
                if (orientationLandscape(PictureActivity.this)) {
                    mParams.width = (int)(getScreenSize().getWidth() * titlebar_back_width_weight_land);
                } else {
                    mParams.width = (int)(getScreenSize().getWidth() * titlebar_back_width_weight_port);
                }
                picture_detailed_rotate.setLayoutParams(mParams);
            }
        });
        picture_cloud = (ImageView)findViewById(R.id.picture_cloud);
        // Only cloud mode shows, sizes and wires the cloud button. In local mode it keeps the
        // visibility set by the layout.
        if (mediaType == MediaType.PICTURE_CLOUD) {
            picture_cloud.setVisibility(View.VISIBLE);
            picture_cloud.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (picture_cloud.getLayoutParams() == null) {
                        return;
                    }
                    picture_cloud.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.LayoutParams mParams = picture_cloud.getLayoutParams();
                    // Square, one eighth of the screen height in landscape or of the width in
                    // portrait. For example, a portrait width of 1080 px gives 135 × 135.
                    mParams.height = mParams.width = (int)(0.125f * (orientationLandscape(PictureActivity.this) ? getScreenSize().getHeight() : getScreenSize().getWidth()));
                    picture_cloud.setLayoutParams(mParams);
                }
            });
            picture_cloud.setOnClickListener(this);
        }
        picture_detailed_rotate.setOnClickListener(this);
        picture_detailed_info = findViewById(R.id.picture_detailed_info);
        picture_detailed_filename = (TextView)findViewById(R.id.picture_detailed_filename);
        picture_detailed_capturetime = (TextView)findViewById(R.id.picture_detailed_capturetime);
        picture_detailed_resolution = (TextView)findViewById(R.id.picture_detailed_resolution);
        picture_detailed_filesize = (TextView)findViewById(R.id.picture_detailed_filesize);
        picture_detailed_storage = (TextView)findViewById(R.id.picture_detailed_storage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_back:
                // With the detail view open, back only closes it. Otherwise the activity finishes.
                if (onInterceptBack()) {
                    return;
                }
                finish();
                break;
            case R.id.titlebar_menu: {
                    showMenu();
                    break;
                }
            case R.id.picture_nothing_search: {
                    showPictures();
                    // Searching again just re-reads the gallery and always reports completion.
                    tipSuccess(R.string.gallery_search_complete);
                    break;
                }
            case R.id.picture_detailed_infoicon: {
                    int visibility = picture_detailed_info.getVisibility();
                    // Toggles the details panel between visible and gone.
                    picture_detailed_info.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
                }
            case R.id.picture_detailed_rotate: {
                    pictureRotate();
                    break;
                }
            case R.id.picture_cloud: {
                    showPopupPicturesWindowView();
                    break;
                }
            default:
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

    private void showMenu() {
        List<String> menu = new ArrayList<>();
        // The four-item menu appears only when there are pictures. Otherwise a single rescan item
        // is offered.
        if (mPictures != null && mPictures.size() > 0) {
            menu.add(getStringValue(R.string.gallery_menu_selectall_title));
            menu.add(getStringValue(R.string.gallery_menu_deselect_title));
            menu.add(getStringValue(R.string.gallery_menu_delete_title));
            menu.add(getStringValue(R.string.gallery_menu_share_title));
            BottomMenu.show(menu.toArray(new String[menu.size()]))
                .setMessage(getStringValue(R.string.picture_title) + "\n")
                .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                    @Override
                    public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                        // The index follows the order the items were added above: 0 select all, 1
                        // deselect, 2 delete, 3 share.
                        switch (index) {
                            case 0: {
                                    if (mPicturesAdapter != null) {
                                        mPicturesAdapter.selectAllPictures();
                                    }
                                    break;
                                }
                            case 1: {
                                    if (mPicturesAdapter != null) {
                                        mPicturesAdapter.clearSelectedPictures();
                                    }
                                    break;
                                }
                            case 2: {
                                    onDeleteSelectedAction();
                                    break;
                                }
                            case 3: {
                                    onShareSelectedAction();
                                    break;
                                }
                            default:
                                    break;
                        }
                        return false;
                    }
                });
        } else {
            menu.add(getStringValue(R.string.gallery_menu_searchagain_title));
            BottomMenu.show(menu.toArray(new String[menu.size()]))
                .setMessage(getStringValue(R.string.picture_title) + "\n")
                .setOnMenuItemClickListener(new OnMenuItemClickListener<BottomMenu>() {
                    @Override
                    public boolean onClick(BottomMenu dialog, CharSequence text, int index) {
                        // This is the only item, so the index is not checked.
                        showPictures();
                        tipSuccess(R.string.gallery_search_complete);
                        return false;
                    }
                });
        }
    }

    /**
     * 分享选中的图片
     */
    private void onShareSelectedAction() {
        if (mPicturesAdapter != null && mPicturesAdapter.getSelectedPictures().size() > 0) {
            List<PictureUri> selected = mPicturesAdapter.getSelectedPictures();
            // At most 9 pictures can be shared at once. Selecting 10 shows a failure tip instead.
            if (selected.size() > 9) {
                tipFailed(R.string.gallery_menu_failed_sharemax);
                return;
            }
            Intent mIntent = new Intent();
            if (selected.size() == 1) {
                mIntent.setAction(Intent.ACTION_SEND);
                mIntent.putExtra(Intent.EXTRA_STREAM, selected.get(0).picture_uri);
                mIntent.setType("image/jpeg");
            } else {
                ArrayList<Uri> uris = new ArrayList<>();
                for (PictureUri uri: selected) {
                    uris.add(uri.picture_uri);
                }
                mIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                mIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                mIntent.setType("image/*");
            }
            // The chooser lets the user pick the target app each time.
            startActivity(Intent.createChooser(mIntent, getStringValue(R.string.gallery_share_picture_title)));
        } else {
            tipFailed(R.string.gallery_menu_failed_noselected);
        }
    }

    /**
     * 删除选中的图片
     */
    private void onDeleteSelectedAction() {
        if (mPicturesAdapter != null && mPicturesAdapter.getSelectedPictures().size() > 0) {
            // Deletion starts only after confirmation. The cancel button has no listener.
            show_message_dialog(R.string.gallery_delete_title, R.string.gallery_delete_message,
                R.string.gallery_delete_ok, new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog baseDialog, View v) {
                        // The selection is checked again at confirmation time because it may
                        // change while the dialog is open.
                        if (mPicturesAdapter != null && mPicturesAdapter.getSelectedPictures().size() > 0) {
                            waitMessage(getStringValue(R.string.gallery_deleta_deleting));
                            // Deletion runs off the main thread. The grid refresh is posted back
                            // through picture_gridview.post because showPictures touches views.
                            new Thread(() -> {
                                mPicturesAdapter.deleteSelectedPictures();
                                WaitDialog.dismiss();
                                picture_gridview.post(() -> showPictures());
                            }).start();
                        }
                        return false;
                    }
                }, R.string.gallery_delete_cancle, null, true);
        } else {
            tipFailed(R.string.gallery_menu_failed_noselected);
        }
    }

    /**
     * BACK事件拦截，大图情况下
     */
    private boolean onInterceptBack() {
        // Only an open detail view intercepts back. It then restores the title for the media type,
        // the menu, the grid and, in cloud mode, the cloud button.
        if (picture_detailed.getVisibility() == View.VISIBLE) {
            picture_detailed.setVisibility(View.GONE);
            if (mediaType == MediaType.PICTURE_LOCAL) {
                titlebar_title.setText(getStringValue(R.string.picture_title));
            } else {
                titlebar_title.setText(getStringValue(R.string.popup_cloud_pictures_title));
            }
            titlebar_menu.setVisibility(View.VISIBLE);
            picture_gridview.setVisibility(View.VISIBLE);
            is_show_picture = false;
            if (mediaType == MediaType.PICTURE_CLOUD) {
                picture_cloud.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * 展示主界面所有图片
     */
    private void showPictures() {
        // Re-queried on every call so that deletions, downloads and rescans show up.
        mPictures = GalleryHelper.getPictures(mediaType);
        // Both branches hide the detail view. A null or empty list shows the nothing view instead
        // of the grid.
        if (mPictures != null && mPictures.size() > 0) {
            picture_gridview.setVisibility(View.VISIBLE);
            picture_nothing.setVisibility(View.GONE);
            picture_detailed.setVisibility(View.GONE);
        } else {
            picture_gridview.setVisibility(View.GONE);
            picture_nothing.setVisibility(View.VISIBLE);
            picture_detailed.setVisibility(View.GONE);
        }
        // The adapter and click listener are set once per grid. Later calls only swap the list.
        if (mPicturesAdapter == null) {
            mPicturesAdapter = new PicturesAdapter(this, mPictures);
            picture_gridview.setAdapter(mPicturesAdapter);
            picture_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The grid position equals the index into mPictures because the adapter
                    // receives the same list.
                    show_picture_index =  pos;
                    showPicture();
                }
            });
            if (selected != null && selected.size() > 0) {
                // Restores the selection saved by onConfigurationChanged.
                mPicturesAdapter.setSelectedPictures(selected);
            }
        }
        mPicturesAdapter.setPictures(mPictures);
    }

    /**
     * 展示大图
     */
    private void showPicture() {
        // An index outside the list leaves the screen unchanged.
        if (mPictures == null || mPictures.size() <= 0 || show_picture_index < 0 || show_picture_index >= mPictures.size()) {
            return;
        }
        is_show_picture = true;
        // Each picture starts unrotated, so the first tap on rotate turns it by 90 degrees.
        mAngle = Angle.ANGLE_0;
        titlebar_menu.setVisibility(View.GONE);
        picture_gridview.setVisibility(View.GONE);
        picture_detailed.setVisibility(View.VISIBLE);
        picture_cloud.setVisibility(View.GONE);
        // The title shows the 1-based position, for example index 2 of 10 shows "3 / 10".
        titlebar_title.setText((show_picture_index + 1) + " / " + mPictures.size());
        // Glide loads asynchronously and shows the error icon if the Uri cannot be loaded.
        Glide.with(this)
            .load(mPictures.get(show_picture_index).picture_uri)
            .error(R.mipmap.ic_picture_error)
            .into(picture_detailed_image);
        PictureDetails details = GalleryHelper.getPictureDetails(mPictures.get(show_picture_index));
        // A picture gone from the gallery has no details; its fields stay empty.
        if (details == null) details = new PictureDetails();
        picture_detailed_filename.setText(details.picture_name);
        picture_detailed_capturetime.setText(details.picture_capturetime);
        picture_detailed_resolution.setText(details.picture_resolution);
        // The raw size is formatted for display by getFileSize.
        picture_detailed_filesize.setText(getFileSize(details.picture_filesize));
        picture_detailed_storage.setText(details.picture_storage);
    }

    /**
     * 图片旋转
     */
    private void pictureRotate() {
        // Each tap decodes the file again from its Uri and rotates that original by the next
        // cumulative angle, so rotations never compound on an already rotated copy.
        if (mPictures == null || mPictures.size() <= 0 || show_picture_index < 0) {
            return;
        }
        Bitmap mBitmap = null;
        // Try-with-resources closes the stream. Any failure leaves mBitmap null, and the method
        // then does nothing.
        try (InputStream input = getContentResolver().openInputStream(mPictures.get(show_picture_index).picture_uri)) {
            mBitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBitmap != null) {
            // bitmapToMat copies the pixels into a Mat so that OpenCV's Core.rotate can work on
            // them.
            Mat image = new Mat();
            Utils.bitmapToMat(mBitmap, image);
            Mat dst = new Mat();
            // For a 4000 × 3000 file: the first tap turns it 90° clockwise into a new 3000 × 4000
            // bitmap. The second turns the original 180°, which keeps 4000 × 3000. The third turns
            // it 90° counterclockwise (270° clockwise). The fourth shows the original and resets
            // to 0.
            switch (mAngle) {
                case ANGLE_0:
                    Core.rotate(image, dst, Core.ROTATE_90_CLOCKWISE);
                    mAngle = Angle.ANGLE_90;
                    // Quarter turns swap width and height, so matToBitmap is given a new bitmap
                    // with the swapped size.
                    mBitmap = Bitmap.createBitmap(mBitmap.getHeight(), mBitmap.getWidth(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(dst, mBitmap);
                    break;
                case ANGLE_90:
                    Core.rotate(image, dst, Core.ROTATE_180);
                    mAngle = Angle.ANGLE_180;
                    // A half turn keeps the size, so the decoded bitmap itself receives the
                    // rotated pixels.
                    Utils.matToBitmap(dst, mBitmap);
                    break;
                case ANGLE_180:
                    Core.rotate(image, dst, Core.ROTATE_90_COUNTERCLOCKWISE);
                    mAngle = Angle.ANGLE_270;
                    mBitmap = Bitmap.createBitmap(mBitmap.getHeight(), mBitmap.getWidth(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(dst, mBitmap);
                    break;
                case ANGLE_270:
                    // No rotation is applied, so the freshly decoded original is shown.
                    mAngle = Angle.ANGLE_0;
                    break;
                default:
                    break;
            }
            // The rotated bitmap replaces the displayed image only. The file on disk is not
            // changed.
            Glide.with(this)
                .load(mBitmap)
                .error(R.mipmap.ic_picture_error)
                .into(picture_detailed_image);
            // The Mats hold native memory and are released explicitly after each rotation.
            image.release();
            dst.release();
        }
    }

    private ServiceConnection socket_connect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type to reach the service instance.
            mSocketService = ((SocketServiceBinder)service).getSocketService();
            e("设备Socket服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mSocketService = null;
        }
    };

    private ServiceConnection ftpclient_connect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The FTP service instance is kept for listing and downloading device files.
            mFtpClientService = ((FtpClientServiceBinder)service).getFtpClientService();
            e("设备Ftp服务绑定成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFtpClientService = null;
        }
    };

    /**
     * One shared listener serves the popup's four buttons, distinguished by view id.
     */
    private View.OnClickListener mPopupPicturesWindowViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.cloud_files_selectall) {
                if (mCloudFilesAdapter != null) {
                    // The tag starts as true and is flipped by onSelect. True means the next click
                    // selects all, and false means it clears the selection.
                    boolean selectall = (boolean)view.getTag();
                    if (selectall) {
                        mCloudFilesAdapter.selectAll();
                    } else {
                        mCloudFilesAdapter.deselect();
                    }
                }
            } else if (view.getId() == R.id.cloud_files_retry) {
                getDeviceFTPPictures();
            } else if (view.getId() == R.id.cloud_files_download) {
                if (mCloudFilesAdapter != null) {
                    List<CloudFile> selected = mCloudFilesAdapter.getSelectFiles();
                    if (selected != null && selected.size() > 0) {
                        // The selection is copied into a new list before being passed to the
                        // service. The popup selection is then cleared.
                        List<CloudFile> downloadfiles = new ArrayList<>();
                        for (CloudFile file: selected) {
                            downloadfiles.add(file);
                        }
                        mFtpClientService.downloadFiles(downloadfiles, FTPType.PICTURES);
                        mCloudFilesAdapter.deselect();
                    }
                }
            } else if (view.getId() == R.id.cloud_files_title_close) {
                if (mPopupPicturesWindowView != null) {
                    mPopupPicturesWindowView.dismiss();
                }
            }
        }
    };

    private void makePopupPicturesWindowView() {
        if (mPopupPicturesWindowView == null) {
            // 68% of the screen height at full width, for example 2400 px tall gives 1632 px.
            int height = (int)((getScreenSize().getHeight()) * 0.68f);
            // The context is localized to the saved language so that the popup strings follow the
            // app language.
            mPopupPicturesWindowView = new CommonPopupWindow.Builder(getLanguageContext(this,
                getLanguage()))
                .setView(R.layout.popup_device_cloud_file)
                .setWidthAndHeight(LinearLayout.LayoutParams.MATCH_PARENT, height)
                .setOutsideTouchable(true)
                .create();
            mPopupPicturesWindowView.setFocusable(true);
            View mView = mPopupPicturesWindowView.getContentView();
            cloud_files_title_message = (TextView)mView.findViewById(R.id.cloud_files_title_message);
            cloud_files_title_message.setText(getStringValue(R.string.popup_cloud_pictures_title));
            cloud_files_title_close = mView.findViewById(R.id.cloud_files_title_close);
            cloud_files_content_listview = (ListView)mView.findViewById(R.id.cloud_files_content_listview);
            cloud_files_content_tips_layout = mView.findViewById(R.id.cloud_files_content_tips_layout);
            cloud_files_content_tips_image = (ImageView)mView.findViewById(R.id.cloud_files_content_tips_image);
            cloud_files_content_tips_message = (TextView)mView.findViewById(R.id.cloud_files_content_tips_message);
            cloud_files_menu_layout = mView.findViewById(R.id.cloud_files_menu_layout);
            cloud_files_selectall = (TextView)mView.findViewById(R.id.cloud_files_selectall);
            // The button starts in select-all mode until onSelect reports otherwise.
            cloud_files_selectall.setTag(true);
            cloud_files_retry = mView.findViewById(R.id.cloud_files_retry);
            cloud_files_download = mView.findViewById(R.id.cloud_files_download);
            cloud_files_selectall.setOnClickListener(mPopupPicturesWindowViewClick);
            cloud_files_retry.setOnClickListener(mPopupPicturesWindowViewClick);
            cloud_files_download.setOnClickListener(mPopupPicturesWindowViewClick);
            cloud_files_title_close.setOnClickListener(mPopupPicturesWindowViewClick);
        }
        // Every opening refreshes the file list, even when the popup is reused.
        getDeviceFTPPictures();
    }

    private void getDeviceFTPPictures() {
        // A request is sent only when both services are bound and the socket reports a connection.
        // The answer arrives later as a CloudFileEvent. Otherwise the popup shows the disconnected
        // state with no menu.
        if (mSocketService != null && mFtpClientService != null && mSocketService.isConnect()) {
            mFtpClientService.getDeviceFiles(mSocketService.getConnectionDevice(), FTPType.PICTURES);
            updatePopupPicturesWindowView(CloudState.CLOUD_OBTAINING);
        } else {
            updatePopupPicturesWindowView(CloudState.CLOUD_DISCONNECT);
        }
    }

    /**
     * Delivered on the main thread, so views can be updated directly. Only picture-type events are
     * handled: start shows obtaining, success shows the list or the empty state depending on the
     * service's file list, and any other code shows failed with retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudFileEvent(CloudFileEvent cloudFileEvent) {
        if (cloudFileEvent.type == FTPType.PICTURES) {
            if (cloudFileEvent.code == CloudFileEvent.CLOUD_GET_START) {
                updatePopupPicturesWindowView(CloudState.CLOUD_OBTAINING);
            } else if (cloudFileEvent.code == CloudFileEvent.CLOUD_GET_SUCCESS) {
                List<CloudFile> files = mFtpClientService.getFtpFiles(FTPType.PICTURES);
                if (files != null && files.size() > 0) {
                    showFTPPictures();
                } else {
                    updatePopupPicturesWindowView(CloudState.CLOUD_OBTAINED_EMPRT);
                }
            } else {
                updatePopupPicturesWindowView(CloudState.CLOUD_OBTAINED_FAILED);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureDownloadEvent(PictureDownloadEvent event) {
        // The cloud list is replaced with the service's current list on each event, so per-file
        // state stays current.
        if (mCloudFilesAdapter != null && mFtpClientService != null) {
            mCloudFilesAdapter.setFiles(mFtpClientService.getFtpFiles(FTPType.PICTURES));
        }
        // Code 2 rescans the local pictures so a finished download shows up in the grid. The cloud
        // list is refreshed for every download event.
        // An open picture is closed first, as back does, so the grid comes back whole.
        if (event.code == PictureDownloadEvent.DOWNLOAD_FILE_SUCCESS) {
            onInterceptBack();
            showPictures();
        }
    }

    /**
     * The state is set first so the list view becomes visible. A new adapter is created on each
     * successful fetch, with this activity as its selection callback.
     */
    private void showFTPPictures() {
        updatePopupPicturesWindowView(CloudState.CLOUD_OBTAINED);
        mCloudFilesAdapter = new CloudFilesAdapter(getLanguageContext(this, getLanguage()),
            mFtpClientService.getFtpFiles(FTPType.PICTURES));
        mCloudFilesAdapter.setOnCloudFileCallback(this);
        cloud_files_content_listview.setAdapter(mCloudFilesAdapter);
    }

    @Override
    public void onSelect(List<CloudFile> selected, boolean selectall, boolean hasall) {
        if (selected.size() <= 0) {
            cloud_files_download.setEnabled(false);
        } else {
            cloud_files_download.setEnabled(true);
        }
        if (selectall) {
            cloud_files_selectall.setText(getStringValue(R.string.popup_cloud_menu_deselect));
            cloud_files_selectall.setTag(false);
        } else {
            cloud_files_selectall.setText(getStringValue(R.string.popup_cloud_menu_select_all));
            cloud_files_selectall.setTag(true);
        }
        cloud_files_selectall.setEnabled(hasall);
    }

    private void updatePopupPicturesWindowView(CloudState state) {
        // The animation is cleared and nulled on every call, so only the obtaining state runs it,
        // and it is loaded afresh each time.
        cloud_files_content_tips_image.clearAnimation();
        cloud_obtaining_animation = null;
        // Expects the popup views already found by makePopupPicturesWindowView. Disconnected and
        // obtaining hide the menu. Failed and empty show only retry. Obtained shows the list with
        // select all and download.
        if (state == CloudState.CLOUD_DISCONNECT) {
            cloud_files_content_listview.setVisibility(View.GONE);
            cloud_files_content_tips_layout.setVisibility(View.VISIBLE);
            cloud_files_content_tips_image.setImageResource(R.mipmap.cloud_files_disconneced);
            cloud_files_content_tips_message.setText(getStringValue(R.string.popup_cloud_disconnected));
            cloud_files_menu_layout.setVisibility(View.GONE);
        } else if (state == CloudState.CLOUD_OBTAINING) {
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

    private void showPopupPicturesWindowView() {
        makePopupPicturesWindowView();
        // A popup already showing is dismissed and then shown again at the bottom, using the title
        // bar as the window anchor.
        if (mPopupPicturesWindowView.isShowing()) {
            mPopupPicturesWindowView.dismiss();
        }
        mPopupPicturesWindowView.showAtLocation(titlebar_layout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected int onLayout() {
        return R.layout.activity_pictures;
    }

}
