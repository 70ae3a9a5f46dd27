/*
 * Pairs a Config.FTPType with a cloud status code, 1 for start, 2 for success and 3 for failure;
 * toString renders both fields for logging.
 */
package com.torrara.arma.bean.event;

import com.torrara.arma.Config;

public class CloudFileEvent {

	public static final int CLOUD_GET_START   = 1;
	public static final int CLOUD_GET_SUCCESS = 2;
	public static final int CLOUD_GET_FAILED  = 3;

	public int         code;
	public Config.FTPType type;

	/**
	 * The code is stored unchecked, so any int can be held.
	 */
	public CloudFileEvent(Config.FTPType type,int code){
		this.type = type;
		this.code = code;
	}

	@Override
	public String toString() {
		return "CloudFileEvent{" +
				"code=" + code +
				", type=" + type +
				'}';
	}
}
