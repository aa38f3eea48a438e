package com.norbelix.mobile.lbs.location;

import android.location.Location;

/**
 * Stand-in for the location SDK's fix (the SDK is not served by any registry): an Android
 * {@link Location} with the address that reverse geocoding found for it (null when none).
 */
public class QHLocation extends Location {
    private LocAddress address;

    public QHLocation(Location fix, LocAddress address) {
        super(fix);
        this.address = address;
    }

    public LocAddress getAddress() {
        return address;
    }

    private int type;

    /** Where the fix came from (6: the offline store). */
    public void setType(int type) {
        this.type = type;
    }
}
