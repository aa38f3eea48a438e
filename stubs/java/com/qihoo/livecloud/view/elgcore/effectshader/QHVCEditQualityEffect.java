package com.qihoo.livecloud.view.elgcore.effectshader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's picture-quality effect: a type and its intensity. The SDK's catalogue of
 * effect types and their shader and LUT files is not in the build, so the type list is empty and
 * an effect has no LUT path.
 */
public class QHVCEditQualityEffect {
    private final int type;
    private float intensity;

    public QHVCEditQualityEffect(int type) {
        this.type = type;
    }

    public static List<Integer> getTypeList() {
        return new ArrayList<>();
    }

    public int getType() { return type; }

    public float getIntensity() { return intensity; }

    public void setIntensity(float intensity) { this.intensity = intensity; }

    public String getPath() { return null; }

    @Override
    public String toString() {
        return "QHVCEditQualityEffect{type=" + type + ", intensity=" + intensity + "}";
    }
}
