package com.bralefen.pk.competition.utils;

import android.app.Activity;

import com.bralefen.network.HttpConstant;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.utils.JumpUtils;

/** What the PK dialogs share: the settings for an invitation and the rules page. */
public final class PkCompetitionUtils {

    private PkCompetitionUtils() {
    }

    /** Before the confirmation opens: the settings are asked for again, so it offers the newest. */
    public static void prepareInvite() {
        PKCompetitionOptionsManager.getInstance().loadOptions();
    }

    public static void showRules(Activity activity) {
        if (activity == null) {
            return;
        }
        JumpUtils.H5Inner.create(HttpConstant.MultiPk.PK_RULE).jump(activity);
    }
}
