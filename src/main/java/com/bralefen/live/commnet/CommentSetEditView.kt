/*
 * Bottom-anchored numeric input dialog. The caller shows it, then configures the field, and gets
 * the text back through EditControlCallBack when the confirm button is pressed. While text is
 * typed, a watcher caps the value at maxValue when one is set.
 */
package com.bralefen.live.commnet

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.bralefen.R
import com.bralefen.views.emoji.EmojiconEditText
import java.math.BigInteger

class CommentSetEditView(
    context: Activity,
    private val island: Boolean
) : Dialog(context, com.bralefen.baseui.R.style.i), View.OnClickListener {
    private var inputEdit: EmojiconEditText? = null
    private var confirmButton: Button? = null
    private var editCallBack: EditControlCallBack? = null

    /**
     * 最大值， 默认无最大值
     */
    private var maxValue = -1

    fun getInputEdit(): EmojiconEditText? {
        return this.inputEdit
    }

    fun getMaxValue(): Int {
        return this.maxValue
    }

    fun setEditControlCallBack(callBack: EditControlCallBack?) {
        editCallBack = callBack
    }

    fun setMaxValue(maxValue: Int) {
        this.maxValue = maxValue
    }

    interface EditControlCallBack {
        fun onTextConfirmed(txt: String?)
    }

    /**
     * Only the confirm button acts: it hands over the current text, even if it is empty, and
     * closes the dialog. Taps on the input field do nothing here.
     */
    override fun onClick(v: View?) {
        if (v?.getId() == R.id.A5) {
            if (editCallBack != null) {
                editCallBack!!.onTextConfirmed(inputEdit?.getText().toString())
            }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.N3)
        val window = getWindow()
        if (window != null) {
            val p = window.getAttributes()
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog spans the full width and is
            // as tall as its content.
            p.width = -1
            p.height = -2
            p.gravity = Gravity.BOTTOM
            window.setAttributes(p)
            // No dimming, so the content behind the dialog stays fully visible.
            window.setDimAmount(0f)
            // Resizing keeps the bottom-anchored dialog above the soft keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        inputEdit = findViewById<EmojiconEditText?>(R.id.Yc)
        confirmButton = findViewById<Button?>(R.id.A5)
        inputEdit?.setOnClickListener(this)
        confirmButton?.setOnClickListener(this)
        inputEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Blank text is left alone, so the field can be cleared.
                if (s == null || s.isBlank()) {
                    return
                }
                if (getMaxValue() != -1) {
                    // BigInteger lets a long string of digits be compared without Int overflow.
                    // Text that fails to parse stays at 0, which never exceeds a non-negative
                    // maximum.
                    var curValue = BigInteger.ZERO
                    try {
                        curValue = s.toString().toBigInteger()
                    } catch (e: NumberFormatException) {
                        // text that is not a number counts as 0
                    }
                    if (curValue > getMaxValue().toBigInteger()) {
                        // Replacing the text runs this watcher again. With a maximum of 100,
                        // typing "250" becomes "100" with the cursor after its 3 characters. The
                        // second pass sees 100, which is not above 100, so it stops.
                        inputEdit?.setText(getMaxValue().toString())
                        inputEdit?.setSelection((getMaxValue().toString()).length)
                    }
                }
            }
        })
    }
}
