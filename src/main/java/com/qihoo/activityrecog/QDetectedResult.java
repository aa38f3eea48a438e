package com.qihoo.activityrecog;

import android.location.Location;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

/**
 * A recognised result of the user's day: a motion activity (category 0, {@link QMotionActivity})
 * or a visited place (category 1, {@link QUserPlace}), with its type, status, confidence, time,
 * step count, position, address and indoor scene (and the older indoor location and POI).
 */
public interface QDetectedResult {
    int getCategory();

    int getType();

    int getStatus();

    int getConfidence();

    long getTime();

    long getStepsNum();

    Location getLocation();

    LocAddress getAddress();

    IndoorScene getIndoorScene();

    /** The indoor position as the older indoor service gave it. */
    @Deprecated
    String getIndoorLocation();

    /** The indoor point of interest as the older indoor service gave it. */
    @Deprecated
    String getIndoorPOI();
}
