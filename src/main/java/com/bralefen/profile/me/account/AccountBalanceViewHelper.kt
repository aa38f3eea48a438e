/*
 * Stores a freshly loaded wallet's account fields in WalletManager under the account's uid, on a
 * background coroutine, and then notifies the caller. Every write finishes, in the order shown,
 * before the callback is queued, so the callback can read the saved values straight away.
 */
package com.bralefen.profile.me.account

import com.bralefen.wallet.WalletManager
import com.bralefen.wallet.bean.WalletBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun saveWallet(
    walletBean: WalletBean,
    balance: Long,
    beikeBalance: Long,
    withdrawalRmb: Long,
    onSaveComplete: () -> Unit,
) {
    // GlobalScope ties this work to no lifecycle, so the writes go on even if the caller's screen
    // is closed.
    GlobalScope.launch(Dispatchers.Default) {
        WalletManager.setDefaultAccount(walletBean.account.uid, walletBean.account.default_account)
        WalletManager.setBalance(walletBean.account.uid, balance)
        WalletManager.setBeikeBalance(walletBean.account.uid, beikeBalance)
        WalletManager.setShowWithdrawalRmb(walletBean.account.uid, walletBean.account.show_withdrawal_rmb)
        WalletManager.setWithdrawalRmb(walletBean.account.uid, walletBean.account.withdrawal_rmb.toLong())
        WalletManager.setWithdrawalRmbTitle(walletBean.account.uid, walletBean.account.withdrawal_rmb_title)
        WalletManager.setWithdrawalRmbUrl(walletBean.account.uid, walletBean.account.withdrawal_rmb_url)
        WalletManager.setIncome(walletBean.account.uid, walletBean.account.income.toLong())

        // The account's own beike_balance is saved apart from the caller's beikeBalance argument
        // above.
        WalletManager.setAccountBeikeBalance(walletBean.account.uid, walletBean.account.beike_balance)
        WalletManager.setShowBeikeCategory(walletBean.account.uid, walletBean.show_beike_category)
        // The withdrawal amount comes from the withdrawalRmb argument, not from
        // account.withdrawal_rmb.
        WalletManager.setWithdrawalAmount(walletBean.account.uid, withdrawalRmb)

        // the completion callback runs on the main thread
        withContext(Dispatchers.Main) {
            onSaveComplete.invoke()
        }
    }
}
