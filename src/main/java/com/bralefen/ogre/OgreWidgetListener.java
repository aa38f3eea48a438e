package com.bralefen.ogre;

import com.bralefen.video_render.widget.OgreWidget;

/**
 * A host that owns the Ogre widget of Ogre3DVirtualImage's render target: it creates the widget a
 * scene draws on and releases it when the scene stops.
 */
public interface OgreWidgetListener {

    OgreWidget createWidget(boolean isSquare);

    void releaseWidget(OgreWidget.ReleaseCallback callback);
}
