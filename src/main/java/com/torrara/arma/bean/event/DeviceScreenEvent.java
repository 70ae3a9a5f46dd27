/*
 * Reports getting or setting the device screen mode with codes 0 to 3: get failed, get success,
 * set failed, set success.
 */
package com.torrara.arma.bean.event;

import com.torrara.arma.Config;

public class DeviceScreenEvent {
    public static final int DEVICE_SCREEN_CODE_GET_FAILED  =  0;
    public static final int DEVICE_SCREEN_CODE_GET_SUCCESS =  1;
    public static final int DEVICE_SCREEN_CODE_SET_FAILED  =  2;
    public static final int DEVICE_SCREEN_CODE_SET_SUCCESS =  3;
    public Config.DeviceScreen device_screen;
    public int code = 0;

    public DeviceScreenEvent(int code){
        this.code = code;
    }

    /**
     * Building from a value always means a successful get; set results and failures use the int
     * constructor, which leaves device_screen null.
     */
    public DeviceScreenEvent(Config.DeviceScreen device_screen){
        this.code = DEVICE_SCREEN_CODE_GET_SUCCESS;
        this.device_screen = device_screen;
    }
}
