/*
 * Final class with no members, so it holds no state or behaviour.
 */
package com.bralefen.imgift.widget;

public final class ImChatGiftWidgetHelper {
}
