/*
 * Interface through which the link views group reaches its host: owner and landscape state, the
 * activity, panel visibility, shown and hidden notices, guest link requests and back handling.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.app.Activity;

import com.bralefen.bean.AuchorBean;

public interface LinkViewsGroupListener {
    boolean isOwnerMode();

    void setPanelVisible(boolean visible);

    void onLinkViewsShown();

    void onLinkViewsHidden();

    void onGuestLinkRequested(String uid, String displayUid, String verifiedName,  String liveId, AuchorBean audience);

    boolean isLandscape();

    Activity getActivity();

    boolean onBackPressed();

}
