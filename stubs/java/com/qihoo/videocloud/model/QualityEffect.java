package com.qihoo.videocloud.model;

/** The player SDK's picture-quality filter: an effect type and its intensity. */
public class QualityEffect {
    private final int type;
    private float intensity;

    public QualityEffect(int type) {
        this.type = type;
    }

    public QualityEffect(int type, float intensity) {
        this.type = type;
        this.intensity = intensity;
    }

    public int getType() { return type; }

    public float getIntensity() { return intensity; }

    public void setIntensity(float intensity) { this.intensity = intensity; }
}
