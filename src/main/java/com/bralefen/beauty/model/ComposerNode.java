package com.bralefen.beauty.model;

/**
 * One node of the effect composer: the resource path under the composer folder, the keys it
 * adjusts and one value per key (the first is the intensity, further ones e.g. R, G, B).
 */
public class ComposerNode implements Cloneable {
    private final String path;
    private final String[] keys;
    private float[] values;
    private String desc = "";

    public ComposerNode(String path, String key, float value) {
        this(path, new String[]{key}, new float[]{value});
    }

    public ComposerNode(String path, String[] keys, float[] values) {
        this.path = path;
        this.keys = keys;
        this.values = values;
    }

    public String getPath() {
        return path;
    }

    public String[] getKeys() {
        return keys;
    }

    public float[] getValues() {
        return values;
    }

    public void setValues(float[] values) {
        this.values = values;
    }

    /** Tag handed to the composer together with the path; empty unless set. */
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc == null ? "" : desc;
    }

    @Override
    public ComposerNode clone() {
        ComposerNode copy = new ComposerNode(path, keys == null ? null : keys.clone(), values == null ? null : values.clone());
        copy.desc = desc;
        return copy;
    }
}
