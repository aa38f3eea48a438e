/*
 * Builds the placeholder for an unoccupied seat and sends its taps to the layout manager.
 * newInstance runs setup, which installs the click handler, registers the view with a
 * ProomSeatView parent through setEmptyView and sets its id. Unlike the audio and video seat
 * views, it is not set to GONE here. A tap passes the seat position, type and action to
 * onEmptySeatClick, while setGuest and setHost write role flags into props().
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.props.ProomDySeatEmptyProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomSeatEmptyView private constructor(
    layoutManager: ProomLayoutManager
) : ProomCommonViewGroup<ProomDySeatEmptyProps>(layoutManager) {

    companion object {
        fun newInstance(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatEmptyProps,
            parentView: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatEmptyView {
            ProomSeatEmptyView(layoutManager).apply {
                setup(context, props, parentView)
                if (parentView is ProomSeatView) {
                    parentView.setEmptyView(this)
                }
                setViewId(props.viewId())
                return this
            }
        }
    }

    private fun onSeatClicked(props: ProomDySeatEmptyProps, view: View) {
        layoutManager().onEmptySeatClick(props.seatPosition(), props.seatType(), props.seatAction())
    }

    override fun onSetup(context: Context, props: ProomDySeatEmptyProps, parentView: ProomViewGroup<*>?) {
        super.onSetup(context, props, parentView)

        // The listener captures the props parameter given to onSetup and reads position, type and
        // action from it at tap time.
        view()?.setOnClickListener {
            onSeatClicked(props, it)
        }
    }

    fun setGuest(asGuest: Boolean) {
        props().setAsGuest(asGuest)
    }

    fun setHost(asHost: Boolean) {
        props().setAsHost(asHost)
    }

}
