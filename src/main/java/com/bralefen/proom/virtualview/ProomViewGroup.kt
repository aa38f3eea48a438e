package com.bralefen.proom.virtualview

import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import java.util.concurrent.CopyOnWriteArrayList

/** A virtual view that holds others; a change of its layout places its children again. */
open class ProomViewGroup<P : ProomDyViewGroupProps>(layoutManager: ProomLayoutManager) :
    ProomBaseView<P>(layoutManager) {

    private val children = CopyOnWriteArrayList<ProomBaseView<*>>()

    fun childViews(): CopyOnWriteArrayList<ProomBaseView<*>> = children

    fun addChild(child: ProomBaseView<*>) {
        if (!children.contains(child)) {
            children.add(child)
        }
    }

    override fun onLayoutChanged() {
        super.onLayoutChanged()
        children.forEach { it.onLayoutChanged() }
    }

    override fun onReset() {
        super.onReset()
        children.forEach { it.onReset() }
    }

    override fun release() {
        children.forEach { it.release() }
        children.clear()
        super.release()
    }
}

/**
 * A group that may hold a follow button, a select mark and a stamp (the seat views): the first
 * child of each kind.
 */
open class ProomCommonViewGroup<P : ProomDyViewGroupProps>(layoutManager: ProomLayoutManager) :
    ProomViewGroup<P>(layoutManager) {

    fun followButton(): IFollowButton? = childViews().firstOrNull { it is IFollowButton } as IFollowButton?

    fun selectView(): ProomBaseView<*>? = childViews().firstOrNull { it.props().type == "select" }

    fun stampView(): IStampView? = childViews().firstOrNull { it is IStampView } as IStampView?
}

/** The root of a layout: the width it is drawn in. */
class ProomRootView(layoutManager: ProomLayoutManager) : ProomCommonViewGroup<ProomDyViewGroupProps>(layoutManager) {
    fun rootWidth(): Int = view()?.width?.takeIf { it > 0 } ?: props().layoutBean?.width ?: 0
}

/** A child of a seat that shows who speaks. */
interface ISpeakChange {
    fun onSpeakChange(speak: Boolean)

    fun onAllowSpeakChange(allow: Boolean)
}

/** A child of a seat that shows its user. */
interface ISeatInfoChange {
    fun onSeatInfoChange(video: Int, zoom: Boolean, bigger: Boolean, puser: com.bralefen.proom.bean.ProomUser)
}

interface IFollowButton {
    fun bindUser(uid: String?, avatar: String?)

    fun setFollowed(followed: Boolean)
}

interface IStampView {
    fun setStamp(stamp: String?)
}
