package com.bralefen.virtualimage.manager;

import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualCurrentBean;

/**
 * The common part of the published virtual resource manifest: the default doll of each gender and
 * the shared dolls, by key ("F" female, "M" male).
 */
public class VirtualCommonManager {
    private static final VirtualCommonManager INSTANCE = new VirtualCommonManager();

    private volatile VirtualCommonBean config;
    private volatile VirtualCurrentBean currentVirtual;

    private VirtualCommonManager() {
    }

    public static VirtualCommonManager getInstance() {
        return INSTANCE;
    }

    /** The common part of a newly published manifest replaces the one held. */
    public void updateCommon(VirtualCommonBean common) {
        config = common;
    }

    /** The common part of the published manifest; null before the first publish. */
    public VirtualCommonBean getConfig() {
        return config;
    }

    public VirtualCommonBean.GenderBean getGenderBean(String key) {
        VirtualCommonBean current = config;
        return current == null ? null : current.getVirtualBeanByKey(key);
    }

    public VirtualCommonBean.GenderBean getFemaleBean() {
        VirtualCommonBean current = config;
        return current == null ? null : current.getF();
    }

    public VirtualCommonBean.GenderBean getMaleBean() {
        VirtualCommonBean current = config;
        return current == null ? null : current.getM();
    }

    /** The image the user wears, as their owned list last showed it; null before. */
    public VirtualCurrentBean getCurrentVirtual() {
        return currentVirtual;
    }

    public void setCurrentVirtual(VirtualCurrentBean bean) {
        currentVirtual = bean;
    }
}
