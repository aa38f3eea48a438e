/*
 * Subscribes the fragment to the view model's page-list flow through a PageListCollector.
 */
package com.bralefen.expansionwall.fragment

internal suspend fun ExpansionWallListFragment.collectPageList() {
    viewModel.pageList.collect(PageListCollector(this))
}
