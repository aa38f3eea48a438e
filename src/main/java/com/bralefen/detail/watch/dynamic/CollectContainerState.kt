/*
 * Forwards each container state the view model emits to one collector for this fragment.
 */
package com.bralefen.detail.watch.dynamic

suspend fun NewDynamicDetailFragment.collectContainerState(){
    val collector = ContainerStateCollector(this)
    viewModel.containerState.collect { collector.onContainerState(it) }
}
