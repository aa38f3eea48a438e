package com.bralefen.env

/** Stacking order of the live room's render widgets, bottom first; the ordinal is the z-order. */
enum class WidgetZorder {
    background,
    main_video,
    normal_video,
    gift,
    VirtualPK,
    Ogre3DGift
}

/** Order of the layers inside one widget, bottom first. */
enum class WidgetSubZorder {
    FaceU,
    TencentCloudGame
}
