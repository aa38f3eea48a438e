package com.bralefen.manager;

/**
 * Watches a room's push stream for lost messages. The server pushes every join of a user with a
 * level and every plain chat line, so while a room is live they keep coming; when the next one
 * arrives more than MAX_GAP_MS after the one before, the messages in between are taken as lost.
 * The room factory only logs such losses. Arrival times are taken on this device; the server's
 * creation time is not compared, as the two clocks differ.
 */
public class ChatMessageLossManager {

    /** Longest quiet time between two joins, or two chat lines, that is not counted as a loss. */
    static final long MAX_GAP_MS = 60 * 1000L;

    private static volatile long lastJoinArrival;
    private static volatile long lastChatArrival;

    /**
     * True when a join of a user with a level (above 0) arrives after a longer gap than
     * MAX_GAP_MS since the last recorded join. Nothing is lost before the first join is recorded.
     * uid names the user for the caller's log only.
     */
    public static boolean isJoinLost(int level, String uid) {
        return level > 0 && isGap(lastJoinArrival);
    }

    /** Like isJoinLost, for a chat line of a user with a level. */
    public static boolean isChatLost(int level) {
        return level > 0 && isGap(lastChatArrival);
    }

    public static void recordJoinTime(long createTime) {
        lastJoinArrival = System.currentTimeMillis();
    }

    public static void recordChatTime(long createTime) {
        lastChatArrival = System.currentTimeMillis();
    }

    /** The cloud control's "chat_message_loss_switch", re-read by refreshSwitch (on when "1"). */
    private static volatile boolean switchOn;

    public static void refreshSwitch() {
        switchOn = "1".equals(PreferenceManagerLite.getStringPref("chat_message_loss_switch"));
    }

    private static boolean isGap(long lastArrival) {
        return lastArrival > 0 && System.currentTimeMillis() - lastArrival > MAX_GAP_MS;
    }
}
