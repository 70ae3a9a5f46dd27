/*
 * Runs once per process at startup. It stores the application context in a static field that
 * Config and other classes read through getAppContext, loads OpenCV, sets DialogX's global look,
 * and asks the system for a Wi-Fi network to bind the whole process to. It also keeps the
 * currently selected device model in a static field, starting as TYPE_Z01 and shared by every
 * caller of setDeviceType and getDeviceType. The context is stored first because initOpenCV and
 * initDialogX both pass global_context on.
 */
package com.torrara.arma;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.torrara.arma.helper.Alog;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.style.IOSStyle;
import com.kongzue.dialogx.util.TextInfo;

import org.opencv.android.InstallCallbackInterface;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * 全局Applicaton
 */
public class Z01Application extends Application {

    private static Context global_context;  // 全局上下文
    private static Config.DeviceType device_type = Config.DeviceType.TYPE_Z01;

    @Override
    public void onCreate() {
        super.onCreate();
        if (null == global_context) {
            global_context = getApplicationContext();
        }
        initOpenCV();

        //  dialogx初始化
        initDialogX();
        bindWifiNetwork();
    }

    /**
     * 将进程绑定到WIFI网络
     */
    private void bindWifiNetwork() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // Asks only for networks with Wi-Fi transport, so the callback fires for Wi-Fi even when
        // mobile data is the default route.
        NetworkRequest request =
                new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

            /**
             * 网络可用的回调
             */
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                try {
                    // Binding routes all of this process's sockets over this network; any
                    // exception is ignored, which leaves the default routing in place.
                    connectivityManager.bindProcessToNetwork(network);   // 绑定网络的核心方法
                } catch (Exception e) {
                }
            }

            /**
             * 网络丢失的回调
             */
            @Override
            public void onLost(Network network) {
                super.onLost(network);

                try {
                    // Passing null clears the binding, so traffic falls back to the system default
                    // network.
                    connectivityManager.bindProcessToNetwork(null);
                } catch (Exception e) {
                }
            }
        };

        try {
            // requestNetwork keeps the callback active, so the binding follows Wi-Fi each time it
            // appears or is lost.
            connectivityManager.requestNetwork(request, networkCallback);
        } catch (Exception e) {
        }
    }

    private void initDialogX() {
        DialogX.init(global_context);
        DialogX.globalTheme = DialogX.THEME.LIGHT;
        DialogX.globalStyle = IOSStyle.style();
        DialogX.autoShowInputKeyboard = false;
        DialogX.onlyOnePopTip = true;
        DialogX.autoRunOnUIThread = true;

        // One TextInfo object serves both buttons and menus, so changing it later changes both.
        TextInfo button_text_info = new TextInfo();
        button_text_info.setFontColor(getResources().getColor(R.color.torrara_green));
        DialogX.buttonTextInfo = button_text_info;
        DialogX.menuTextInfo = button_text_info;

        DialogX.tipBackgroundColor = Color.WHITE;
        DialogX.cancelableTipDialog = true;

        TextInfo tip_text_info = new TextInfo();
        tip_text_info.setFontColor(Color.BLACK);
        DialogX.tipTextInfo = tip_text_info;
    }

    private void initOpenCV() {
        // initDebug tries the libraries packaged with the app; only if that fails does initAsync
        // ask for OpenCV 3.0.0 through the external OpenCV Manager, which calls back later.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, global_context, opencv_init_callback);
        } else {
            opencv_init_callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate calls initOpenCV; neither
     * method looks at its arguments, and each only writes a log line.
     */
    private LoaderCallbackInterface opencv_init_callback = new LoaderCallbackInterface() {
        @Override
        public void onManagerConnected(int status) {
            Alog.e("opencv初始化成功");
        }

        @Override
        public void onPackageInstall(int operation, InstallCallbackInterface callback) {
            Alog.e("opencv初始化成功");
        }
    };

    public static Context getAppContext() {
        return global_context;
    }

    public static void setDeviceType(Config.DeviceType device_type) { Z01Application.device_type = device_type; }
    public static Config.DeviceType getDeviceType() { return device_type; }
}
