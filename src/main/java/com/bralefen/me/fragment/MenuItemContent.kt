/*
 * Renders the functions menu row of a lazy list from a nullable state.
 */
package com.bralefen.me.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.bralefen.bean.CommonFunctionsBean

class MenuItemContent(
    private val functionsState: State<CommonFunctionsBean?>
) {

    @Composable
    fun MenuItem(item: LazyItemScope) {
        val list = functionsState.value?.menu
        // When the state or its menu is null, the item draws nothing.
        list?.let {
            FunctionView(list)
        }
    }
}
