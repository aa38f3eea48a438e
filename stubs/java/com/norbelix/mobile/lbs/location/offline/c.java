package com.norbelix.mobile.lbs.location.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Stand-in of the location SDK's offline store (not served; its obfuscated names kept): keeps and finds nothing. */
public class c {
    /** The open database: none. */
    public SQLiteDatabase a;

    public void a() {
        a = null;
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }

    public void a(String key) {
    }
}
