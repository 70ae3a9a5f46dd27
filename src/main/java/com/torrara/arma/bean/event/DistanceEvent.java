/*
 * Carries a distance reading and a code, 0 for failure or 1 for success; the caller supplies both,
 * including a distance on failure.
 */
package com.torrara.arma.bean.event;

public class DistanceEvent {
    public static final int DISTANCE_CODE_GET_FAILED  =  0;
    public static final int DISTANCE_CODE_GET_SUCCESS =  1;

    public int distance;
    public int code = 0;

    public DistanceEvent(int code,int distance){
        this.code = code;
        this.distance = distance;
    }
}
