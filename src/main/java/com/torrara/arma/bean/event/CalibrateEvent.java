/*
 * Holds a calibration outcome as an int code, 0 meaning failure and 1 meaning success.
 */
package com.torrara.arma.bean.event;

public class CalibrateEvent {

	public static final int CALIBRATE_CODE_FAILED  =  0;
	public static final int CALIBRATE_CODE_SUCCESS =  1;

	public int code ;

	public CalibrateEvent(int code){
		this.code = code;
	}

}
