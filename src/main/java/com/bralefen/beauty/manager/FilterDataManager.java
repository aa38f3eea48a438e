package com.bralefen.beauty.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.baseui.R;
import com.bralefen.beauty.model.EffectButtonItem;
import com.bralefen.beauty.model.FilterItem;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.utils.FilterUtilsLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The two filter lists: the basic one of the normal version (the filter folder of
 * FilterUtilsLite) and the professional one (the folder under BeautyEffectManager's
 * filterDirPrefix). Each list starts with "original" (type -1); a folder entry is listed when a
 * string resource "beauty_filter_NAME" names it. The professional list remembers its choice
 * through LocalParamDataManager.
 */
public class FilterDataManager {
    private static final float DEFAULT_INTENSITY = 0.8f;
    private static FilterDataManager instance;

    private FilterItem basicGroup;
    private FilterItem filterGroup;

    public static synchronized FilterDataManager getInstance() {
        if (instance == null) {
            instance = new FilterDataManager();
        }
        return instance;
    }

    public FilterItem getBasicFilterGroup() {
        if (basicGroup == null) {
            basicGroup = buildGroup(FilterUtilsLite.getFilterDir());
            basicGroup.setSelectChild(basicGroup.getChildren()[0]);
        }
        return basicGroup;
    }

    public FilterItem getFilterGroup() {
        if (filterGroup == null) {
            filterGroup = buildGroup(BeautyEffectManager.Companion.getFilterDirPrefix());
            filterGroup.setSelectChild(filterGroup.getChildren()[0]);
        }
        return filterGroup;
    }

    /** The chosen professional filter, "original" when none is chosen. */
    public FilterItem getSelectedFilter() {
        EffectButtonItem selected = getFilterGroup().getSelectChild();
        if (selected instanceof FilterItem) {
            return (FilterItem) selected;
        }
        return (FilterItem) getFilterGroup().getChildren()[0];
    }

    /** Chooses "original" in the professional list. */
    public void resetSelection() {
        FilterItem group = getFilterGroup();
        for (EffectButtonItem child : group.getChildren()) {
            child.setSelected(false).setApplied(false);
        }
        group.setSelectChild(group.getChildren()[0]);
    }

    /** Applies the saved filter choice and intensity to the professional list. */
    public void restore() {
        java.util.ArrayList<LocalParamHelper.LocalParam> params = LocalParamDataManager.getLocalParams();
        if (params == null) {
            return;
        }
        FilterItem group = getFilterGroup();
        for (LocalParamHelper.LocalParam param : params) {
            if (!LocalParamDataManager.TYPE_FILTER.equals(param.type)) {
                continue;
            }
            for (EffectButtonItem child : group.getChildren()) {
                FilterItem filter = (FilterItem) child;
                boolean same = filter.getType() == -1 ? TextUtils.isEmpty(param.node) : TextUtils.equals(filter.getFilterName(), param.node);
                if (same) {
                    filter.setIntensity(param.value);
                    filter.setSelected(param.selected).setApplied(param.selected);
                    if (param.selected) {
                        group.setSelectChild(filter);
                    }
                }
            }
        }
    }

    private FilterItem buildGroup(String dir) {
        ArrayList<FilterItem> list = new ArrayList<>();
        list.add(new FilterItem(-1, R.string.beauty_filter_original, R.drawable.beauty_filter_original_icon));
        Context context = AppEnvLite.getContext();
        String[] names = dir == null ? null : new File(dir).list();
        if (names != null && context != null) {
            Arrays.sort(names);
            int type = 0;
            for (String name : names) {
                int title = context.getResources().getIdentifier("beauty_filter_" + name, "string", context.getPackageName());
                if (title != 0) {
                    list.add(new FilterItem(type++, title, R.drawable.beauty_filter_original_icon, name, DEFAULT_INTENSITY));
                }
            }
        }
        return new FilterItem(262144, R.string.beauty_tab_filter, 0, list.toArray(new FilterItem[0]));
    }
}
