/*
 * Turns a count of seconds into zero-padded mm:ss text, e.g. 125 gives 02:05.
 */
package com.valvotor.player;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {
    public static String format(int secs){
        // Only show whole seconds. Format:
        // mm:ss
        int seconds = secs % 60;
       // Minutes are not capped at 59, e.g. 3725 gives 62:05.
       return String.format("%02d",(int)TimeUnit.SECONDS.toMinutes(secs)) + ":"
               + String.format("%02d", seconds);
    }
}
