package com.dalvalor.manager;

import com.bralefen.manager.PreferenceManagerLite;

/** The local video editor's once-only hints: whether each was shown (a preference of its own name, off by default). */
public class ToffeeConfig {

    private static final String EFFECT_HINT_SHOWN = "toffee_effect_hint_shown";
    private static final String DRAW_HINT_SHOWN = "toffee_draw_hint_shown";

    public static boolean isEffectHintShown() {
        return PreferenceManagerLite.getBooleanPref(EFFECT_HINT_SHOWN, false);
    }

    public static void setEffectHintShown(boolean shown) {
        PreferenceManagerLite.putBooleanPref(EFFECT_HINT_SHOWN, shown);
    }

    public static boolean isDrawHintShown() {
        return PreferenceManagerLite.getBooleanPref(DRAW_HINT_SHOWN, false);
    }

    public static void setDrawHintShown(boolean shown) {
        PreferenceManagerLite.putBooleanPref(DRAW_HINT_SHOWN, shown);
    }
}
