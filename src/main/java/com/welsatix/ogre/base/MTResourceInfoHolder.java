package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources handed to an Ogre layer; serialInfo gives the engine's JSON ({"resbeans":[...]}).
 */
public class MTResourceInfoHolder {
    public List<MTResourceInfo> resbeans = new ArrayList<>();

    public void addResInfo(MTResourceInfo info) {
        resbeans.add(info);
    }

    /** Replaces this holder's resources by those of the given one. */
    public void set(MTResourceInfoHolder holder) {
        resbeans = new ArrayList<>(holder.resbeans);
    }

    public static String serialInfo(MTResourceInfoHolder holder) {
        return MTJSONUtils.toJson(holder);
    }
}
