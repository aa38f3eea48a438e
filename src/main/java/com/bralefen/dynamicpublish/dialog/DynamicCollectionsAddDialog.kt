/*
 * Shows a bottom dialog where the user names a new collection and submits it to the server.
 * onCreate wires up the buttons and the input field. The field's text watcher toggles the clear
 * icon, and its length filter caps input at six characters. submitCollection checks that the name
 * is two to six characters long and then sends an asynchronous request with the name as a GET
 * parameter. On success it calls the optional callback, shows a toast and dismisses the dialog.
 * Instances come only from newInstance, and the callback is set separately.
 */
package com.bralefen.dynamicpublish.dialog

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.bralefen.base.dialog.BottomShowDialog
import com.bralefen.dynamicpublish.R
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean

class DynamicCollectionsAddDialog private constructor(private val activity: Activity) :
    BottomShowDialog(activity) {
    private var editText: EditText? = null
    private var clearButton: ImageView? = null
    private var callback: CollectionsAddCallback? = null
    override fun getLayoutId(): Int = R.layout.dialog_dynamic_collections_add
    /**
     * Both buttons and the clear icon route here, because onCreate registers this dialog as their
     * click listener.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_cancel -> {
                dismiss()
            }
            R.id.btn_confirm -> {
                submitCollection()
            }
            R.id.iv_clear -> {
                clearInput()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_confirm)?.setOnClickListener(this)
        editText = findViewById(R.id.et_collection_name)
        editText?.addTextChangedListener(nameTextWatcher)
        // LengthFilter returns null when an edit fits and a shortened or empty replacement when
        // the edit would pass six characters. A non-null result therefore means input was cut, and
        // the tip toast is shown. For example, typing a seventh character yields an empty
        // replacement and a toast.
        editText?.filters = arrayOf<InputFilter>(object : InputFilter.LengthFilter(6) {
            override fun filter(
                source: CharSequence, start: Int, end: Int, dest: Spanned,
                dstart: Int, dend: Int
            ): CharSequence? {
                val content = super.filter(source, start, end, dest, dstart, dend)
                if (content != null)
                    ToastUtils.showToast(context, StringUtilsLite.getString(R.string.collection_name_length_tip))
                return content
            }
        })
        clearButton = findViewById(R.id.iv_clear)
        clearButton?.setOnClickListener(this)
    }

    /**
     * Initialised while the dialog object is built, so it already exists when onCreate attaches it
     * to the EditText.
     */
    private val nameTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val content = s.toString()
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the field does
            // not shift.
            clearButton?.visibility = if (TextUtils.isEmpty(content)) View.INVISIBLE else View.VISIBLE
        }
    }

    private fun submitCollection() {
        val content = editText?.text?.toString() ?: ""
        if (content.isEmpty()) {
            ToastUtils.showText(StringUtilsLite.getString(R.string.collection_name_empty_tip))
            return
        }
        // Names must be 2 to 6 characters long. For example, a single character shows the length
        // tip and sends no request.
        if (content.length < 2 || content.length > 6) {
            ToastUtils.showText(StringUtilsLite.getString(R.string.collection_name_length_tip))
            return
        }
        val request: HttpRequest<BaseBean> =
            ModelRequest<BaseBean>(0, HttpConstant.FEED.ADD_COLLECTION,
                object : ModelRequestListener<BaseBean> {
                    override fun onAsyncResponse(bean: BaseBean?) {
                    }

                    override fun onFailure(
                        e: HttpError?,
                        errno: Int,
                        msg: String?,
                        response: BaseBean?
                    ) {
                        // Falls back to the generic network error text when the server message is
                        // null or empty. The dialog stays open so the user can retry.
                        ToastUtils.showText(
                            if (TextUtils.isEmpty(msg)) StringUtilsLite.getString(com.bralefen.baseui.R.string.network_error)
                            else msg
                        )
                    }

                    override fun onResponse(response: BaseBean?) {
                        // The callback runs before the dialog dismisses. With no callback set,
                        // only the toast and the dismissal happen.
                        getCallback()?.onCollectionAdded()
                        ToastUtils.showText(StringUtilsLite.getString(R.string.collection_add_success))
                        dismiss()
                    }
                })
        request.addGetParameter("collection_name", content)
        HttpClient.executeAsync(request)
    }

    private fun clearInput() {
        // Setting empty text fires the watcher, which hides the clear icon.
        editText?.setText("")
    }

    companion object{
        fun newInstance(activity: Activity): DynamicCollectionsAddDialog {
            return DynamicCollectionsAddDialog(activity)
        }
    }

    fun getCallback(): CollectionsAddCallback? {
        return callback
    }

    fun setCallback(callback: CollectionsAddCallback?) {
        this.callback = callback
    }

    interface CollectionsAddCallback {
        fun onCollectionAdded()
    }
}
