/*
 * Stores and reads the keyboard panel height in preferences. Each call picks the landscape or
 * portrait key from the current screen orientation. If nothing is stored, the defaults are 126dp
 * in landscape and 281.3dp in portrait. The minimum of 90dp is computed on first use and then
 * cached.
 */
package com.bralefen.keybroad;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.DisplayUtils;

public class KeyBroadLayoutGlobal {
    private static int cachedMinHeight;
    /**
     * Converted once when the class loads, so a later change in display density does not update
     * them.
     */
    private static int  landscapeDefaultHeight =DisplayUtils.dip2px(126);
    private static int  verticalDefaultHeight=DisplayUtils.dip2px(281.3f);

    public static int getSavedHeight(int defaultValue){
        if (DisplayUtils.isScreenLandscape()) {
            return PreferenceManagerLite.getIntPref("mykeyboard.height.land", defaultValue);
        } else {
            return PreferenceManagerLite.getIntPref("mykeyboard.height", defaultValue);
        }
    }

    public static int getCurrentHeight(){
        int h = getSavedHeight(getDefaultHeight());
        return h;
    }

    public static int getMinHeight(){
        // Zero serves as the not-yet-computed marker.
        if(cachedMinHeight == 0){
            cachedMinHeight = DisplayUtils.dip2px(90);
        }
        return cachedMinHeight;
    }

    public static int getDefaultHeight(){
        return DisplayUtils.isScreenLandscape() ? landscapeDefaultHeight : verticalDefaultHeight;
    }

    /**
     * A stored 0 counts as unset, the same as a missing key.
     */
    public static boolean isHeightUnset(){
        if (DisplayUtils.isScreenLandscape()) {
            return PreferenceManagerLite.getIntPref("mykeyboard.height.land", 0)==0;
        } else {
            return PreferenceManagerLite.getIntPref("mykeyboard.height", 0)==0;
        }
    }

    public static void saveHeight(int height){
        if (DisplayUtils.isScreenLandscape()) {
            PreferenceManagerLite.putIntPref("mykeyboard.height.land", height);
        } else {
            PreferenceManagerLite.putIntPref("mykeyboard.height", height);
        }
    }

    public static void saveHeightIfChanged(int height){
        // Negative heights are ignored. A height of 0 is still written, and it then reads back as
        // unset.
        if(height < 0){
            return;
        }
        // Compares against the saved value or the default. In portrait with nothing stored, a
        // height equal to the portrait default is not written, so isHeightUnset stays true.
        int last = getSavedHeight(getDefaultHeight());
        if(last == height){
            return;
        }
        saveHeight(height);
    }
}
