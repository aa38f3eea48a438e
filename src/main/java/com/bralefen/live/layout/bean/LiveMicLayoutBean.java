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

    /** The room's state that comes with the layout (its default stream, the stage's time). */
    public com.bralefen.bean.feed.PRoomBean extra;
    /** How many guests are linked. */
    public int link_num;
    /** 1 when the seats show who is speaking. */
    public int support_speaker;
    /** The rank frames of the linked users. */
    public java.util.List<PRoomUseRankBean> rank_list;

    public com.bralefen.bean.feed.PRoomBean getExtra() {
        return extra;
    }

    public int getLink_num() {
        return link_num;
    }

    public java.util.List<PRoomUseRankBean> getRankBeans() {
        return rank_list;
    }

    /** The standard layout (a stage with its default mic) is layout mode 1; the rest are free seats. */
    public boolean isStandardMode() {
        return layout_mode == 1;
    }

    /** The stage's performance (shangmai) runs, as the room's state says. */
    public boolean isShangmai() {
        return extra != null && extra.isShangmai();
    }

    public boolean supportSpeaker() {
        return support_speaker == 1;
    }

    /** The seat whose link is linkId, or null. */
    public ContentsBean getContentsBeanByLinkId(String linkId) {
        if (contents != null && linkId != null) {
            for (ContentsBean bean : contents) {
                if (bean != null && linkId.equals(bean.getLinkId())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /** The link id of the seat that user uid sits on, or null. */
    public String getLinkidByUserId(String uid) {
        if (contents != null && uid != null) {
            for (ContentsBean bean : contents) {
                if (bean != null && uid.equals(bean.getUserId())) {
                    return bean.getLinkId();
                }
            }
        }
        return null;
    }

    /** The anchor on the first seat (layout index 0), the standard layout's default mic; or null. */
    public com.bralefen.bean.AuchorBean getDefaultMicAuchor() {
        if (contents != null) {
            for (ContentsBean bean : contents) {
                if (bean != null && bean.getLayout_index() == 0 && bean.hasLinkUser()) {
                    return bean.getContent().getAuthor();
                }
            }
        }
        return null;
    }

    /** The anchors sitting on the seats, in seat order. */
    public java.util.List<com.bralefen.bean.AuchorBean> getLinkedAuchors() {
        java.util.List<com.bralefen.bean.AuchorBean> anchors = new java.util.ArrayList<>();
        if (contents != null) {
            for (ContentsBean bean : contents) {
                if (bean != null && bean.hasLinkUser()) {
                    anchors.add(bean.getContent().getAuthor());
                }
            }
        }
        return anchors;
    }

    /** The seat index that link linkId pushes its stream at; 0 when it has no seat. */
    public int getLinkPushIndex(String linkId) {
        ContentsBean bean = getContentsBeanByLinkId(linkId);
        return bean == null ? 0 : bean.getLayout_index();
    }

    /** The seat of link linkId has its camera on: type 2 (live) or 3 (video with the mic muted). */
    public boolean isCurrentTypeOpenCamera(String linkId) {
        ContentsBean bean = getContentsBeanByLinkId(linkId);
        return bean != null && (bean.getType() == 2 || bean.getType() == 3);
    }

    /** The room's background picture (empty for the default gradient). */
    public String background;
    /** The H5 game the room plays, when one runs. */
    public PRommH5GameBean game;
    /** 1 when the room hides its link button. */
    public int hidden_link_button;

    public String getBackground() {
        return background;
    }

    public PRommH5GameBean getGame() {
        return game;
    }

    public boolean isHidden_link_button() {
        return hidden_link_button == 1;
    }

    /** The linked users a gift may go to: every seat's anchor but the signed-in user's own. */
    public java.util.List<com.bralefen.bean.AuchorBean> getLinkedAuchorsForGift() {
        java.util.List<com.bralefen.bean.AuchorBean> result = new java.util.ArrayList<>();
        java.util.List<com.bralefen.bean.AuchorBean> linked = getLinkedAuchors();
        if (linked != null) {
            for (com.bralefen.bean.AuchorBean anchor : linked) {
                if (anchor != null && !android.text.TextUtils.equals(anchor.uid, com.bralefen.user.UserUtilsLite.getUserId())) {
                    result.add(anchor);
                }
            }
        }
        return result;
    }
}
