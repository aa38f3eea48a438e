// Stand-in for the legacy WeChat SDK (libammsdk, com.tencent.mm.sdk; no registry serves it): the
// client interface that the login and share screens use.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request to the WeChat app; false when it was not handed over. */
    boolean sendReq(BaseReq req);
}
