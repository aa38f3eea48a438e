package com.bralefen.cloudcontrol;

/** The cloud control's own keys. */
public interface IControlManager {

    final class VAR {
        /** The control of the app's extra (optional) features. */
        public static final String EXTRA_CONTROL_KEY = "extra_control";
        /** The control of the app's features. */
        public static final String CONTROL_KEY = "control";

        private VAR() {
        }
    }
}
