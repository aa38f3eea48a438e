package com.bralefen.gift.anim;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.PKActionItem;

/**
 * The callback of a guard (virtual PK) effect: besides the effect's start, end and failure, which go
 * to the wrapped callback, it hears when the guard gift starts, how the beida progress moves and how
 * the gift finishes. The renderer reports through the onGuard* calls, which lead to the gift calls.
 */
public abstract class GuardEffectAnimCallback implements EffectAnimCallback {

    private final EffectAnimCallback effectCallback;

    public GuardEffectAnimCallback(EffectAnimCallback effectCallback) {
        this.effectCallback = effectCallback;
    }

    public abstract void onGiftStart(ChatGift chatGift);

    public abstract void onBeidaProgress(PKActionItem.PKProgress beidaProgress);

    public abstract void onGiftFinish(ChatGift chatGift, boolean success);

    public void onGuardStarted(ChatGift chatGift) {
        onGiftStart(chatGift);
    }

    public void onGuardProgress(PKActionItem.PKProgress progress) {
        onBeidaProgress(progress);
    }

    public void onGuardFinished(ChatGift chatGift, boolean success) {
        onGiftFinish(chatGift, success);
    }

    @Override
    public void onEffectStart() {
        if (effectCallback != null) effectCallback.onEffectStart();
    }

    @Override
    public void onEffectEnd() {
        if (effectCallback != null) effectCallback.onEffectEnd();
    }

    @Override
    public void onEffectFailed() {
        if (effectCallback != null) effectCallback.onEffectFailed();
    }

    @Override
    public void onAnimCancel() {
        if (effectCallback != null) effectCallback.onAnimCancel();
    }
}
