package com.bralefen.detail.gift;

import java.util.List;

/**
 * Runs a gift selection through the panel's select processors in list order. Past the last one
 * the selection stands: the panel takes the gift (GiftView.onGiftSelected).
 */
public class GiftSelectRequestChain {
    public final GiftSelectRequest request;
    private final int index;
    private final List<GiftSelectProcessor> processors;

    public GiftSelectRequestChain(int index, List<GiftSelectProcessor> processors, GiftSelectRequest request) {
        this.index = index;
        this.processors = processors;
        this.request = request;
    }

    public void proceed(GiftSelectRequest request) {
        if (processors != null && index < processors.size()) {
            processors.get(index).process(new GiftSelectRequestChain(index + 1, processors, request));
        } else if (request.giftView != null) {
            request.giftView.onGiftSelected(request.gift);
        }
    }
}
