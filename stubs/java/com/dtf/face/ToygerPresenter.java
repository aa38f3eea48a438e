package com.dtf.face;

import com.dtf.face.verify.IVerifyResultCallBack;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class ToygerPresenter {
    public static ToygerPresenter getInstance() { return new ToygerPresenter(); }
    public static void setVerifyResultCallback(IVerifyResultCallBack arg0) {}
    public static void setWorkState(int arg0) {}
}
