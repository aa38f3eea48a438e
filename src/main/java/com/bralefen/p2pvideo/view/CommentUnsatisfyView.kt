/*
 * Asks the user to pick one reason for being unsatisfied from a radio group. The choice is handed
 * to callBack only when the dialog is dismissed. Picking an option records its text and enables
 * the submit button. Both submit and close just dismiss the dialog, so the result is always
 * delivered through the single dismiss listener.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog

class CommentUnsatisfyView(context: Context) : CustomBaseDialog(context) {

    var dialogContext: Context = context
    private var container: RelativeLayout? = null
    private var optionGroup: RadioGroup? = null
    private var closeButton: ImageView? = null
    private var submitButton: View? = null
    var selectedReason: String? = null
    var callBack: DialogCallBack? = null

    init {
        setContentView(R.layout.p2p_video_comment_unsatisfy)
        initViews()
    }

    fun initViews() {
        container = findViewById<RelativeLayout>(R.id.container)
        optionGroup = findViewById<RadioGroup>(R.id.option_group)
        closeButton = findViewById<ImageView>(R.id.close_button)
        submitButton = findViewById<View>(R.id.submit_button)

        // Runs on every dismissal, including close, so the callback gets null if no option was
        // ever picked.
        setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                callBack?.onReasonSelected(selectedReason)
            }
        })

        // Submit stays disabled until the first option is checked.
        submitButton?.isEnabled = false
        optionGroup?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                val checkedButton = findViewById<RadioButton>(group.checkedRadioButtonId)
                // The reason is the radio button's visible label, not its id.
                selectedReason = checkedButton.text.toString()
                submitButton?.isEnabled = true
                submitButton?.isSelected = true
            }
        })
        // Submitting only dismisses; the reason reaches callBack through the dismiss listener
        // above.
        submitButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        closeButton?.setOnClickListener(object : View.OnClickListener {
            // Closing still reports any option already checked, because the dismiss listener does
            // not tell close apart from submit.
            override fun onClick(view: View?) {
                dismiss()
            }
        })
    }

    interface DialogCallBack {
        fun onReasonSelected(reason: String?)
    }

}
