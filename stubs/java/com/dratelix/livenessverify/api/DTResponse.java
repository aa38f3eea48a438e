package com.dratelix.livenessverify.api;

import java.util.ArrayList;
import java.util.HashMap;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class DTResponse {
    public ArrayList faceImageContent;
    public HashMap extInfo;
    public int bitmap;
    public int code;
    public String deviceToken;
    public String id;
    public int lastBitmap;
    public String msg;
    public int ocrBackBitmap;
    public int ocrFrontBitmap;
    public String reason;
    public String retMessageSub;
    public int videoFilePath;
}
