package com.bralefen.router;

import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.JumpUtils;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftLoadListener;

/**
 * The bar's pages that its settings open: the bar's instructions (Bar/EXPLAIN_URL, a full web page)
 * and the user's secrets (Bar/SECRET_URL, the web sheet that the chat's secret button opens too).
 */
public class BarRouterWrapper {

    /**
     * The bar's BarRouter: an effect is played as a plain one: no
     * doodle, png or interactive script, received by no one.
     */
    private static final BarRouter router = new BarRouter() {
        @Override
        public IGiftInfo getGiftInfo(GiftEffectModel effectModel) {
            return new IGiftInfo() {
                public boolean isDoodleGift() { return false; }
                public boolean isPngGift() { return false; }
                public boolean isInteractiveGift() { return false; }
                public String generateDoodleScript(String uid) { return null; }
                public String generateInteractiveScript(String uid) { return null; }
                public void loadPng(IGiftLoadListener listener) { listener.fail(this); }
                public long getScreenShottime() { return 0; }
                public String getReceverUid() { return ""; }
            };
        }
    };

    public static BarRouter getRouter() {
        return router;
    }

    public static void openExplain() {
        JumpUtils.H5Inner.create(HttpConstant.Bar.EXPLAIN_URL).start(null);
    }

    public static void openSecret() {
        JumpUtils.H5Dialog.with(HttpConstant.Bar.SECRET_URL).setTransparent(true).show();
    }
}
