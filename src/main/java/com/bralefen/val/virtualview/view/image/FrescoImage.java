package com.bralefen.val.virtualview.view.image;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.image.NativeImage;

/**
 * The Tangram image component (type 9) whose native view is a {@link FrescoImageImpl}, so the
 * image loader adapter can tell the app's images from others.
 */
public class FrescoImage extends NativeImage {
    public FrescoImage(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
        mNative = new FrescoImageImpl(context.forViewConstruction());
    }

    public static class Builder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache viewCache) {
            return new FrescoImage(context, viewCache);
        }
    }
}
