package com.bralefen.me

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ToastUtils
import com.bralefen.views.titleBarPage
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

/**
 * An edit screen of one profile field (the "my info" page's editors): the field's value in a box;
 * "保存" sends it as profiles={field: value} through UserNetHelper.modifyUserInfo, which stores it
 * once the server takes it, and hands the value back to the opener under the field's name. A
 * refusal shows the server's message and keeps the screen open.
 */
abstract class ModifyUserFieldActivity : FragmentActivity() {

    abstract val pageTitle: String
    abstract val field: String
    abstract fun currentValue(): String

    private lateinit var input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, pageTitle)
        root.addView(createInput())
        val save = Button(this)
        save.text = "保存"
        save.setOnClickListener { save(value()) }
        root.addView(save)
        setContentView(root)
    }

    open fun createInput(): View {
        input = EditText(this)
        input.setText(currentValue())
        return input
    }

    open fun value(): String = input.text.toString().trim()

    /** Keeps a field that the profile answer does not store itself (ModifyUserListener). */
    open fun stored(value: String) {}

    fun save(value: String) {
        val profiles = JSONObject().put(field, value).toString()
        UserNetHelper.modifyUserInfo(profiles, object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(response: BaseBean?) {}

            override fun onResponse(response: BaseBean?) {
                stored(value)
                setResult(RESULT_OK, Intent().putExtra(field, value))
                finish()
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                ToastUtils.showToast(this@ModifyUserFieldActivity, msg ?: "")
            }
        })
    }
}
