package com.xiaomi.push;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public enum ht {
    ClientInfoUpdate("client_info_update");

    public final String a_11;

    ht(String name) {
        this.a_11 = name;
    }
}
