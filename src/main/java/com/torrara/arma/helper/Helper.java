/*
 * Static helpers for language selection, screen and unit conversion from the application context's
 * display metrics, local network checks (IPv4 addresses, free ports, Wi-Fi DHCP state),
 * device-type matching, and formatting or parsing of durations, distances and cloud file names.
 * The methods are independent of each other. The static formatter is their only shared state, and
 * supportVerification also sets the application's device type.
 */
package com.torrara.arma.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;

import com.torrara.arma.Config;
import com.torrara.arma.Z01Application;
import com.torrara.arma.bean.SceneCustomMaxConfig;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Helper {
    /**
     * Used by parse_cloud_time to parse stamps; its 15-character pattern length is also the
     * shortest stamp accepted.
     */
    private static SimpleDateFormat cloud_simple_format = new SimpleDateFormat("yyyyMMdd_HHmmss");

    public static Config.Language getSystemLanguage() {
        // Only the first default locale counts: "ru" in any case gives RUSSIAN, and every other
        // language, or a null locale, gives ENGLISH.
        Locale locale = LocaleList.getDefault().get(0);
        if (locale != null) {
            if (locale.getLanguage().equalsIgnoreCase("ru")) {
                return Config.Language.RUSSIAN;
            } else {
                return Config.Language.ENGLISH;
            }
        }
        return Config.Language.ENGLISH;
    }

    public static Size getScreenSize() {
        Context application = Z01Application.getAppContext();
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        int sw = metrics.widthPixels;
        int sh = metrics.heightPixels;
        return new Size(sw, sh);
    }

    public static boolean orientationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * convert dip to pixel
     */
    public static int dip2px(float dpValue) {
        Context application = Z01Application.getAppContext();
        final float scale = application.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * convert sp to pixel
     */
    public static int sp2px(float sp) {
        Context application = Z01Application.getAppContext();
        // scaledDensity also carries the user's font-size setting, so larger text settings give
        // more pixels per sp.
        final float scale = application.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static List<String> getNetAddress() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface intface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(intface.getInetAddresses())) {
                    // Keeps non-IPv6 addresses except the literal 127.0.0.1. An exception while
                    // walking the interfaces is printed and the addresses found so far are
                    // returned, so the list can be empty or partial but is never null.
                    if (!(inetAddress instanceof Inet6Address)
                            && !TextUtils.isEmpty(inetAddress.getHostAddress())
                            && !inetAddress.getHostAddress().equals("127.0.0.1")) {
                        addresses.add(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addresses;
    }

    /**
     *
     * @param port 端口
     * @return -1：不存在可用的端口
     */
    public static int getUsingPort(int port) {
        int getPort = -1;
        // Returns the first port from the start upward that isPortUsing reports free, or -1. A
        // start above 65535 gives -1 at once, and a start of 0 gives 0 because binding port 0 lets
        // the system pick a free port.
        for (int i = port;i <= 65535; i++) {
            if (!isPortUsing(i)) {
                getPort = i;
                break;
            }
        }
        return getPort;
    }

    public static boolean isPortUsing(int port) {
        ServerSocket serverSocket;
        try {
            // Any IOException from binding counts as in use. A successful bind is closed at once,
            // so a port reported free is only known free at the moment of the check.
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }
        try {
            serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isConnectWLAN() {
        Context application = Z01Application.getAppContext();
        WifiManager wifiManager = (WifiManager)application.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return false;
        }

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return false;
        }

        // True only when the DHCP info names a non-zero server address; a missing WifiManager or
        // DhcpInfo gives false.
        return dhcpInfo.serverAddress != 0;
    }

    public static boolean supportVerification(String dvalue) {
        if (TextUtils.isEmpty(dvalue)) {
            return false;
        }

        for (Config.DeviceType type : Config.DeviceType.values()) {
            // Trimmed, case-insensitive match against each DeviceType's getType in enum order. The
            // first match is stored as the application's device type, and no match leaves the
            // stored type unchanged.
            if (dvalue.trim().equalsIgnoreCase(type.getType())) {
                Z01Application.setDeviceType(type);
                return true;
            }
        }
        return false;
    }

    /**
     * Input is in milliseconds and hours wrap at a full day, so 3,723,000 ms gives "01: 02: 03"
     * and 25 hours shows as 01; only values under 10 are zero-padded.
     */
    public static String getDurationText(long duration) {
        // H: M：S
        long hour = duration % (1000L * 60 * 60 * 24) / (1000L * 60 * 60);
        long minute = (duration % (1000L * 60 * 60)) / (1000L * 60);
        long seconds = (duration % (1000L * 60)) / 1000L;
        return  (hour < 10 ? ("0" + hour) : hour) + ": " +
                (minute < 10 ? ("0" + minute) : minute) + ": " +
                (seconds < 10 ? ("0" + seconds) : seconds);
    }

    public static Context getLanguageContext(Context context, Config.Language language) {
        Resources resources = context.getResources();
        resources.getDisplayMetrics();
        android.content.res.Configuration config = resources.getConfiguration();

        // English covers any language without a case below. Strings read through the returned
        // context follow the chosen locale rather than the system's.
        Locale locale = Locale.ENGLISH;
        switch (language) {
            case ENGLISH:
                locale = Locale.ENGLISH;
                break;
            case RUSSIAN:
                locale = new Locale("ru", "RU");
                break;
        }
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static String getDeviceDistance(int distance) {
        if (distance < 0) {
            // Negative input prints as zero with no decimal. Otherwise the value is divided by
            // 100, so 250 gives "D = 2.5" plus the metre unit; in yards it is also multiplied by
            // 1.09361, giving 2.734, which prints as 2.7.
            return "D = 0" + ShareHelper.getDistanceUnit().getUnit();
        } else {
            if (ShareHelper.getDistanceUnit() == Config.DistanceUnitType.UNIT_YARD) {
                return String.format("D = %.1f" + Config.DistanceUnitType.UNIT_YARD.getUnit(), distance / 100f * 1.09361f);
            } else {
                return String.format("D = %.1f " + Config.DistanceUnitType.UNIT_M.getUnit(), distance / 100f);
            }
        }
    }

    public static long parse_cloud_time(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int start = name.indexOf( "_");
        // The stamp is the text between the first underscore and the first dot, so a name shaped
        // PREFIX_yyyyMMdd_HHmmss.ext yields the 15-character stamp. A dot before the underscore
        // makes substring throw, and the catch returns 0.
        int end = name.indexOf( ".");
        if (start >= 0 && end >= 0) {
            try {
                String time = name.substring(start + 1, end);
                // 0 is the single result for every failure. Stamps longer than the pattern pass
                // this check, and only their leading part is parsed.
                if (TextUtils.isEmpty(time) || time.length() < cloud_simple_format.toPattern().length()) {
                    return 0;
                }
                // Read in the default time zone the formatter was created with, and returned as
                // epoch milliseconds.
                Date date = cloud_simple_format.parse(time);
                return date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    public static SceneCustomMaxConfig check_devicetype_maxconfig() {
        // Same fixed limits on every call, whatever the device type: detail 0 to 3, noise 0 to 5.
        SceneCustomMaxConfig config = new SceneCustomMaxConfig();
        config.supper_detail_state = true;
        config.min_detail = 0;
        config.max_detail = 3;
        config.min_noise = 0;
        config.max_noise = 5;

        return config;
    }

    public static String[] get_scene_adapter_array(int min, int max) {
        // Both bounds are inclusive, so (0, 3) gives {"0", "1", "2", "3"}. A max of min - 1 gives
        // an empty array, and any lower max throws NegativeArraySizeException.
        String[] array = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            array[i - min] = String.valueOf(i);
        }
        return array;
    }
}
