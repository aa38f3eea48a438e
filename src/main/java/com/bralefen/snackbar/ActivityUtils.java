/*
 * Static helpers around activities, views and deep links, with a few process-wide mutable fields
 * that start empty and are shared by whoever reads them. Two helpers reach into hidden framework
 * members by reflection: one clears an activity's fixed screen orientation, and the other asks the
 * framework whether the activity's window theme is translucent or floating. Both report failure by
 * returning false rather than throwing. getActivity unwraps a view's context chain to its hosting
 * Activity. redirectBralefenIntent turns matching deep-link VIEW intents into explicit intents for
 * in-app classes.
 */
package com.bralefen.snackbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.env.AppEnvLite;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityUtils {
    /**
     * Mutable statics shared across the whole process; they start as empty strings and any caller
     * may overwrite them.
     */
    public static String defaultTitle = "";
    public static String defaultContent = "";
    /** The anchor and the live of the room on screen, which links opened from its chat carry. */
    public static String authorId = "";
    public static String liveId = "";
    /**
     * A campaign's upvote style: its heart images (drawable ids) and the colours they are tinted
     * with; empty while no campaign gives them, and the room's hearts stay the default ones.
     */
    public static int[] firstUpvoteRes = new int[0];
    public static int[] secondUpvoteRes = new int[0];

    /**
     * Writes UNSPECIFIED into the ActivityInfo held in the hidden mActivityInfo field, changing
     * that instance in place. Any failure, such as the field being absent on this platform or
     * access being refused, prints the trace and returns false. success becomes true only after
     * the write has happened.
     */
    static boolean resetScreenOrientation(Activity activity) {
        boolean success = false;
        try {
            Field f = Activity.class.getDeclaredField("mActivityInfo");
            f.setAccessible(true);
            ActivityInfo info = (ActivityInfo) f.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            f.setAccessible(false);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return success;
    }


    /**
     * Follows getBaseContext() through each ContextWrapper layer until it reaches an Activity. For
     * example, a view inflated with a ContextThemeWrapper around an Activity fails the first
     * check, is unwrapped once, and returns that Activity. Null is returned for a null view, for a
     * chain that ends in a context that is not a wrapper, and for any exception, which is
     * swallowed.
     */
    public static Activity getActivity(View view) {
        try {
            if (view != null) {
                Context context = view.getContext();
                while (context instanceof ContextWrapper) {
                    if (context instanceof Activity) {
                        return (Activity) context;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Loads the framework's internal Window styleable array, resolves it against the activity's
     * theme, and passes the result to the hidden static ActivityInfo.isTranslucentOrFloating, so
     * the receiver of invoke is null. Any reflective failure leaves the answer false.
     */
    static boolean isTranslucent(Activity activity) {
        boolean isTranslucentOrFloating = false;
        TypedArray ta = null;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            ta = activity.obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The TypedArray is recycled whether or not the invoke succeeded. It is null when the
            // failure happened before obtainStyledAttributes ran.
            if (ta != null) {
                ta.recycle();
            }
        }
        return isTranslucentOrFloating;
    }

    /**
     * Only ACTION_VIEW intents with the "bralefen" scheme and one of three exact, case-sensitive
     * hosts are rewritten. Everything else, including null, is returned as the same instance.
     */
    public static Intent redirectBralefenIntent(Intent intent) {
        if (intent == null) {
            return intent;
        }

        if (!TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            return intent;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return intent;
        }
        // Each of the three hosts maps to one in-app activity class name; a matching scheme with
        // any other host falls through and returns the original intent unchanged.
        if (TextUtils.equals(uri.getScheme(), "bralefen")) {
            String className = null;
            if (TextUtils.equals(uri.getHost(), "imchat")) {
                className = "com.bralefen.dispatch.ActivityH5Inner";
            } else if (TextUtils.equals(uri.getHost(), "web.bralefen")) {
                className = "com.bralefen.login.CoverActivity";
            } else if (TextUtils.equals(uri.getHost(), "bralefen.com")) {
                className = "com.bralefen.dispatch.ActivityH5Dispatch";
            } else {
                return intent;
            }

            // The replacement is explicit, naming a class inside the package of
            // AppEnvLite.getContext(). It carries the original URI and flags, but no action and
            // none of the original extras are set on it.
            Intent newIntent = new Intent();
            newIntent.setClassName(AppEnvLite.getContext(), className);
            newIntent.setData(uri);
            newIntent.setFlags(intent.getFlags());
            return newIntent;
        } else {
            return intent;
        }
    }
}
