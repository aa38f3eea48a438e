package com.dalvalor.info;

/**
 * A tab of the material panel: a server category, or one of the panel's own tabs (My: the
 * materials already downloaded; Hot: the hot list; New).
 */
public class ToffeeTabCategory {
    private static final ToffeeTabCategory HOT = new ToffeeTabCategory("-1", "hot");
    private static final ToffeeTabCategory MY = new ToffeeTabCategory("-2", "my");
    private static final ToffeeTabCategory NEW = new ToffeeTabCategory("-3", "new");

    private String cid;
    private String name;

    public ToffeeTabCategory(String cid, String name) {
        this.cid = cid;
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public static ToffeeTabCategory getHotTabCategory() {
        return HOT;
    }

    public static ToffeeTabCategory getMyTabCategory() {
        return MY;
    }

    public static ToffeeTabCategory getNewTabCategory() {
        return NEW;
    }
}
