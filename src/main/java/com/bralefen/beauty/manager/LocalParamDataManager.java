package com.bralefen.beauty.manager;

import com.bralefen.beauty.model.ComposerNode;
import com.bralefen.beauty.model.EffectButtonItem;
import com.bralefen.beauty.model.FilterItem;

import java.util.ArrayList;

/**
 * Saves and reads the professional beauty choices through LocalParamManager's table. Saving is on
 * only in professional mode; reads work in both.
 */
public class LocalParamDataManager {
    public static final String TYPE_NODE = "composer_node";
    public static final String TYPE_FILTER = "filter";

    private static volatile boolean professional;

    public static void setProfessional(boolean value) {
        professional = value;
    }

    public static boolean isEnabled() {
        return professional;
    }

    /** Every saved row, or null when the database is not open. */
    public static ArrayList<LocalParamHelper.LocalParam> getLocalParams() {
        LocalParamHelper helper = LocalParamManager.getInstance().getHelper();
        if (helper == null) {
            return null;
        }
        return helper.queryAll();
    }

    public static void deleteParam(String node, String key) {
        LocalParamHelper helper = LocalParamManager.getInstance().getHelper();
        if (helper != null) {
            helper.delete(TYPE_NODE, node, key);
        }
    }

    /** Saves the item's node values as chosen. */
    public static void applyParam(EffectButtonItem item) {
        saveNode(item, true);
    }

    /** Saves the item's node values with the item's own chosen state. */
    public static void updateItem(EffectButtonItem item) {
        if (item != null) {
            saveNode(item, item.isSelected());
        }
    }

    /** Saves the item's (default) node values as not chosen. */
    public static void resetParam(EffectButtonItem item) {
        saveNode(item, false);
    }

    /** Removes the item's node rows. */
    public static void clearParam(EffectButtonItem item) {
        if (item == null || item.getNode() == null || item.getNode().getKeys() == null) {
            return;
        }
        for (String key : item.getNode().getKeys()) {
            deleteParam(item.getNode().getPath(), key);
        }
    }

    /**
     * Saves a filter as the chosen one (the others are unchosen) or as not chosen. The "original"
     * entry is saved with an empty name.
     */
    public static void saveFilter(FilterItem filter) {
        LocalParamHelper helper = LocalParamManager.getInstance().getHelper();
        if (helper == null || filter == null) {
            return;
        }
        String name = filter.getType() == -1 ? "" : filter.getFilterName();
        if (filter.isSelected()) {
            helper.unselectAll(TYPE_FILTER);
        }
        helper.save(new LocalParamHelper.LocalParam(TYPE_FILTER, name, "", filter.getIntensity(), filter.isSelected()));
    }

    private static void saveNode(EffectButtonItem item, boolean selected) {
        if (item == null || item.getNode() == null) {
            return;
        }
        LocalParamHelper helper = LocalParamManager.getInstance().getHelper();
        if (helper == null) {
            return;
        }
        ComposerNode node = item.getNode();
        String[] keys = node.getKeys();
        float[] values = node.getValues();
        if (node.getPath() == null || keys == null) {
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            float value = values != null && i < values.length ? values[i] : 0f;
            helper.save(new LocalParamHelper.LocalParam(TYPE_NODE, node.getPath(), keys[i], value, selected));
        }
    }
}
