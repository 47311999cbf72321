/*
 * Every method writes one info-level line under a single fixed tag, with a label in front of the
 * text; for example, onStart("Camera") logs "onStart: Camera".
 */
package com.gallaza.idenfysdk.core.logging;

import android.util.Log;

/**
 * The SDK's log: screens coming and going, lifecycle events and flow information.
 */
public class LoggingHelper {

    private static final String TAG = "GallazaSdk";

    public static void FrgamentsInfo(String info) {
        Log.i(TAG, "fragments: " + info);
    }

    /**
     * The tag argument becomes part of the message, not the Log tag.
     */
    public static void logInfo(String tag, String info) {
        Log.i(TAG, tag + ": " + info);
    }

    public static void onStart(String screen) {
        Log.i(TAG, "onStart: " + screen);
    }

    public static void onStop(String screen) {
        Log.i(TAG, "onStop: " + screen);
    }

    public static void onDestroyView(String screen) {
        Log.i(TAG, "onDestroyView: " + screen);
    }
}
