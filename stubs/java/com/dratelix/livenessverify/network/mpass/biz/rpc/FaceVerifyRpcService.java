package com.dratelix.livenessverify.network.mpass.biz.rpc;

import android.content.Context;
import java.util.List;

import com.dratelix.livenessverify.network.mpass.biz.model.ZimInitGwRequest;
import com.dratelix.livenessverify.network.mpass.biz.model.ZimInitGwResponse;
import com.dratelix.livenessverify.network.mpass.biz.model.ZimValidateGwResponse;
import com.dratelix.livenessverify.network.mpass.biz.model.ZimValidateJsonGwRequest;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class FaceVerifyRpcService {
    public ZimInitGwResponse faceVerifyInit(ZimInitGwRequest arg0) { return null; }
    public ZimValidateGwResponse faceVerifyValidate(ZimValidateJsonGwRequest arg0) { return null; }
    public static FaceVerifyRpcService getRpcService() { return null; }
    public static void setContext(Context arg0) {}
    public static void setRemoteUrl(String arg0) {}
    public static void setUrls(List<String> arg0) {}
}
