package com.bralefen.p2pvideo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the 1v1 list: the rows, the cursor for the next page ({@code offset}) and whether
 * there is one ({@code more}); the first page also carries the screen title, the corner entries
 * and the banners to put into the list at {@code banner_position}.
 */
public class GetListBean implements Serializable {
    public String offset;
    public boolean more;
    public String title;
    public List<Corner> corner;
    public List<Banner> banner;
    public int banner_position;
    public ArrayList<BeanList> list;

    /** A corner entry of the screen: picture and link, shown through the banner view. */
    public static class Corner implements Serializable {
        public String image;
        public String url;
    }
}
