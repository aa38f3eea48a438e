package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The answer to the party room's family-channel check (Proom/CHECK_JOIN_FAMILY): isJoin 1 when the
 * user has joined the channel, 0 when not.
 */
public class JoinFamilyStatusBean extends BaseBean {

    public int isJoin;
}
