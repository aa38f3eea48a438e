package com.bralefen.byteeffect;

public final class R {
    private R() {//no instance
    }
}
