package com.bralefen.musicplayer.api;

public final class R {
    private R() {
    }
}
