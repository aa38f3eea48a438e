package com.bralefen.me.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bralefen.user.UserUtilsLite

/**
 * The address picker of the "my info" page: the place is written in a box that starts with the
 * stored location; "确定" goes to the confirm listener, which reads [getSelectedValue].
 */
class DialogSelectedFragment : DialogFragment() {

    private var input: EditText? = null
    private var confirmListener: View.OnClickListener? = null

    fun setOnConfirmListener(listener: View.OnClickListener) {
        confirmListener = listener
    }

    fun getSelectedValue(): String = input?.text?.toString()?.trim() ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext())
        root.orientation = LinearLayout.VERTICAL
        val title = TextView(requireContext())
        title.text = arguments?.getString("title")
        root.addView(title)
        val box = EditText(requireContext())
        box.setText(UserUtilsLite.getUserLocation())
        input = box
        root.addView(box)
        val confirm = Button(requireContext())
        confirm.text = "确定"
        confirm.setOnClickListener { v -> confirmListener?.onClick(v) }
        root.addView(confirm)
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?): DialogSelectedFragment {
            val fragment = DialogSelectedFragment()
            val args = Bundle()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }
}
