package com.bralefen.comment;

/** How smooth the played stream is, from its frame rate; UNKNOW until the first sample. */
public enum FpsLevel {
    UNKNOW, HIGH, MIDDLE, LOW
}
