/*
 * Records worn items in a concurrent map from item id to version. putWorn overwrites an earlier
 * version, and removeWorn leaves the map unchanged.
 */
package com.bralefen.virtualimage.manager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 虚拟形象穿戴Manager
 */
public class VirtualWearManager {

    /**
     * 保存已穿戴的信息
     */
    private ConcurrentHashMap<String, String> wornItems = new ConcurrentHashMap<String, String>();

    public void putWorn(String itemId, String version){
        // ConcurrentHashMap throws NullPointerException for a null id or version.
        wornItems.put(itemId, version);
    }

    public void removeWorn(String itemId){
    }

}
