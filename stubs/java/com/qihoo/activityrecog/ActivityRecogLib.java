package com.qihoo.activityrecog;

/**
 * Stand-in for the activity-recognition SDK's native model (a detector): it loads no model and
 * recognises nothing, so every sensor window is of the unknown type.
 */
class ActivityRecogLib {
    static void init(String modelDir) {
    }

    static int recognize(String window) {
        return QMotionActivity.kActivityUnknown;
    }
}
