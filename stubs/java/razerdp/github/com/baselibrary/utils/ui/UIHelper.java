package razerdp.github.com.baselibrary.utils.ui;

import android.content.Context;

/**
 * Stand-in for the UI helper of a popup library's sample base library, which no registry serves.
 * Only the member the app calls: {@code b} turns a length in pixels into density-independent
 * pixels (the talent rank page's top bar adds the status bar's height, read in pixels, as dp).
 */
public final class UIHelper {
    private UIHelper() {
    }

    /** Pixels to dp on the context's screen, rounded to the nearest whole dp. */
    public static int b(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(px / density);
    }
}
