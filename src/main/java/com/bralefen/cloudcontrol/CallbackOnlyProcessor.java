package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/**
 * A processor that only hands the record on (also the answer of {@link ControlManager#getConfig}):
 * the value is not kept in the preferences; {@link #callback} passes it to
 * {@link #onControlReceived}, which passes it to {@link #onResult}, so a subclass overrides the one
 * it needs. The record may be null when asked for a key that has none.
 */
public class CallbackOnlyProcessor extends DefaultControlProcessor {

    @Override
    public void processControlInfo(ControlDBInfo info) {
        callback(info);
    }

    @Override
    public void callback(ControlDBInfo info) {
        onControlReceived(info);
    }

    public void onControlReceived(ControlDBInfo info) {
        onResult(info);
    }

    public void onResult(ControlDBInfo info) {
    }
}
