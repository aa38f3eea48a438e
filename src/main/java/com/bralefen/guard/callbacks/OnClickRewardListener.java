package com.bralefen.guard.callbacks;

import com.bralefen.guard.model.ArenaRankListBean;

/** A tap on the reward of a place on the arena ranking (the row's user, or null). */
public interface OnClickRewardListener {
    void onClickReward(ArenaRankListBean item);
}
