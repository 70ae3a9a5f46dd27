/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package com.torrara.arma.helper;

import android.util.Log;

/**
 * 应用日志
 */
public class Alog {

    private static final String TAG = "arma";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
