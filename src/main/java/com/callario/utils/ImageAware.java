/*
 * Declares an image target that accepts a bitmap or drawable, reports its size, scale type and id,
 * and exposes its wrapped view.
 */
package com.callario.utils;

public interface ImageAware {

    boolean  setImageBitmap(android.graphics.Bitmap paramBitmap);

    boolean  setImageDrawable(android.graphics.drawable.Drawable paramDrawable);

    int   getWidth();

    int   getHeight();

    com.callario.utils.ViewScaleType   getScaleType();

    android.view.View   getWrappedView();

    boolean   isCollected();

    int   getId();
}
