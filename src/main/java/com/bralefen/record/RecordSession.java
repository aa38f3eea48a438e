package com.bralefen.record;

import android.content.Context;

/** The anchor's recording session: the stream settings of the live it records. */
public class RecordSession {

    private final Context context;
    private final RecordSettings settings = new RecordSettings();

    public RecordSession(Context context) {
        this.context = context;
    }

    public RecordSettings getSettings() {
        return settings;
    }
}
