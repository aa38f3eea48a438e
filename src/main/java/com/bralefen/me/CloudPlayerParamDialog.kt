/*
 * Dialog for editing a free-text cloud player parameter string. The field is prefilled from the
 * stored preference, or from CloudPlayerRender.EXTRA_CONTROL when nothing is stored. On confirm,
 * the text is written back to that static field and to the preference, passed to a listener found
 * by walking up the fragment tree, and then the dialog closes.
 */
package com.bralefen.me

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bralefen.R
import com.bralefen.basecomponent.R.style
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.video_render.CloudPlayerRender

class CloudPlayerParamDialog : DialogFragment() {

    // Nearest parent fragment implementing OnSettingChanged, else the host activity
    private val changedListener: OnSettingChanged? by lazy {
        var p: Fragment? = parentFragment
        // The loop stops at the first ancestor that implements OnSettingChanged; if no ancestor
        // does, p ends null and the host activity is tried.
        while (p != null && p !is OnSettingChanged) {
            p = p.parentFragment
        }
        p as? OnSettingChanged ?: activity as? OnSettingChanged
    }

    companion object;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because it must be in place before the dialog is built.
        setStyle(STYLE_NORMAL, style.CommonDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_cloud_player_param, container, false)
    }

    /**
     * Window attributes are applied before super.onStart(), which is where DialogFragment shows
     * the dialog.
     */
    override fun onStart() {
        dialog?.let {
            it.setCanceledOnTouchOutside(true)
            it.setCancelable(true)
            it.window?.let { window ->
                val lp: WindowManager.LayoutParams = window.attributes
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                // The width spans the screen and the height is a fixed 494 dp converted to pixels.
                lp.height = DisplayUtils.dpToPx(494f)
                lp.gravity = Gravity.CENTER
                window.setAttributes(lp)
            }
        }
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val et = view.findViewById<EditText>(R.id.et_cloud_player_param)
        et.setText(PreferenceManagerLite.getStringPrefWithDefault("cloud_player_setting_text", CloudPlayerRender.EXTRA_CONTROL))

        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            // confirm
            val text = et.text.toString()
            CloudPlayerRender.EXTRA_CONTROL = text
            // The same text is stored under the same key that the field reads on open, so the next
            // opening shows the last confirmed value.
            PreferenceManagerLite.putStringPref("cloud_player_setting_text", text)
            changedListener?.onSettingChanged(text)
            // Dismissing with state loss allowed avoids an exception if the click lands after the
            // host has saved its state.
            dismissAllowingStateLoss()
        }
    }
}
