package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * The usual cloud-control processor: an entry is stored as a record, and when a record is applied
 * its value is kept in the preferences under its key (where the app's settings read it back),
 * {@link #callback} hears every delivered value and {@link #onUpdate} only a value that differs
 * from the one kept before.
 */
public class DefaultControlProcessor implements ControlProcessor {

    @Override
    public ControlDBInfo resolve(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ControlDBInfo info = new ControlDBInfo();
        info.key = key;
        info.value = value;
        info.savetime = System.currentTimeMillis();
        return info;
    }

    @Override
    public void apply(ControlDBInfo info) {
        dispatchControlInfo(info);
    }

    /** Hands a record to {@link #processControlInfo}. */
    public void dispatchControlInfo(ControlDBInfo info) {
        processControlInfo(info);
    }

    /** Keeps the value under its key, then calls {@link #callback} and, on a change, {@link #onUpdate}. */
    public void processControlInfo(ControlDBInfo info) {
        if (info == null || TextUtils.isEmpty(info.key)) {
            return;
        }
        String old = PreferenceManagerLite.getStringPref(info.key);
        PreferenceManagerLite.putStringPref(info.key, info.value);
        callback(info);
        if (!TextUtils.equals(old, info.value)) {
            onUpdate(info);
        }
    }

    /** Every delivered value. */
    public void callback(ControlDBInfo info) {
    }

    /** A value that differs from the one kept before. */
    protected void onUpdate(ControlDBInfo info) {
    }
}
