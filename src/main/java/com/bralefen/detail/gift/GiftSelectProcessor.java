package com.bralefen.detail.gift;

/**
 * One step of the old gift panel's selection chain (login, noble rights, repeat setting): it
 * stops the chain or hands the request on with chain.proceed.
 */
public interface GiftSelectProcessor {
    void process(GiftSelectRequestChain chain);
}
