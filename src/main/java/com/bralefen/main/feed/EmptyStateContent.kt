/*
 * Renders the empty-state area of a swipe-refresh feed and wires up its refresh button.
 * renderEmptyState builds one remembered onRefresh lambda. It passes that lambda to customContent
 * when one is given, and otherwise to the default UISwipeRefreshEmptyState with emptyStateConfig.
 * The lambda runs refreshAction when it is set, and otherwise calls requestRefreshNow with a
 * programmatic request that shows the indicator.
 */
package com.bralefen.main.feed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class EmptyStateContent(
    private val refreshAction: (() -> Unit)?,
    private val scope: BoxScope,
    private val refreshState: State<UISwipeRefreshState>,
    private val refreshEnabled: Boolean,
    private val refreshHandler: State<(UISwipeRefreshRequest) -> Unit>,
    private val fallbackHandler: State<(UISwipeRefreshRequest) -> Unit>,
    private val customContent: (@Composable (() -> Unit) -> Unit)?,
    private val emptyStateConfig: UISwipeRefreshEmptyStateConfig,
    private val requestCount: MutableIntState
) {
    /**
     * Takes its inputs as parameters rather than reading the fields, so the remembered lambda
     * passes exactly what it was given. A non-null action replaces the built-in refresh entirely,
     * and requestRefreshNow is then not called.
     */
    private fun onRefreshAction(
        action: (() -> Unit)?,
        scope: BoxScope,
        enabled: Boolean,
        state: State<UISwipeRefreshState>,
        count: MutableIntState,
        handler: State<(UISwipeRefreshRequest) -> Unit>,
        fallback: State<(UISwipeRefreshRequest) -> Unit>
    ) {
        if (action != null) {
            action()
        } else {
            // No custom action: trigger a visible programmatic refresh.
            requestRefreshNow(
                enabled,
                state,
                count,
                handler,
                fallback,
                UISwipeRefreshRequest(
                    source = UISwipeRefreshSource.Programmatic,
                    isPhysical = false,
                    showIndicator = true
                )
            )
        }
    }

    @Composable
    fun renderEmptyState() {
        // remember rebuilds the lambda only when one of the listed keys changes, so recompositions
        // with equal inputs hand the same instance to the empty-state content. requestCount is not
        // a key, so changes to it never rebuild the lambda.
        val onRefresh: () -> Unit = remember(
            refreshAction,
            scope,
            refreshState,
            refreshEnabled,
            refreshHandler,
            fallbackHandler
        ) {
            {
                onRefreshAction(
                    refreshAction,
                    scope,
                    refreshEnabled,
                    refreshState,
                    requestCount,
                    refreshHandler,
                    fallbackHandler
                )
            }
        }
        val custom = customContent
        // customContent is read into a local once so that the null check smart-casts, and both
        // branches receive the same onRefresh.
        if (custom == null) {
            UISwipeRefreshEmptyState(
                config = emptyStateConfig,
                onRefresh = onRefresh
            )
        } else {
            custom(onRefresh)
        }
    }
}
