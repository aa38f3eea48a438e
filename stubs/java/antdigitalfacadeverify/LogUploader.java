package antdigitalfacadeverify;

import com.dtf.face.network.APICallback;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class LogUploader {
    public LogUploader(android.content.Context context) {
    }

    public void upload(String arg0, String arg1, String arg2, APICallback arg3) {}
}
