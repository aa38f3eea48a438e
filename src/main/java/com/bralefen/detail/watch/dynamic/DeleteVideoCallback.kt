/*
 * Handles video deletion results for the detail fragment: a failure shows a toast, and success
 * finishes the hosting activity.
 */
package com.bralefen.detail.watch.dynamic

import android.text.TextUtils
import com.bralefen.R
import com.bralefen.main.home.view.VideoDeletePopupMenuNew.DeleteVideoListener
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils

class DeleteVideoCallback(private val fragment: NewDynamicDetailFragment) :
    DeleteVideoListener {
    override fun onDeleteStart() {
        // doNothing
    }

    override fun onDeleteFailed(errno: Int, msg: String?) {
        // Error code 1099 with a non-empty message shows that message; any other code, or 1099
        // without a message, shows the generic delete-failed string.
        if (errno == 1099 && !TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(fragment.getActivity(), msg)
        } else {
            ToastUtils.showToast(
                fragment.requireContext(),
                StringUtils.getString(R.string.delete_video_failed)
            )
        }
    }

    override fun onDeleteSuccess(videoData: Any?) {
        fragment.requireActivity().finish()
    }
}
