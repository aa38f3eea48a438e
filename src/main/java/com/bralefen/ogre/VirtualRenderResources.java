package com.bralefen.ogre;

import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.guard.model.GuardAdapterBean;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.manager.VirtualGiftManager;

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

    /** An edit scene needs its scene folder and each role's standard body and wears. */
    public static Collection<String> forEdit(String scenePath, VirtualPersonInfo... roles) {
        Set<String> units = new LinkedHashSet<>();
        units.add(scenePath);
        for (VirtualPersonInfo role : roles) {
            addRole(units, role);
        }
        units.remove(null);
        return units;
    }

    /** A two-role gift needs the standard body and wears of the images its two properties name. */
    public static Collection<String> forGift(String senderProperty, String receiverProperty) {
        Set<String> units = new LinkedHashSet<>();
        addRole(units, VirtualGiftManager.getInstance().getPersonInfo(senderProperty, false));
        addRole(units, VirtualGiftManager.getInstance().getPersonInfo(receiverProperty, false));
        units.remove(null);
        return units;
    }

    private static void addRole(Set<String> units, VirtualPersonInfo role) {
        if (role == null) {
            return;
        }
        units.add(role.imageStandard);
        if (role.listWears != null) {
            units.addAll(role.listWears);
        }
    }
}
