/*
 * Base class for fragments that gives subclasses a refresh flag that defaults to false, an
 * abstract readiness check, and a foreground check that looks for this app's process in the system
 * process list. The lifecycle overrides only delegate to Fragment, so subclasses change the
 * behavior by overriding them.
 */
package com.bralefen.main.home;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * Defaults to false, so a subclass only reports that it can refresh when it overrides this.
     */
    public boolean canRefresh() {
        return false;
    }

    public abstract boolean isReady();

    /**
     * 判断App是否在前台
     */
    public boolean isAppInForeground() {
        boolean isForeground = false;
        // Needs an attached fragment, because getActivity() is dereferenced directly here and on
        // the next statement.
        ActivityManager mActivityManager = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        String currentPackageName = getActivity().getApplicationContext().getPackageName();

        final List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        // The process list can be null, and that case counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches on the package name used as the process name, and requires
            // IMPORTANCE_FOREGROUND; a visible but lower-importance process gives false.
            if (appProcess.processName.equals(currentPackageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns whatever Fragment's default produces, so a subclass that needs a layout must
        // override this.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
