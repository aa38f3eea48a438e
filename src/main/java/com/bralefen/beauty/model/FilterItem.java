package com.bralefen.beauty.model;

/**
 * A filter of the filter panel: the resource name under the filter folder and its intensity.
 * Type -1 is "original" (no filter).
 */
public class FilterItem extends EffectButtonItem {
    private String filterName;
    private float intensity;

    public FilterItem(int type, int title, int iconRes) {
        super(type, iconRes, title);
        this.filterName = "";
    }

    public FilterItem(int type, int title, int iconRes, String filterName, float intensity) {
        super(type, iconRes, title);
        this.filterName = filterName == null ? "" : filterName;
        this.intensity = intensity;
    }

    public FilterItem(int type, int title, int iconRes, FilterItem[] children) {
        super(type, iconRes, title, children, false);
        this.filterName = "";
    }

    public String getFilterName() {
        return filterName;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
