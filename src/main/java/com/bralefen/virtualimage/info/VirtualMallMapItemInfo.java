package com.bralefen.virtualimage.info;

/** A named entry of the virtual mall list. */
public class VirtualMallMapItemInfo {
    private String name;

    public String getName() {
        return name;
    }

}
