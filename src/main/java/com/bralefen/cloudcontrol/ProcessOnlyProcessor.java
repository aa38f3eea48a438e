package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;

/**
 * A processor whose subclass does all the work in {@link #processControlInfo}: the value is not
 * kept in the preferences and no callbacks follow.
 */
public abstract class ProcessOnlyProcessor extends DefaultControlProcessor {

    @Override
    public abstract void processControlInfo(ControlDBInfo info);
}
