package com.bralefen.user;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * A uid set for the audience side in place of the logged-in one (the guard sofa treats the guard
 * as gone when the room names it); read from the preference of its name, none by default.
 */
public class AudienceParameterInjector {

    private static final String KEY_INJECTED_UID = "audience_injected_uid";

    private AudienceParameterInjector() {
    }

    public static String getInjectedUid() {
        return PreferenceManagerLite.getStringPref(KEY_INJECTED_UID);
    }
}
