package com.bralefen.detail.refactor.livefeature.gift;

import com.bralefen.detail.gift.model.GiftEffectModel;

/**
 * A FaceU penalty that a gift puts on the author's face: the effect to show and for how long
 * (the gift's ugly_time). An empty penalty (no effect) lifts the one on show.
 */
public class GiftPenalty {
    public final GiftEffectModel effect;
    public final int duration;

    public GiftPenalty(GiftEffectModel effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public GiftPenalty() {
        this(null, 0);
    }
}
