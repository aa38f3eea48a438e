/*
 * Closed set of widget commands: ext info updates, beauty control carried as three nullable
 * values, AR background changes and camera switches.
 */
package com.bralefen.detail.watch.live.core

sealed class WidgetStateAction {
    class SetWidgetExtInfo(val widgetExtInfo: WidgetExtInfo) : WidgetStateAction()

    /**
     * 美颜控制
     */
    class SetBeauty(val what: Int?, val obj: Any?, val arg1: Int?) : WidgetStateAction()

    object ArBgChange : WidgetStateAction()
    object SwitchCamera : WidgetStateAction()
}
