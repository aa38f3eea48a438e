package com.bralefen.livespan.spankind.globle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Switches and orders shared by the chat-line span settings: whether a member's join line gets a
 * greeting button, whether hot-word presets are on, and the order in which the single badge
 * icon of a chat line is chosen.
 */
public class SettingConstants {

    /** A member's join line ends in a greeting button (ChatJoinQuit, ChatMsg10View). */
    public static boolean isMemberJoinGreet = false;

    /** Hot-word presets are shown (set by HotWordPresetsManager). */
    public static boolean hotWordPresetsEnabled = false;

    /** Badge icons in priority order: the first one a user has is the one shown. */
    public static final List<String> PriorityList = Collections.unmodifiableList(Arrays.asList(
            "KnightIcon", "RelationIcon", "NewFansGroupIcon", "GuardLevelIcon"));
}
