// Stand-in for the desugar runtime's ThrowableExtension (the helper that Android's desugaring
// tool calls in place of Throwable methods on old API levels). Only the member the app calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    /** Prints the throwable and its causes to standard error, as Throwable.printStackTrace does. */
    public static void printStackTrace(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
