package com.bralefen.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.payment.bean.ChargeResult
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.WalletManager

/**
 * The recharge dialog opened when the balance is too low for a gift or a paid action: it shows the
 * signed-in user's balance and offers a recharge. Payments go through the app store's billing
 * service, which this build cannot reach: every recharge answers unpaid, so the balance never
 * changes here. On closing, a [ChargeResult] is posted so that the screens behind reload the
 * balance.
 */
class PaymentDialogActivity : AppCompatActivity() {

    lateinit var balanceView: TextView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val density = resources.displayMetrics.density
        val pad = (16 * density).toInt()
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setPadding(pad, pad, pad, pad)

        val title = TextView(this)
        title.text = "充值"
        title.textSize = 18f
        title.gravity = Gravity.CENTER
        root.addView(title)

        balanceView = TextView(this)
        balanceView.gravity = Gravity.CENTER
        balanceView.setPadding(0, pad, 0, pad)
        root.addView(balanceView)
        showBalance()

        val charge = Button(this)
        charge.text = "立即充值"
        charge.setOnClickListener {
            if (pay()) {
                showBalance()
            } else {
                ToastUtils.showToast(this, "支付未完成")
            }
        }
        root.addView(charge)
        setContentView(root)
    }

    private fun showBalance() {
        balanceView.text = "余额：" + WalletManager.getBalance(UserUtilsLite.getUserId())
    }

    /** The billing service of the app store: not reachable in this build, so nothing is paid. */
    private fun pay(): Boolean = false

    override fun finish() {
        val result = ChargeResult()
        result.success = false
        result.amount = WalletManager.getBalance(UserUtilsLite.getUserId())
        EventBusManager.getInstance().getEventBus().post(result)
        super.finish()
    }

    companion object {
        /** Opens the recharge dialog; nothing happens without a context. */
        @JvmStatic
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, PaymentDialogActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
