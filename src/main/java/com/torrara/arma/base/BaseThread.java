/*
 * Thread base whose sleepms sleeps without throwing, printing any interruption instead.
 */
package com.torrara.arma.base;

public class BaseThread extends Thread {

	protected void sleepms(long ms) {
		try {
			sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
