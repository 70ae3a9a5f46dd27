/*
 * Carries one connection status code, 1 to 4 for start, failure, success and disconnect, stored by
 * the constructor without checking.
 */
package com.torrara.arma.bean.event;

public class ConnectionEvent  {

	public static final int CONN_CODE_START   = 1;
	public static final int CONN_CODE_FAILED  = 2;
	public static final int CONN_CODE_SUCCESS = 3;
	public static final int CONN_CODE_DISCONN = 4;

	public ConnectionEvent(int connect_code){
		this.connect_code = connect_code;
	}

	public int connect_code;
}
