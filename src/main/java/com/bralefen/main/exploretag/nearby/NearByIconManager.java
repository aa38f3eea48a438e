package com.bralefen.main.exploretag.nearby;

import java.util.ArrayList;
import java.util.List;

/** The icons of the nearby page as the cloud control's "nearby_show_icon" sends them. */
public class NearByIconManager {

    private static final NearByIconManager INSTANCE = new NearByIconManager();

    public static NearByIconManager getInstance() {
        return INSTANCE;
    }

    private List<NearbyIconBean> icons = new ArrayList<>();

    public void setIcons(List<NearbyIconBean> icons) {
        this.icons = icons;
    }

    /** One icon: its picture and where it leads. */
    public static class NearbyIconBean {
        public String icon;
        public String title;
        public String url;
    }
}
