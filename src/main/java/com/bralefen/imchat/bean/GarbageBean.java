package com.bralefen.imchat.bean;

/**
 * A stored file that is no longer used: deleting an image message puts its local copy (url2) here
 * (see MsgManager's delete trigger), so the files can be removed later.
 */
public class GarbageBean {
    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
