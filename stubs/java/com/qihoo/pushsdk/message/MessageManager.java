package com.qihoo.pushsdk.message;

/** Stand-in of the push SDK's network layer (not served): connects nothing, holds only what the app calls. */
public class MessageManager {
    public static MessageManager getInstance() { return null; }
    public static void flush() {}
}
