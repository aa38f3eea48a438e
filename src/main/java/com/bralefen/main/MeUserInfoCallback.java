package com.bralefen.main;

import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;

/** Written for the build: once the managers are bound, the me page shows the account's user again. */
final class MeUserInfoCallback implements BindChecker.Callback {

    private final MeFragment fragment;

    MeUserInfoCallback(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBound(ServiceManager serviceManager, DataManager dataManager) {
        if (!fragment.destroyed && fragment.getActivity() != null) {
            fragment.reloadUser();
        }
    }
}
