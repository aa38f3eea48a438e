package com.alberen.utils;

/**
 * The beauty settings handed to the camera renders: numbered effect levels (0 ratio, 1 soften,
 * 2 whiten, 3 saturation, 4 contrast, 5 to 7 face shape, 8 eyes, 9 cube; 11 and 12 are the x and y
 * flip flags), the makeup mode and the rotation of the camera image in degrees.
 */
public class EffectParams {
    /** Number of effect slots. */
    public static final int EFFECT_PARAM_COUNT = 16;

    private final float[] m_effect_params = new float[EFFECT_PARAM_COUNT];
    private int m_makeup_mode = 1;
    private int m_img_rotate = 270;

    /** The value of slot index, 0 for a slot out of range. */
    public float get_effect_param(int index) {
        if (index < 0 || index >= EFFECT_PARAM_COUNT) {
            return 0f;
        }
        return m_effect_params[index];
    }

    /** Sets slot index; a slot out of range is ignored. */
    public void set_effect_param(int index, float value) {
        if (index < 0 || index >= EFFECT_PARAM_COUNT) {
            return;
        }
        m_effect_params[index] = value;
    }

    public int get_makeup_mode() {
        return m_makeup_mode;
    }

    public int getImgRotate() {
        return m_img_rotate;
    }
}
