package com.prinono.zego.lianmaipk.util;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

/**
 * Checks on a link PK's state before the choose-player panel shows it: the panel fills its left
 * side from pkinfo entry 0 and its right side from entry 1.
 */
public class LianmaiPkUtil {

    /** The PK has a context with at least the two players the panel shows. */
    public static boolean isPkInfoValid(LinkPkGetPkInfoBean pkInfo) {
        if (pkInfo == null || pkInfo.context == null) {
            return false;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> players = pkInfo.context.getPkinfo();
        return players != null && players.size() >= 2 && players.get(0) != null && players.get(1) != null;
    }

    /** The player carries the anchor whose avatar and name are shown. */
    public static boolean isPlayerValid(LinkPkGetPkInfoBean.ContextBean.PkinfoBean player) {
        return player != null && player.getAuchorBean() != null;
    }

    /** The left (first) player is the selected one; otherwise the right one is. */
    public static boolean isFirstPlayerHighlighted(LinkPkGetPkInfoBean pkInfo) {
        return isPkInfoValid(pkInfo) && pkInfo.context.getPkinfo().get(0).selected;
    }

    /** The uid is the left (first) player's: the result card gives that side's colours to the uid's row. */
    public static boolean isFirstPlayer(LinkPkGetPkInfoBean pkInfo, String uid) {
        return isPkInfoValid(pkInfo) && pkInfo.context.getPkinfo().get(0).isSupportPlayer(uid);
    }
}
