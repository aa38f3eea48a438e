// Stand-in for the legacy WeChat SDK (libammsdk, com.tencent.mm.sdk; no registry serves it): the
// base of the requests the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** A caller-chosen tag that WeChat returns with the answer. */
    public String transaction;

    /** Whether the request carries what WeChat needs. */
    public abstract boolean checkArgs();
}
