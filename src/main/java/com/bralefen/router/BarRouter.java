package com.bralefen.router;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.video_render.IGiftInfo;

/**
 * What the bar asks of the app around it: the gift info that the renderer plays a face effect or
 * scene effect with (the bar passes no gift model for its own effects).
 */
public interface BarRouter {

    IGiftInfo getGiftInfo(GiftEffectModel effectModel);
}
