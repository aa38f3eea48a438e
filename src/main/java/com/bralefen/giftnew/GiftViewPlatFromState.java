package com.bralefen.giftnew;

/**
 * Which screen the gift panel is shown on. The say-hello gift dialog marks platform 4 while it is
 * open (its panel uses the say-hello layouts and styles); otherwise the panel is the live room's
 * (0).
 */
public class GiftViewPlatFromState {

    public static final int PLATFORM_LIVE = 0;
    public static final int PLATFORM_SAY_HELLO = 4;

    public static volatile int platform = PLATFORM_LIVE;

    private GiftViewPlatFromState() {
    }

    public static void markShown() {
        platform = PLATFORM_SAY_HELLO;
    }

    public static void markHidden() {
        platform = PLATFORM_LIVE;
    }
}
