package com.dtf.face;

/**
 * Stand-in for the liveness SDK core's settings (the SDK is not served): it keeps the fragment
 * class that the app's extension registers for the Eleme-style verify screen. Nothing verifies.
 */
public class ToygerConfig {
    private static final ToygerConfig INSTANCE = new ToygerConfig();
    private Class<?> elemeFragmentClass;

    public static ToygerConfig getInstance() {
        return INSTANCE;
    }

    public void setElemeFragmentClass(Class<?> fragmentClass) {
        this.elemeFragmentClass = fragmentClass;
    }
}
