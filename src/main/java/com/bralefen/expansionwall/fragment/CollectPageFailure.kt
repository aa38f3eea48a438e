/*
 * Subscribes the fragment to the view model's page-failure flow through a PageFailureCollector.
 */
package com.bralefen.expansionwall.fragment

internal suspend fun ExpansionWallListFragment.collectPageFailure() {
    viewModel.pageFailure.collect(PageFailureCollector(this))
}
