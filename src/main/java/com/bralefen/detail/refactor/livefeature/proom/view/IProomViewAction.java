/*
 * Contract for the room view's actions: reset, use-rank display, entry and notice display, and
 * visibility toggles keyed by a type string.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import com.bralefen.live.layout.bean.PRoomUseRankBean;

public interface IProomViewAction {

    void reset();

    void setUseRank(PRoomUseRankBean bean);

    void showEntry(String object, long price);

    void showNotice(String object, String noticeColor, boolean withEffect);

    void setViewVisible(String type, boolean visible);

    void setIncomViewVisibility(String type, boolean visible) ;
}
