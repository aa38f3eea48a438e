package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.utils.NumberUtils;

/** A cloud-control key whose value is a float: a value that is no number is stored as defaultValue. */
public class FloatControlProcessor extends DefaultControlProcessor {

    protected final float defaultValue;

    public FloatControlProcessor(float defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public ControlDBInfo resolve(String key, String value) {
        return super.resolve(key, String.valueOf(NumberUtils.parseFloatOr(value, defaultValue)));
    }
}
