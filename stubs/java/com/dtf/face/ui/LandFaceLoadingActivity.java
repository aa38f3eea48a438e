package com.dtf.face.ui;

/** Stand-in of the liveness SDK's core (com.dtf.face; not served): verifies nothing, holds only what the app's liveness layer calls. */
public class LandFaceLoadingActivity {
}
