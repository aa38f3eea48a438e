package com.welsatix.base;

import android.content.Context;

/**
 * A weak reference to a context: a render object that outlives its screen does not hold the
 * screen.
 */
public class MTWeakContext extends MTWeakRef<Context> {
    public MTWeakContext(Context context) {
        super(context);
    }

    /** The context, or null once it is gone. */
    public Context getContext() {
        return getRef();
    }
}
