package com.bralefen.main.message.chatlist;

/**
 * The "say hello" entry of the conversation list: its title, how many greetings are unread and
 * the line shown under the title.
 */
public class SayHelloUIbean {
    public String title;
    public long counts;
    public String content;
}
