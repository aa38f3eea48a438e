package com.bralefen.utils

import android.view.View
import io.reactivex.Observable

/** Clicks of a view as an Rx stream (the click listener is set while subscribed). */
object RxUtils {
    @JvmStatic
    fun clicks(view: View): Observable<Any> = Observable.create { emitter ->
        view.setOnClickListener { emitter.onNext(it) }
        emitter.setCancellable { view.setOnClickListener(null) }
    }

    /** The guard sofa's name for [clicks]. */
    @JvmStatic
    fun viewClicks(view: View): Observable<Any> = clicks(view)
}
