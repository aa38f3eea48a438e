package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.utils.NumberUtils;

/**
 * A cloud-control key whose value is an int: a value that is no int is stored as defaultValue.
 */
public class IntControlProcessor extends DefaultControlProcessor {

    protected final int defaultValue;

    public IntControlProcessor(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public ControlDBInfo resolve(String key, String value) {
        return super.resolve(key, String.valueOf(NumberUtils.parseIntOr(value, defaultValue)));
    }
}
