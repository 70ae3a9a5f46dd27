/*
 * Reports getting or setting the zoom level with codes 0 to 3: get failed, get success, set
 * failed, set success.
 */
package com.torrara.arma.bean.event;

import com.torrara.arma.Config;

public class ZoomEvent {
    public static final int ZOOM_CODE_GET_FAILED  =  0;
    public static final int ZOOM_CODE_GET_SUCCESS =  1;
    public static final int ZOOM_CODE_SET_FAILED  =  2;
    public static final int ZOOM_CODE_SET_SUCCESS =  3;
    public Config.Zoom zoom;
    public int code = 0;

    public ZoomEvent(int code){
        this.code = code;
    }

    /**
     * A value-built event always means a successful get; set outcomes use the int constructor and
     * leave zoom null.
     */
    public ZoomEvent(Config.Zoom zoom){
        this.code = ZOOM_CODE_GET_SUCCESS;
        this.zoom = zoom;
    }
}
