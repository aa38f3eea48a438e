package com.qihoo.qchatkit.common;

import android.content.Intent;

/**
 * Hands the result of a picker screen (images, people to mention) to the chat view that opened
 * it, for views hosted where onActivityResult does not reach them. The opener registers a
 * listener and sets requestCode; the picker calls sendBackData with its result.
 */
public class GetActivityBackData {

    public interface BackDataListener {
        void onBackData(int requestCode, int resultCode, Intent data);
    }

    public static int requestCode;

    private static BackDataListener listener;

    public static void setListener(BackDataListener backDataListener) {
        listener = backDataListener;
    }

    /** Without a registered listener the result is dropped. */
    public static void sendBackData(int resultCode, Intent data) {
        BackDataListener current = listener;
        if (current != null) {
            current.onBackData(requestCode, resultCode, data);
        }
    }
}
