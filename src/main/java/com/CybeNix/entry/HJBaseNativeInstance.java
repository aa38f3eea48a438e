package com.CybeNix.entry;

public class HJBaseNativeInstance {
    private static final String TAG = "HJBaseNativeInstance";
    public long mHandle = 0;

    @SuppressWarnings("all")
    protected static int getInstanceIdx()
    {
        // Post-increment returns the old value, so the first call yields 0, then 1, 2.
        return m_instanceIdx ++;
    }
    
    protected static int m_instanceIdx;
    
    public long getHandle()
    {
        return mHandle;
    }
    
    public boolean isHandleValid()
    {
        return mHandle != 0;
    }

    /** Frees the native instance; each kind of instance frees its own. */
    public void release()
    {
    }
}
