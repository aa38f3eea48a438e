package com.bralefen.imchat.bean;

/**
 * Posted when the server refused a message until the sender's phone is verified (errno 9001):
 * the phone number the server named and the message that was not sent.
 */
public class SmsVerifyEvent {
    public final String mobile;
    public final MessageBean message;

    public SmsVerifyEvent(String mobile, MessageBean message) {
        this.mobile = mobile;
        this.message = message;
    }
}
