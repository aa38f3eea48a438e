package com.bralefen.virtuallive.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * The virtual (AR) role the user goes live or links with. The choice is stored, so it outlives the
 * room; the server's record of the user's image role (virtual preload sync) replaces it. 0: none.
 */
public class VirtualLiveRoleManager {

    private static final String KEY_ROLE = "virtual_live_selected_role_id";

    private VirtualLiveRoleManager() {
    }

    public static long getSelectedRoleId() {
        return PreferenceManagerLite.getLongPref(KEY_ROLE, 0L);
    }

    public static void setSelectedRoleId(long roleId) {
        PreferenceManagerLite.putLongPref(KEY_ROLE, roleId);
    }

    /** A role id as the sync sends it (text); anything that is not a number is ignored. */
    public static void updateImageRole(String roleId) {
        if (TextUtils.isEmpty(roleId)) {
            return;
        }
        try {
            setSelectedRoleId(Long.parseLong(roleId.trim()));
        } catch (NumberFormatException e) {
            // not a role id: the stored choice stays
        }
    }
}
