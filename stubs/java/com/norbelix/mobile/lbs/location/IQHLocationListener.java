package com.norbelix.mobile.lbs.location;

import android.os.Bundle;

/**
 * Stand-in for the location SDK's listener (the SDK is not served by any registry): {@link #b}
 * receives each fix, {@link #a} an error code ({@link QHLocationManager#ERROR_DISABLED},
 * {@link QHLocationManager#ERROR_NO_PROVIDER}, {@link QHLocationManager#ERROR_NO_PERMISSION}), and
 * provider status changes are passed on as Android reports them.
 */
public interface IQHLocationListener {
    void b(QHLocation location);

    void a(int errorCode);

    void onStatusChanged(String provider, int status, Bundle extras);
}
