package com.dtf.face;

import java.util.Collection;
import java.util.Map;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class ToygerResponse {
    public static ToygerResponse getInstance() { return new ToygerResponse(); }
    public static int bitmap;
    public static Map extInfo;
    public static Collection faceImageContent;
    public static int lastBitmap;
    public static int ocrBackBitmap;
    public static int ocrFrontBitmap;
    public static int videoFilePath;
    public static void clear() {}
}
