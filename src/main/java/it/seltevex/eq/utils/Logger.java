/*
 * Writes the message at warning level under tag "*** ICS", after a dashed separator line.
 */
package it.seltevex.eq.utils;

import android.util.Log;

public class Logger {
    public static void log(String s) {
    	Log.w("*** ICS", "----------\n--- "+s);
    }
}
