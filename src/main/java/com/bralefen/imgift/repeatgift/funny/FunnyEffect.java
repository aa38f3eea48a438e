/*
 * Hands out empty effect markers: obtain reuses one from a synchronized pool holding up to five,
 * or creates a new one.
 */
package com.bralefen.imgift.repeatgift.funny;

import androidx.core.util.Pools;

public class FunnyEffect {
    private static final Pools.SynchronizedPool<FunnyEffect> pool = new Pools.SynchronizedPool<>(5);

    private FunnyEffect() {

    }

    public static FunnyEffect obtain() {
        FunnyEffect sinEffect = pool.acquire();
        if (sinEffect == null) {
            sinEffect = new FunnyEffect();
        }
        return sinEffect;
    }
}
