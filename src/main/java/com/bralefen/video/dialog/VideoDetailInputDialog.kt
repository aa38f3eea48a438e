package com.bralefen.video.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.ToastUtils
import com.bralefen.video.callback.VideoDetailInputController

/**
 * The comment input of a dynamic's detail page: a text field and a send button at the bottom.
 * Send posts the comment for the relate id (FEED/SEND_COMMENT); the callback hears the typed
 * text and the success.
 */
class VideoDetailInputDialog(context: Context?, private var replyTo: String?) :
    Dialog(context!!), VideoDetailInputController {

    interface InputDialogCallback {
        fun onSendCommentSuccess()
        fun displayInputText(editTextText: String?)
        fun onReplyChanged(reply: String?)
    }

    private var callback: InputDialogCallback? = null
    private var relateId: String? = null
    private val editText = EditText(context)

    init {
        val sendButton = Button(context).apply {
            text = "发送"
            setOnClickListener { send() }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(editText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(sendButton)
        })
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                callback?.displayInputText(s?.toString())
            }
        })
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setInputDialogCallback(callback: InputDialogCallback?) {
        this.callback = callback
    }

    fun setRelateId(relateId: String?) {
        this.relateId = relateId
    }

    private fun send() {
        val content = editText.text?.toString()
        if (TextUtils.isEmpty(content)) {
            return
        }
        val request = ModelRequest<Any?>(HttpConstant.FEED.SEND_COMMENT, object : ModelRequestListener<Any?> {
            override fun onAsyncResponse(response: Any?) = Unit
            override fun onResponse(response: Any?) {
                dismiss()
                callback?.onSendCommentSuccess()
            }
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: Any?) {
                ToastUtils.showToast(context, msg)
            }
        })
        request.addPostParameter("relateid", relateId)
        request.addPostParameter("content", content)
        replyTo?.let { request.addPostParameter("reply_to", it) }
        HttpClient.executeAsync(request)
    }

    override fun isShowing(): Boolean = super.isShowing()

    override fun isReplyMode(): Boolean = !TextUtils.isEmpty(replyTo)

    override fun setHint(hint: String?) {
        editText.hint = hint
    }

    override fun clearInput() {
        editText.setText("")
    }

    override fun clearReply() {
        replyTo = null
        callback?.onReplyChanged(null)
    }

    override fun showKeyboard() {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        show()
        editText.requestFocus()
    }

    override fun showEmojiInput() {
        show()
    }
}
