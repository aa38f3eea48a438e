package com.ss.android.a.a.b.a;

import com.ss.android.socialbase.downloader.f.c;

/** Stand-in of the ad download SDK's internals (not served; its obfuscated names kept): downloads nothing, holds only what the app calls. */
public interface a {
    void a(c model, String packageName);

    void a(c model, com.ss.android.socialbase.downloader.d.a error, String packageName);

    void a(c model);

    void b(c model, String packageName);
}
