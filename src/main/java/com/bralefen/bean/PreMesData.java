package com.bralefen.bean;

/**
 * One preset greeting of the private-message presets: its id (mesId) and its text.
 */
public class PreMesData {
    public String mesId;
    public String content;
}
