package com.bralefen.live

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralefen.live.view.LiveForbiddenDialogView
import com.bralefen.push.PushLiveForbiddenBean

/**
 * The anchor's end page when a live was ended by a ban (LiveForbiddenActivity): the ban's notice
 * as the forbidden push gave it (icon, reason, expiry and button, LiveForbiddenDialogView), whose
 * close and button leave the host screen.
 */
class NewEndFragment : Fragment() {

    private var hostActivity: Activity? = null

    fun setHostActivity(activity: Activity?) {
        hostActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LiveForbiddenDialogView(hostActivity ?: requireActivity())
        view.bindData(arguments?.getParcelable(KEY_FORBIDDEN))
        return view
    }

    companion object {
        private const val KEY_END_TYPE = "key_end_type"
        private const val KEY_FORBIDDEN = "key_live_forbidden"

        /** [endType] is how the live ended (-1: by a ban). */
        @JvmStatic
        fun newInstance(endType: Int, forbidden: PushLiveForbiddenBean?): NewEndFragment {
            return NewEndFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_END_TYPE, endType)
                    putParcelable(KEY_FORBIDDEN, forbidden)
                }
            }
        }
    }
}
