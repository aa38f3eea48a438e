package com.bralefen.living;

import java.util.TimerTask;

/** Redraws the chat list (every 200 ms) so new and removed comments show. */
final class RefreshTask extends TimerTask {

    private final LivingFragment fragment;

    RefreshTask(LivingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.destroyed && fragment.commentAdapter != null) {
                    fragment.commentAdapter.notifyChanged();
                }
            }
        });
    }
}
