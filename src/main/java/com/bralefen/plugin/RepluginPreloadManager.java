/*
 * Reports whether the plugin with the given name is marked as used, by reading its PluginInfo from
 * RePlugin; an unknown name is logged and gives false.
 */
package com.bralefen.plugin;

import com.bralefen.utils.LivingLog;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

public class RepluginPreloadManager {

    public static boolean isPluginPreloaded(String name) {
        PluginInfo info = RePlugin.getPluginInfo(name);
        if (info == null) {
            LivingLog.e("GNM673", "isPluginPreloaded no plugin info");
            return false;
        }
        return info.isUsed();
    }
}
