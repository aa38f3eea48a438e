package com.bytedance.labcv.effectsdk;

/** Stand-in for the beauty effect SDK's constants: frame rotations and intensity types. */
public class BytedEffectConstants {
    public enum Rotation {
        CLOCKWISE_ROTATE_0, CLOCKWISE_ROTATE_90, CLOCKWISE_ROTATE_180, CLOCKWISE_ROTATE_270
    }

    public enum IntensityType {
        Filter(12);

        private final int id;

        IntensityType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
