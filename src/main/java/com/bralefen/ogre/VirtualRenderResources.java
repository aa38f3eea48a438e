package com.bralefen.ogre;

import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.guard.model.GuardAdapterBean;
import com.bralefen.virtualimage.info.VirtualCommonBean;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/** The resource units a render request needs installed before it runs. */
public final class VirtualRenderResources {
    private VirtualRenderResources() {
    }

    /** A guard needs its scene folder and, for a system role, its doll's folder. */
    public static Collection<String> collectResources(GuardAdapterBean bean) {
        Set<String> units = new LinkedHashSet<>();
        if (bean == null) {
            return units;
        }
        VirtualCommonBean.GenderBean role = bean.getRoleBean();
        if (role != null) {
            units.add(bean.getGiftLevel() == 3 && role.getSenceID3() != null && !role.getSenceID3().isEmpty()
                    ? role.getSenceID3() : role.getSenceID());
            if (bean.isMonstor()) {
                units.add(role.getDollID());
            }
        }
        units.remove(null);
        return units;
    }

    /** An arena fight needs its scene folder and each role's unit. */
    public static Collection<String> collectResources(VirtualPKInfo info) {
        Set<String> units = new LinkedHashSet<>();
        if (info == null) {
            return units;
        }
        units.add(info.sceneId);
        if (info.roles != null) {
            for (VirtualPKInfo.Role role : info.roles) {
                if (role != null) {
                    units.add(role.unit);
                }
            }
        }
        units.remove(null);
        return units;
    }
}
