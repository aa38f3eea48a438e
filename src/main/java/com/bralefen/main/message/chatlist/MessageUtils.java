package com.bralefen.main.message.chatlist;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api2.ImSessionManager;

/**
 * Conversation-list actions of the message screens: clearing a conversation's unread state,
 * remembering which conversation is open, and deleting the history of a list entry before a time
 * (called by the list's delete-by-type code).
 */
public class MessageUtils {

    private static volatile String chattingUid;

    /** The conversation with this user is on screen now (null when none is). */
    public static void setChattingUid(String uid) {
        chattingUid = uid;
    }

    /** The user's conversation and its messages are read. */
    public static void clearUnread(String uid) {
        ImApi.getInstance().clearSession(uid);
    }

    /** Every user conversation is read (the sessions are reloaded after). */
    public static void clearAll() {
        ImSessionManager.INSTANCE.markAllUserRead();
    }

    /** Deletes the accost conversations' messages older than the time (milliseconds). */
    public static void deleteAccostSessions(long millis) {
        ImApi.getInstance().deleteAccostSessions(millis);
    }

    /** Deletes the official account's messages older than the time (seconds). */
    public static void deleteOfficialHistory(long seconds) {
        ImApi.getInstance().deleteOfficialHistory(seconds);
    }

    /** Deletes the system notices (follow, area, privilege pushes) older than the time (seconds). */
    public static void deleteExpiredPush(long seconds) {
        ImApi.getInstance().deleteExpiredPush(seconds);
    }

    /** Deletes the user's messages older than the time (milliseconds). */
    public static void deleteSession(String uid, long millis) {
        ImApi.getInstance().deleteSession(uid, millis, "deleteMsgByType");
    }

    /** Deletes the unfollowed users' conversations older than the time (milliseconds). */
    public static void deleteUnfollowedSessions(long millis) {
        ImApi.getInstance().deleteUnFocusedSessions(millis);
    }
}
