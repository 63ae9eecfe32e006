/*
 * Sends messages to the Android log, tag Debug, only while loggingEnabled is true.
 */
package com.belvafen.swordigo;

import android.util.Log;

public class Debug {
    public static boolean loggingEnabled = false;

    public static void Log(String message) {
        if (loggingEnabled) {
            Log.d("Debug", message);
        }
    }
}
