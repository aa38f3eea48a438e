package com.bralefen.main.nearby;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.bralefen.nearby.FilterListener;
import com.bralefen.nearby.FilterParamBean;
import com.bralefen.nearby.filter.NearbyPeopleFilterManger;

/**
 * The filter of the nearby lists: the gender to show (0 all, 1 male, 2 female; it starts as the
 * cloud control presets it) and how recently people were active (minutes, 0 any time). The filter
 * dialog lets the user pick the gender; the choice stays for the lists made later and goes to the
 * listener, which reloads its list.
 */
public class NearbyFilterManager {

    /** A list whose filter button was tapped. */
    public interface OnFilterClickListener {
        default void onFilterClick() {
            showFilter();
        }

        /** {@link #onFilterClick}, as the nearby people page names it. */
        default void showFilter() {
        }
    }

    private static final NearbyFilterManager INSTANCE = new NearbyFilterManager();
    private static final String[] GENDERS = {"全部", "只看男生", "只看女生"};

    private static Integer gender;
    private static int timeDiff;

    public static NearbyFilterManager getInstance() {
        return INSTANCE;
    }

    public static int getGender() {
        return gender != null ? gender : NearbyPeopleFilterManger.currentFilter().getGender();
    }

    public static int getTimeDiff() {
        return timeDiff;
    }

    /**
     * The gender choices over the list (type: 1 the nearby feeds, 3 the nearby people); the
     * picked one is kept and handed to the listener, and closing tells it onDismiss (onCancel too
     * when nothing was picked).
     */
    public void showFilterDialog(Context context, View anchor, int type, final FilterListener listener) {
        final boolean[] picked = {false};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(GENDERS, getGender(), (d, which) -> {
                    picked[0] = true;
                    gender = which;
                    d.dismiss();
                    if (listener != null) {
                        listener.onFilterSelected(new FilterParamBean(which, timeDiff));
                    }
                })
                .create();
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                if (!picked[0]) {
                    listener.onCancel();
                }
                listener.onDismiss();
            }
        });
        dialog.show();
    }

    /** {@link #showFilterDialog}, as the nearby people page names it. */
    public void showFilterWindow(Context context, View anchor, int type, FilterListener listener) {
        showFilterDialog(context, anchor, type, listener);
    }
}
