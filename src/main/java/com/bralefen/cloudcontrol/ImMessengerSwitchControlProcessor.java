package com.bralefen.cloudcontrol;

/** The IM messenger switch (an int: 1 is on, off when the value is no int). */
public class ImMessengerSwitchControlProcessor extends IntControlProcessor {

    public ImMessengerSwitchControlProcessor() {
        super(0);
    }
}
