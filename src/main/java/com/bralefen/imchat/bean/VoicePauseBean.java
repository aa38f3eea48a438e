package com.bralefen.imchat.bean;

/**
 * Event-bus event that asks every voice playing in the chat screens to pause (posted before
 * another voice plays or a recording starts).
 */
public class VoicePauseBean {
}
