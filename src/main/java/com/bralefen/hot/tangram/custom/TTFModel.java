package com.bralefen.hot.tangram.custom;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.text.NativeText;

/** The Tangram text component that the activity cards register as custom type 1003. */
public class TTFModel extends NativeText {
    public TTFModel(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
    }

    public static class Builder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache viewCache) {
            return new TTFModel(context, viewCache);
        }
    }
}
