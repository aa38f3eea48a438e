package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/** A cloud-control switch: "1" or "true" is stored as true, anything else as false. */
public class BooleanControlProcessor extends DefaultControlProcessor {

    @Override
    public ControlDBInfo resolve(String key, String value) {
        return super.resolve(key, String.valueOf("1".equals(value) || "true".equalsIgnoreCase(value)));
    }
}
