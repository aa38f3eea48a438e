package com.qihoo.qchat.net.longlink;

import com.tencent.mars.app.AppLogic;

/**
 * What the long-link core asks of the app: the folder for its files and the account it works for
 * (set at login).
 */
class MarsAppCallback implements AppLogic.ICallBack {

    String marsConfigPath;
    final AppLogic.AccountInfo marsAccount = new AppLogic.AccountInfo();
    private final AppLogic.DeviceInfo deviceInfo = new AppLogic.DeviceInfo(android.os.Build.MODEL, android.os.Build.DEVICE);

    @Override
    public String getAppFilePath() {
        return marsConfigPath;
    }

    @Override
    public AppLogic.AccountInfo getAccountInfo() {
        return marsAccount;
    }

    @Override
    public int getClientVersion() {
        return 0;
    }

    @Override
    public AppLogic.DeviceInfo getDeviceType() {
        return deviceInfo;
    }
}
