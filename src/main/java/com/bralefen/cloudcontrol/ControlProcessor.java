package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/**
 * Handles the cloud-control entries of one or more keys: turns an entry of the config answer into
 * the record to store (null: nothing to store) and applies a record.
 */
public interface ControlProcessor {

    ControlDBInfo resolve(String key, String value);

    void apply(ControlDBInfo info);
}
