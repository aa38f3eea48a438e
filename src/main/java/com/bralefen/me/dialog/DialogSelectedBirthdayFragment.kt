package com.bralefen.me.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Locale

/**
 * The birthday picker of the "my info" page: a date picker opened on the given date
 * ("yyyy-MM-dd", today when empty); "确定" goes to the confirm listener, which reads
 * [getSelectedDate] and dismisses the dialog when it takes the date.
 */
class DialogSelectedBirthdayFragment : DialogFragment() {

    private var picker: DatePicker? = null
    private var confirmListener: View.OnClickListener? = null

    fun setOnConfirmListener(listener: View.OnClickListener) {
        confirmListener = listener
    }

    fun getSelectedDate(): String {
        val p = picker ?: return arguments?.getString("birthday") ?: ""
        return String.format(Locale.US, "%04d-%02d-%02d", p.year, p.month + 1, p.dayOfMonth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(requireContext())
        root.orientation = LinearLayout.VERTICAL
        val title = TextView(requireContext())
        title.text = arguments?.getString("title")
        root.addView(title)
        val calendar = Calendar.getInstance()
        val parts = arguments?.getString("birthday")?.split("-")?.mapNotNull { it.toIntOrNull() }
        if (parts != null && parts.size == 3) calendar.set(parts[0], parts[1] - 1, parts[2])
        val datePicker = DatePicker(requireContext())
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null)
        picker = datePicker
        root.addView(datePicker)
        val confirm = Button(requireContext())
        confirm.text = "确定"
        confirm.setOnClickListener { v -> confirmListener?.onClick(v) }
        root.addView(confirm)
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String?, birthday: String?): DialogSelectedBirthdayFragment {
            val fragment = DialogSelectedBirthdayFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("birthday", birthday)
            fragment.arguments = args
            return fragment
        }
    }
}
