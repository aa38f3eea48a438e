/*
 * Holds one shared empty BoxScope composable lambda so the same instance can be reused.
 */
package com.bralefen.composeui.main.drawer

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

private object DrawerCommonSingletons {
    val emptyBoxContent: @Composable BoxScope.() -> Unit = {}
}
