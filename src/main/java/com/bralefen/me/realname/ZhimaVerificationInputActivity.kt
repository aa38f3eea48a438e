package com.bralefen.me.realname

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.bralefen.utils.ToastUtils
import com.bralefen.views.titleBarPage

/**
 * Real-name verification: the user enters a name and an ID number, which go to the identity
 * check. That check is an outside service this build cannot reach, so submitting only says so.
 */
class ZhimaVerificationInputActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "实名认证")

        val name = EditText(this)
        name.hint = "请输入真实姓名"
        root.addView(name)
        val idNumber = EditText(this)
        idNumber.hint = "请输入身份证号"
        root.addView(idNumber)

        val submit = Button(this)
        submit.text = "提交"
        submit.setOnClickListener {
            if (TextUtils.isEmpty(name.text) || TextUtils.isEmpty(idNumber.text)) {
                ToastUtils.showToast(this, "请填写姓名和身份证号")
            } else {
                ToastUtils.showToast(this, "实名认证服务暂不可用")
            }
        }
        root.addView(submit)
        setContentView(root)
    }

    companion object {
        /** The identity check runs in the Alipay app, so the screen is offered only where it is installed. */
        @JvmStatic
        fun isSupported(packageManager: PackageManager?): Boolean =
            packageManager?.getLaunchIntentForPackage("com.eg.android.AlipayGphone") != null
    }
}
