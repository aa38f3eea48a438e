package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.utils.NumberUtils;

/** A cloud-control key whose value is a long: a value that is no number is stored as defaultValue. */
public class LongControlProcessor extends DefaultControlProcessor {

    protected final long defaultValue;

    public LongControlProcessor(long defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public ControlDBInfo resolve(String key, String value) {
        return super.resolve(key, String.valueOf(NumberUtils.parseLongOr(value, defaultValue)));
    }
}
