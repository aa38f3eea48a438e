package com.bralefen.live.layout.bean;

/**
 * Seat layout of a party room's link, as a room message carries it under "link" (read with Gson).
 * The link connect request answers with it, so it carries the answer's errno. (Written from another
 * list with only what the room chat beans and the link manager need.)
 */
public class LiveMicLayoutBean extends com.lidroid.xutils.BaseBean {

    /** 1 when the link is a radio (voice only) layout. */
    public int radio_mode;

    public LayoutBean layout;
    public java.util.List<ContentsBean> contents;
    public int layout_mode;
    /** 1 when the seats show the gifts they took. */
    public int show_gift;
    public String income_icon_url;

    public LayoutBean getLayout() {
        return layout;
    }

    public java.util.List<ContentsBean> getContents() {
        return contents;
    }

    public int getLayout_mode() {
        return layout_mode;
    }

    public boolean showGift() {
        return show_gift == 1;
    }

    public String getIncomeIconUrl() {
        return income_icon_url;
    }

    public boolean isRadioMode() {
        return radio_mode == 1;
    }
}
