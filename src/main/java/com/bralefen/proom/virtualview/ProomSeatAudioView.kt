/*
 * Builds the audio form of a seat as a virtual view group and passes seat state on to its
 * children. newInstance runs setup, which installs the click handler. It then registers the view
 * with a ProomSeatView parent if there is one, sets its id and leaves it GONE until something
 * shows it. updateSeatInfo stores the seat's user and pushes the data to children that implement
 * ISeatInfoChange, and from then on a tap opens that user's card. Speaking state goes to
 * ISpeakChange children, and follow, selection and stamp calls go to the follow button, select
 * view and stamp view, each skipped when absent.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.props.ProomDySeatAudioProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.Logger

class ProomSeatAudioView private constructor(
    layoutManager: ProomLayoutManager
) : ProomCommonViewGroup<ProomDySeatAudioProps>(layoutManager) {

    companion object {
        fun newInstance(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatAudioProps,
            parentView: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatAudioView {
            ProomSeatAudioView(layoutManager).apply {
                setup(context, props, parentView)
                // Registration happens only for a ProomSeatView parent; under any other parent
                // type no seat view is told about this audio view.
                if (parentView is ProomSeatView) {
                    parentView.setAudioView(this)
                }
                Logger.debug("ProomFollowButton", "ProomSeatAudioView newInstance", this, props.followProps(), props.followProps())
                setViewId(props.viewId())
                setVisibility(View.GONE)
                return this
            }
        }
    }

    /**
     * Null until updateSeatInfo first runs, so a tap before then does nothing.
     */
    private var user: ProomUser? = null

    private fun onSeatClicked(view: View) {
        user?.let {
            layoutManager().showUserCard(it)
        }
    }

    /**
     * Only children that implement ISpeakChange receive the flag; every other child is skipped.
     */
    fun dispatchSpeak(speak: Boolean) {
        childViews().toArray().forEach {
            if (it is ISpeakChange) {
                it.onSpeakChange(speak)
            }
        }
    }

    fun dispatchAllowSpeak(allow: Boolean) {
        childViews().toArray().forEach {
            if (it is ISpeakChange) {
                it.onAllowSpeakChange(allow)
            }
        }
    }

    override fun onSetup(context: Context, props: ProomDySeatAudioProps, parentView: ProomViewGroup<*>?) {
        super.onSetup(context, props, parentView)

        view()?.setOnClickListener {
            onSeatClicked(it)
        }

    }

    fun setFollowState(follow: Boolean) {
        Logger.debug("ProomFollowButton", this, followButton(), follow)
        followButton()?.setFollowed(follow)
    }

    fun updateSeatInfo(
        video: Int,
        zoom: Boolean,
        bigger: Boolean,
        puser: ProomUser
    ) {
        // Stored before the children are notified, so any tap from here on opens this user's card.
        user = puser
        childViews().toArray().forEach {
            if (it is ISeatInfoChange) {
                it.onSeatInfoChange(video, zoom, bigger, puser)
            }
        }
        // If puser carries no inner user, a null uid and a null avatar are passed to the follow
        // button.
        followButton()?.bindUser(puser.user?.uid, puser.user?.tryGetAvatarM())
    }

    fun setSelected(select: Boolean) {
        selectView()?.setVisibility(if (select) View.VISIBLE else View.GONE)
    }

    fun setStamp(stamp: String?) {
        stampView()?.setStamp(stamp)
    }


}
