/*
 * Carries a request's context id and state name so that a later success or failure result can be
 * forwarded to Unity through UnityCommandBridge's custom command callback, flagged true or false.
 */
package lorrador.unity.bridge;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.core.ISudFSMStateHandle;

import app.bridge.UnityCommandBridge;

public class UnityFsmStateHandle implements ISudFSMStateHandle {
    /**
     * Passed unchanged as the first argument of both callbacks, together with state.
     */
    public long ctxId;
    public String state;

    public UnityFsmStateHandle(long ctxId, String state) {
        this.ctxId = ctxId;
        this.state = state;
    }

    @Override
    public void success(String result) {
        LogUtils.j("UnitySudFSMStateHandleImpl", "success _ctxId:" + this.ctxId + "  state:" + this.state + "  dataJson:" + result);
        // Any exception from the bridge is caught and logged here, so it never reaches whoever
        // completes this handle.
        try {
            UnityCommandBridge.INSTANCE.sendCustomCommandCallback(this.ctxId, true, this.state, result);
        } catch (Exception e) {
            LogUtils.j("UnitySudFSMStateHandleImpl", "success _ctxId:" + this.ctxId + "  state:" + this.state + "  发生异常:" + LogUtils.m(e));
        }
    }

    @Override
    public void failure(String result) {
        LogUtils.j("UnitySudFSMStateHandleImpl", "failure _ctxId:" + this.ctxId + "  state:" + this.state + "  dataJson:" + result);
        try {
            UnityCommandBridge.INSTANCE.sendCustomCommandCallback(this.ctxId, false, this.state, result);
        } catch (Exception e) {
            LogUtils.j("UnitySudFSMStateHandleImpl", "failure _ctxId:" + this.ctxId + "  state:" + this.state + "  发生异常:" + LogUtils.m(e));
        }
    }
}
