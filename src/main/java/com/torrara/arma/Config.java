/*
 * Central constants for the app: the runtime permission request, network ports, multicast address
 * and timeouts, FTP login and folders, media file naming, and the enums other classes use for
 * device model, display, palette, zoom, distance and media state. The media folder names and
 * PARAM_MEDIA_TYPE are computed from Z01Application.getAppContext() when this class is first
 * loaded. Config must therefore not be touched before Z01Application.onCreate has stored the
 * context, or that call returns null and class initialization fails.
 */
package com.torrara.arma;

import android.Manifest;
import android.util.Size;

public class Config {

    /**
     * Not final, unlike most fields here, so code elsewhere can reassign it at runtime and every
     * reader then sees the new value.
     */
    public static int PERMISSIONS_CODE      = 1001;// 动态权限申请标识码
    /**
     * The array is not final and its elements can be replaced, so the set of requested permissions
     * is shared, changeable state.
     */
    public static String[] permissions      = new String[] {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK
    };// 动态权限申请列表

    public static final int TCP_CONN_PORT   = 8080;             // tcp连接服务器端口号



    public static final int UDP_GROUP_PORT                      = 3702;             // udp多播端口号
    public static final String UDP_GROUP_HOST                   = "239.255.255.250";// udp多播主机地址
    /**
     * The timeouts and the interval in this block are milliseconds, as the heartbeat's 1000 for
     * one second shows; DEVICE_DISTANCE_FREQUENCY and VIDEO_REPLAY_COUNT are counts, not times.
     */
    public static final int HEARTBEAT_INTERVAL                  = 1000;             // 心跳包间隔1秒一次
    public static final int INFOTYPE_TIMEOUT                    = 5000;             // 获取设备信息超时时间
    public static final int PLAY_FRAME_TIMEOUT                  = 3000;             // 读取预览下一帧数据超时间
    public static final int UDP_SEARCH_TIMEOUT                  = 5000;             // 搜索UDP设备5秒搜索一次
    /**
     * Both distance settings are non-final, so they can be tuned at runtime rather than fixed at
     * compile time.
     */
    public static int DEVICE_DISTANCE_FREQUENCY                 = 2;                // 查询设备距离的频率（单位：次）
    public static int DEVICE_DISTANCE_TIMEOUT                   = 5000;             // 设备读取距离超时时间
    public static final int VIDEO_REPLAY_COUNT                  = 5;                // 视频无效回传的最大次数

    public static final String FTP_USER                         = "thermal";        // FTP登录用户名
    public static final String FTP_PWD                          = "1234";           // FTP登录密码
    public static final String FTP_VIDEO_DIR                    = "/Video";         // FTP视频目录
    public static final String FTP_PICTURE_DIR                  = "/Photo";         // FTP图片目录
    public static final int FTP_PORT                            = 2121;             // FTP端口号

    /**
     * Evaluated once at class load: with an app_name of, say, Camera the folder is "Camera
     * Pictures", and a later locale change does not update it.
     */
    public static final String MEDIA_IMAGE_FOLDER               = Z01Application.getAppContext().getString(R.string.app_name) + " Pictures";                                 // 本地图片路径
    public static final String MEDIA_IMAGE_FOLDER_CLOUD         = Z01Application.getAppContext().getString(R.string.app_name) + " Download Pictures";                        // 下载图片路径
    public static final String MEDIA_VIDEO_FOLDER               = Z01Application.getAppContext().getString(R.string.app_name) + " Videos";                                   // 本地视频路径
    public static final String MEDIA_VIDEO_FOLDER_CLOUD         = Z01Application.getAppContext().getString(R.string.app_name) + " Download Videos";                          // 下载视频路径

    public static final String MOVIES_SUFFIX                    = ".MP4";           // 设备视频文件后缀名
    public static final String PICTURS_SUFFIX                   = ".JPG";           // 设备图片文件后缀名

    /**
     * 1280 by 960 is a 4:3 frame.
     */
    public static final Size MEDIA_RESOLUTION                   = new Size(1280, 960);  // 设备采集照片分辨率

    /**
     * Built from the package name. For the package in BuildConfig.APPLICATION_ID this is
     * "com.torrara.arma.GALLERY_MEDIA_TYPE".
     */
    public static final String PARAM_MEDIA_TYPE                 = Z01Application.getAppContext().getPackageName() + ".GALLERY_MEDIA_TYPE";  // 查看媒体类型参数


    public enum DeviceVersionType {
        UNCONFIRMED(),              // 未确定版本号
        VERSION_37(),               // 标准版版本号
        VERSION_38();               // 专业版版本号
    }

    public enum DeviceScreen {
        SCREEN_CLOSE(),             //息屏
        SCREEN_DISPLAY(),           //点亮
    }

    /**
     * Each constant stores the model string that getType returns, so a lookup by that string must
     * match it exactly, prefix included.
     */
    public enum DeviceType {
        TYPE_Z01("HT-Z01"),         // 标准版
        TYPE_Z02("HT-Z02"),
        TYPE_ZL02("HT-ZL02"),
        TYPE_ZL03("HT-ZL03"),
        TYPE_Z03("HT-Z03"),
        TYPE_ZL04("HT-ZL04"),
        TYPE_Z04("HT-Z04"),
        TYPE_ZL05("HT-ZL05"),
        TYPE_Z05("HT-Z05"),
        TYPE_Z11("HT-Z11"),
        TYPE_ZL11("HT-ZL11"),
        TYPE_Z12("HT-Z12"),
        TYPE_ZL12("HT-ZL12"),
        TYPE_Z14("HT-Z14"),
        TYPE_ZL14("HT-ZL14"),

        /**
         * These six strings have no "HT-" prefix, unlike the constants above and below.
         */
        TYPE_Z16("Z16"),
        TYPE_ZL16("ZL16"),
        TYPE_Z17("Z17"),
        TYPE_ZL17("ZL17"),
        TYPE_Z18("Z18"),
        TYPE_ZL18("ZL18"),

        TYPE_Z10("HT-Z10"),         // 专业版
        TYPE_ZL10("HT-ZL10"),
        TYPE_Z13("HT-Z13"),
        TYPE_ZL13("HT-ZL13"),
        TYPE_Z15("HT-Z15"),
        TYPE_ZL15("HT-ZL15");

        /**
         * Assigned only by the constructor, so each constant's value stays fixed even though the
         * field is not final.
         */
        private String TYPE;
        DeviceType(String TYPE) {
            this.TYPE = TYPE;
        }
        public String getType() { return TYPE; }
    }

    public enum SCENE {
        STANDARD(),     //标准
        CITY(),         //城市
        FOREST(),       //森林
        CUSTOM();       //自定义
    }

    public enum PALETTE {
        WHITEHOT(),     //白热
        BLACKHOT(),     //黑热
        FIREHOT(),      //红热
        RAINBOW(),      //彩虹
        IRON(),         //彩铁
        COOL(),         //冷暖
        INFRARED();     //红外
    }

    /**
     * No factor is stored; the multiplier exists only in the constant name, so code needing 2, 4
     * or 8 must map the constant itself.
     */
    public enum Zoom {
        ZOOM_1X(),      //1倍缩放
        ZOOM_2X(),      //2倍缩放
        ZOOM_4X(),      //4倍缩放
        ZOOM_8X();      //8倍缩放
    }

    public enum Language {
        ENGLISH(),      //英文
        RUSSIAN();      //俄语
    }

    /**
     * getUnit returns the label string, for example "yard" for UNIT_YARD.
     */
    public enum DistanceUnitType {
        UNIT_M("m"),    //米制
        UNIT_YARD("yard"); //码
        private String unit;
        DistanceUnitType(String unit) {
            this.unit = unit;
        }
        public String getUnit() { return unit; }
    }

    /**
     * The constants hold no degree value; declaration order runs 0, 90, 180, 270, so ordinal times
     * 90 gives the angle.
     */
    public enum Angle {
        ANGLE_0(),      //0度，竖屏
        ANGLE_90(),     //90度，横屏
        ANGLE_180(),    //180度，反转竖屏
        ANGLE_270();    //270度，反转横屏
    }

    public enum FTPType {
        PICTURES(),     // FTP下载图片
        VIDEOS();       // FTP下载视频
    }

    public enum DistanceState {
        DISTANCE_CLOSE(),    // 测距关闭
        DISTANCE_SINGLE(),   // 单次测距
        DISTANCE_CONTINUOUS();// 连续测距
    }

    public enum MediaType {
        PICTURE_LOCAL(),        // 本地图片
        PICTURE_CLOUD(),        // 云图片
        VIDEO_LOCAL(),          // 本地视频
        VIDEO_CLOUD();          // 云视频
    }
}
