// Stand-in for the legacy WeChat SDK (libammsdk, com.tencent.mm.sdk; no registry serves it): the
// sign-in request that the login screen sends with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

    private SendAuth() {
    }

    /** Asks WeChat for an authorisation code for the given scope. */
    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public boolean checkArgs() {
            return scope != null && scope.length() > 0;
        }
    }
}
