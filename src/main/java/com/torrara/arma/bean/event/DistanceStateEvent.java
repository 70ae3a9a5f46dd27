/*
 * Reports getting or setting the distance state with codes 0 to 3: get failed, get success, set
 * failed, set success.
 */
package com.torrara.arma.bean.event;

import com.torrara.arma.Config;

public class DistanceStateEvent {
    public static final int DISTANCE_STATE_CODE_GET_FAILED  =  0;
    public static final int DISTANCE_STATE_CODE_GET_SUCCESS =  1;
    public static final int DISTANCE_STATE_CODE_SET_FAILED  =  2;
    public static final int DISTANCE_STATE_CODE_SET_SUCCESS =  3;
    public Config.DistanceState distance_state;
    public int code = 0;

    public DistanceStateEvent(int code){
        this.code = code;
    }

    /**
     * A value-built event always means a successful get; set outcomes and failures go through the
     * int constructor, leaving distance_state null.
     */
    public DistanceStateEvent(Config.DistanceState distance_state){
        this.code = DISTANCE_STATE_CODE_GET_SUCCESS;
        this.distance_state = distance_state;
    }
}
