package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the activity-recognition SDK's place extraction (the SDK is not served by any
 * registry), which finds the user's frequent places in the recorded history: it finds none, so the
 * history keeps the favourite places it has stored.
 */
public class PlaceExtractor {

    public static List<QFavoritePlace> extractPlaces(List<QDetectedResult> records) {
        return new ArrayList<>();
    }

    public static List<QFavoritePlace> normalizePlaces(List<QFavoritePlace> places) {
        return places;
    }
}
