/*
 * Carries a device type string whose emptiness decides the code: null or "" gives failure (2),
 * anything else gives success (1).
 */
package com.torrara.arma.bean.event;

import android.text.TextUtils;

public class InfoTypeEvent {
    public static final int INFO_CODE_GET_FAILED  =  2;
    public static final int INFO_CODE_GET_SUCCESS =  1;
    public String device_type = "";
    public int code = INFO_CODE_GET_FAILED;

    /**
     * The no-arg form keeps the empty type and the failure default.
     */
    public InfoTypeEvent(){}
    public InfoTypeEvent(String device_type){
        this.device_type = device_type;
        // A null argument is stored as null and still yields the failure code.
        if(TextUtils.isEmpty(device_type))
        this.code = INFO_CODE_GET_FAILED;
        else this.code = INFO_CODE_GET_SUCCESS;
    }
}
