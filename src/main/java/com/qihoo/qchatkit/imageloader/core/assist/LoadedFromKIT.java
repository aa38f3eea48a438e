package com.qihoo.qchatkit.imageloader.core.assist;

/**
 * Where a displayed bitmap was loaded from; displayers receive it with the bitmap. No caller names a
 * source yet.
 */
public enum LoadedFromKIT {
}
