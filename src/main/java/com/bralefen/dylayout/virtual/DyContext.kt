package com.bralefen.dylayout.virtual

import com.bralefen.dylayout.virtual.views.DyBaseView
import java.util.concurrent.ConcurrentHashMap

/** What one dynamic layout shares across its views: its data and its views by id. */
class DyContext {
    val dataManager = DyDataManager()
    private val views = ConcurrentHashMap<String, DyBaseView>()

    fun registerView(id: String, view: DyBaseView) {
        views[id] = view
    }

    fun findView(id: String): DyBaseView? = views[id]
}
