/*
 * Waits 15 seconds on its own thread, then sends its flag to mHandler unless ferma was called;
 * ferma also interrupts the sleep so a stopped timer ends early without sending.
 */
package it.seltevex.eq.utils;

import android.os.Handler;

public class timer extends Thread {
	int fermato = 0;

	public Handler mHandler;

	int flag = 0;
    
	public timer(Handler mHandler, int flag) {
		fermato = 0;
		this.mHandler = mHandler;
		this.flag = flag;
		
	}

	public void run() {
		try {
			sleep(15000L);
		} catch (Exception e) {
		}
		
		if (fermato == 0) {
			mHandler.sendEmptyMessage(flag);
		}
	}
	
	public void ferma() {
		fermato = 1;
		interrupt();
	}
	

}
