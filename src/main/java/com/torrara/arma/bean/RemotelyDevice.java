/*
 * Describes a device found on the network: its host, TCP port, decoded stream address and MAC.
 * parse reads a discovery reply in which the text between the wsdd:Types tags must be exactly
 * xh:IrDevice and the text between the wsdd:XAddrs tags holds an encoded address, which deRtspurl
 * turns into the rtsp string.
 */
package com.torrara.arma.bean;

import android.text.TextUtils;

import com.torrara.arma.Config;

public class RemotelyDevice {

    public String host;

    /**
     * Starts at the default port from Config.
     */
    public int port = Config.TCP_CONN_PORT;

    public String rtsp;

    public String mac;

    public RemotelyDevice() {

    }

    /**
     * Copies only host and rtsp; the clone gets the default port and a null mac.
     */
    public RemotelyDevice cloneDevice() {
        RemotelyDevice clone = new RemotelyDevice();
        clone.host = host;
        clone.rtsp = rtsp;
        return clone;
    }

    @Override
    public String toString() {
        // mac is not included in the text.
        return "host：" + host + ",port：" + port + ",rtsp：" + rtsp;
    }

    public static RemotelyDevice parse(String host, String data) {
        // Returns null for empty input, a missing or different Types value, a missing XAddrs
        // value, or an address that decodes to blank text.
        if (host == null || host.isEmpty()) return null;
        if (data == null || data.isEmpty()) return null;

        String str_wsdd_types = "<wsdd:Types>";
        String end_wsdd_types = "</wsdd:Types>";

        if (data.indexOf(str_wsdd_types) >= 0 && data.indexOf(end_wsdd_types) >= 0) {
            // Uses the first opening and first closing tag; the comparison with xh:IrDevice is
            // exact and case-sensitive, so surrounding spaces make it fail.
            String tag_Types = data.substring(data.indexOf(str_wsdd_types) + str_wsdd_types.length(), data.indexOf(end_wsdd_types));
            if (tag_Types != null && !tag_Types.isEmpty() && tag_Types.equals("xh:IrDevice")) {
                String str_wsdd_xaddrs = "<wsdd:XAddrs>";
                String end_wsdd_xaddrs = "</wsdd:XAddrs>";

                if (data.indexOf(str_wsdd_xaddrs) >= 0 && data.indexOf(end_wsdd_xaddrs) >= 0) {
                    String tag_XAddrs = data.substring(data.indexOf(str_wsdd_xaddrs) + str_wsdd_xaddrs.length(), data.indexOf(end_wsdd_xaddrs));
                    if (tag_XAddrs != null && !tag_XAddrs.isEmpty()) {
                        String rtsp = deRtspurl(tag_XAddrs);
                        if (TextUtils.isEmpty(rtsp.trim())) return null;
                        RemotelyDevice new_device = new RemotelyDevice();
                        new_device.host = host;
                        new_device.rtsp = rtsp;
                        return new_device;
                    }
                }
            }
        }
        return null;
    }

    // Hex-decodes the address, then rotates each char left by 3 bits and XORs it with 0x5a
    private static String deRtspurl(String urlString) {
        // Two input characters give one char, so the input is expected to hold an even number of
        // hex digits; subtracting 0x30 or 0x37 and masking each nibble accepts 0-9 and A-F in
        // either case. For example "4A" gives 0x4A, rotating it left by three bits gives 0x52, and
        // XOR 0x5a leaves 0x08.
        char[] urlCharArr = new char[urlString.length() / 2];
        char c1;
        for (int i = 0; i < urlString.length(); i += 2) {
            c1 = (char) ((urlString.charAt(i) -
                    (urlString.charAt(i) < 'A' ? 0x30 : 0x37) << 4) & 0xf0
                    | (urlString.charAt(i + 1) - (urlString.charAt(i + 1) < 'A' ? 0x30 : 0x37) & 0x0f));
            urlCharArr[i / 2] = c1;
        }
        for (int i = 0; i < urlString.length() / 2; i++) {
            urlCharArr[i] = (char) (((urlCharArr[i] << 3) & 0xf8) | ((urlCharArr[i] >> 5) & 0x7));
            urlCharArr[i] ^= 0x5a;
        }
        return new String(urlCharArr);
    }
}
