/*
 * Panel layouts that panelType2 picks among, checked in its order.
 */
package com.bralefen.giftnew

enum class GiftPanelType {
    TWO_PK,
    MULTI_PK,
    PROOM,

    NORMAL,
}
