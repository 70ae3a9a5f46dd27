/*
 * Carries one distance value with a caller-set code, 0 for failure or 1 for success, both stored
 * exactly as given.
 */
package com.torrara.arma.bean.event;

public class DistanceSingleEvent {
    public static final int DISTANCE_SINGLE_CODE_GET_FAILED  =  0;
    public static final int DISTANCE_SINGLE_CODE_GET_SUCCESS =  1;

    public int distance;
    public int code = 0;

    public DistanceSingleEvent(int code,int distance){
        this.code = code;
        this.distance = distance;
    }
}
