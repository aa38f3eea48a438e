package com.dtf.face.network;

import android.content.Context;
import com.dratelix.livenessverify.network.NetworkPresenter;
import java.util.Map;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class BizRequestProxy {
    public static BizRequestProxy getInstance() { return new BizRequestProxy(); }
    public static void init(Context arg0, Map<String,Object> arg1) {}
    public static void setNetworkProxy(IDTNetWokProxy arg0) {}
}
