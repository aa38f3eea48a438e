/*
 * Provider for SmallGiftInfo whose convert returns the item it receives as is, so input and output
 * are the same.
 */
package com.bralefen.detail.refactor.livefeature.proom.smallgift;

import com.bralefen.detail.refactor.livefeature.proom.bean.SmallGiftInfo;
import com.bralefen.gift.schedule.Provider;

public class ProomSmallGiftProvider extends Provider<SmallGiftInfo, SmallGiftInfo> {

    @Override
    protected SmallGiftInfo convert(SmallGiftInfo smallGiftInfo) {
        return smallGiftInfo;
    }
}
