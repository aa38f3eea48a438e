package com.bralefen.profile.me.account

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.NumberUtils
import com.bralefen.views.titleBarPage
import com.bralefen.wallet.WalletManager
import com.bralefen.wallet.bean.WalletBean

/**
 * The account page that the me page opens from its balance row: the wallet of WALLET/GET_WALLET,
 * kept through saveWallet, then shown from what it kept.
 */
class NewAccountActivity : FragmentActivity() {

    private lateinit var balanceText: TextView
    private lateinit var beikeText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "我的账户")
        balanceText = TextView(this).apply { id = R.id.account_balance }
        beikeText = TextView(this)
        root.addView(balanceText)
        root.addView(beikeText)
        setContentView(root)
        loadWallet()
    }

    private fun loadWallet() {
        val request = ModelRequest<WalletBean>(HttpRequest.METHOD_POST, HttpConstant.WALLET.GET_WALLET,
            object : ModelRequestListener<WalletBean> {
                override fun onAsyncResponse(bean: WalletBean?) {}

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: WalletBean?) {}

                override fun onResponse(bean: WalletBean?) {
                    val account = bean?.account ?: return
                    saveWallet(bean, account.balance, account.beike_balance, account.withdrawal_rmb.toLong()) {
                        if (!isFinishing) showWallet(account)
                    }
                }
            })
        request.setModelClass(WalletBean::class.java)
        request.addPostParameter("use_gold_coin", "1")
        HttpClient.executeAsync(request)
    }

    private fun showWallet(account: WalletBean.Account) {
        val uid = account.uid
        balanceText.text = getString(R.string.me_account_balance,
            NumberUtils.formatCount(WalletManager.getBalance(uid)), NumberUtils.formatCount(account.voucher_balance))
        beikeText.text = "贝壳 " + NumberUtils.formatCount(WalletManager.getBeikeBalance(uid))
    }
}
