package com.bralefen.router;

import com.bralefen.network.HttpConstant;
import com.bralefen.utils.JumpUtils;

/**
 * The bar's pages that its settings open: the bar's instructions (Bar/EXPLAIN_URL, a full web page)
 * and the user's secrets (Bar/SECRET_URL, the web sheet that the chat's secret button opens too).
 */
public class BarRouterWrapper {

    public static void openExplain() {
        JumpUtils.H5Inner.create(HttpConstant.Bar.EXPLAIN_URL).start(null);
    }

    public static void openSecret() {
        JumpUtils.H5Dialog.with(HttpConstant.Bar.SECRET_URL).setTransparent(true).show();
    }
}
