/*
 * Gathers shared constants and a few mutable static values for the bar room feature: on/off
 * states, type and wine level numbers, preference keys for the chosen effect and face sticker with
 * their URL and MD5, default beauty slider values, and a default bar height. The non-final statics
 * such as sPendingState, sCurrentEffect and MAX_STAGE are shared process-wide with no locking.
 * sInitialized is the only one that is volatile, so a write to it on one thread is seen on the
 * others.
 */
package com.bralefen.bar;

import android.os.Build;

import com.bralefen.utils.DisplayUtils;

public class BarConstant {
    public static final int STATE_OFF = 0;
    /**
     * Chained from STATE_OFF, so STATE_ON is 1; changing STATE_OFF shifts both values.
     */
    public static final int STATE_ON = STATE_OFF + 1;
    public static int sPendingState;
    public static final String LIVE_BAR_CHANNEL = "live_bralefen_bar";
    public static final String BAR_ROOM_ID = "100001";
    /** The highest wine stage of the bar's config (0 until the config has been loaded). */
    public static int MAX_STAGE;
    public static volatile boolean sInitialized = false;
    public static final String MUTE_CHECKED_KEY = "bar_mute_checked";
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = TYPE_0 + 1;
    public static final int TYPE_2 = TYPE_0 + 2;
    public static final int TYPE_3 = TYPE_0 + 3;
    /**
     * An alias of TYPE_3, so a range check up to TYPE_MAX covers four types, 0 through 3.
     */
    public static final int TYPE_MAX = TYPE_3;
    public static final String SELECT_EFFECT_KEY = "bar_select_effect";
    public static final String SELECT_EFFECT_URL_KEY = "bar_select_effect_url";
    public static final String SELECT_EFFECT_MD5_KEY = "bar_select_effect_md5";
    /**
     * Not final, so code can reassign it at run time; 76 is only its starting value.
     */
    public static int MAX_LEVEL = 76;
    public static String sCurrentEffect;
    public static final String SELECT_FACEU_KEY = "bar_select_faceu";
    public static final String SELECT_FACEU_URL_KEY = "bar_select_faceu_url";
    public static final String SELECT_FACEU_MD5_KEY = "bar_select_faceu_md5";
    public static String sCurrentFaceu;
    public static final String SAVE_NENFU_KEY = "bar_save_nenfu_key";
    public static final float DEFAULT_NENFU_VALUE = 0.25f;
    public static final String SAVE_BEAUTY_KEY = "bar_save_beauty_key";
    public static final float DEFAULT_BEAUTY_VALUE = 0.25f;
    public static final String SAVE_DAYAN_KEY = "bar_save_dayan_key";
    public static final float DEFAULT_DAYAN_VALUE = 0.25f;
    public static final String SAVE_SHOULIAN_KEY = "bar_save_shoulian_key";
    public static final float DEFAULT_SHOULIAN_VALUE = 0.25f;
    public static final String NETWORK_ERROR_TEXT = "网络出现异常，请检查网络情况";

    public static final String BAR_LIVE_TAG = "barlive";
    /**
     * Converted from 93 dp to pixels once, when the class is first loaded, and not recomputed
     * afterwards.
     */
    public static float DEFAULT_BAR_HEIGHT = DisplayUtils.dip2px(93.0F);

    public class Voice {
    }
    public interface WineLevel {
        int LEVEL_0 = 0;
        /**
         * The levels chain from LEVEL_0 like the types, giving 0 to 3.
         */
        int LEVEL_1 = LEVEL_0 + 1;
        int LEVEL_2 = LEVEL_0 + 2;
        int LEVEL_3 = LEVEL_0 + 3;
    }
    /**
     * 是否是5.0及以上系统
     */
    public static boolean isLollipopOrLater() {
        // True on API level 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
