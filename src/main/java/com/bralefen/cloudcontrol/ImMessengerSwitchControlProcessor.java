package com.bralefen.cloudcontrol;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * The IM messenger switch (an int: 1 is on, off when the value is no int): a changed value is
 * kept as the IM messenger setting, which the room pages read as the private-chat switch.
 */
public class ImMessengerSwitchControlProcessor extends IntControlProcessor {

    public ImMessengerSwitchControlProcessor() {
        super(0);
    }

    @Override
    protected void onUpdate(ControlDBInfo info) {
        PreferenceManagerLite.setSettingImMessenger("1".equals(info.value));
    }
}
