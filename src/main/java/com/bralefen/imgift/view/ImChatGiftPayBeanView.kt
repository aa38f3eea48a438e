/*
 * Drives the payment bar of an IM chat gift panel: it shows wallet balances and which account
 * pays, and offers icons to switch payment, recharge or withdraw. initView binds the views and
 * sends every click to a handler that checks login first and then calls the host's Listener.
 * Balances live in fields, filled by the setters, by refreshWalletBalances or by loadWalletAsync,
 * whose completion runs updateLuckyDouState before writing the counts. setBeiKeTab,
 * updateLuckyDouState and the payment-icon click all write the shared PaymentMethod type (517 or
 * 804) and swap the two payment icon pairs. isBeiKeTab changes what those calls do, so set it
 * first.
 */
package com.bralefen.imgift.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.logfile.LogManagerLite
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.bean.AuchorMeBean
import com.bralefen.gift.R as GiftR
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.R as UtilsR
import com.bralefen.utils.StringUtilsLite
import com.bralefen.view.payBean.PaymentChangePopup
import com.bralefen.view.payBean.PaymentMethod
import com.bralefen.view.payBean.StoreIndicatorChangeHelper
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean
import com.bralefen.wallet.MyWalletCache
import com.bralefen.wallet.WalletManager
import java.util.Arrays

/**
 * A custom constraint view built from imchat_gift_pay_bean_view; initView must run before any
 * method that touches the view fields, or those calls do nothing.
 */
class ImChatGiftPayBeanView(context: Context?, attrs: AttributeSet?) : CustomConstraint(context, attrs) {
    private var normalPaymentLayout: ConstraintLayout? = null
    private var secondaryPaymentLayout: ConstraintLayout? = null
    private var beiKeLayout: ConstraintLayout? = null
    private var primaryPayIcon: ImageView? = null
    private var secondaryPayIcon: ImageView? = null
    private var coinCountText: TextView? = null
    private var beanCountText: TextView? = null
    private var hiddenText: TextView? = null
    private var nobleCountText: TextView? = null
    private var payIcon: ImageView? = null
    private var luckyIcon: ImageView? = null
    private var secondaryLuckyIcon: ImageView? = null
    private var indicatorIcon: ImageView? = null
    private var paymentPopup: PaymentChangePopup? = null
    private var indicatorHelper: StoreIndicatorChangeHelper? = null
    /**
     * When true, setPayIconVisibility forces payIcon GONE, updateLuckyDouState leaves the payment
     * type alone and setLuckyVisibility drives secondaryLuckyIcon instead.
     */
    private var isBeiKeTab: Boolean = false
    /**
     * Cached balances returned by the getters; refreshWalletBalances overwrites all four, while
     * the individual setters update one without touching any text.
     */
    private var walletCoins: Long = 0
    /**
     * onPaymentStateClick reads this: at zero or below it forces type 517 and shows no switch
     * popup.
     */
    private var nobleBeans: Long = 0
    private var luckyDouBalance: Long = 0
    private var giftBeanBalance: Long = 0
    private var listener: Listener? = null
    /**
     * Starts at 234; while it still equals 234, setBeiKeTab and updateLuckyDouState keep the
     * secondary lucky icon hidden, and portrait updateBalanceTexts passes GONE.
     */
    private var payMode: Int = 234

    override fun getLayoutId(): Int {
        return R.layout.imchat_gift_pay_bean_view
    }

    override fun initView() {
        primaryPayIcon = findViewById(R.id.imchat_pay_primary_icon)
        secondaryPayIcon = findViewById(R.id.imchat_pay_secondary_icon)
        coinCountText = findViewById(R.id.imchat_pay_coin_count)
        coinCountText?.setTypeface(GlobalFunctionsLite.getTypeface())
        beanCountText = findViewById(R.id.imchat_pay_bean_count)
        beanCountText?.setTypeface(GlobalFunctionsLite.getTypeface())
        payIcon = findViewById(R.id.imchat_pay_icon)
        luckyIcon = findViewById(R.id.imchat_pay_lucky_icon)
        secondaryLuckyIcon = findViewById(R.id.imchat_pay_secondary_lucky_icon)
        indicatorIcon = findViewById(R.id.imchat_pay_indicator)
        // The popup is built with the Activity found by unwrapping the context, which is null when
        // no Activity sits in the wrapper chain.
        paymentPopup = PaymentChangePopup(findActivity(getContext()))
        indicatorHelper = StoreIndicatorChangeHelper(luckyIcon, secondaryLuckyIcon)
        normalPaymentLayout = findViewById(R.id.imchat_pay_normal_layout)
        secondaryPaymentLayout = findViewById(R.id.imchat_pay_secondary_layout)
        beiKeLayout = findViewById(R.id.imchat_pay_beike_layout)
        nobleCountText = findViewById(R.id.imchat_pay_noble_count)
        // One listener shared by both payment layouts, the indicator and the hidden text, so all
        // of them open the account flow.
        val onAccountClick: View.OnClickListener = View.OnClickListener({ v -> onAccountAreaClick(this@ImChatGiftPayBeanView, v) })
        normalPaymentLayout?.setOnClickListener(onAccountClick)
        secondaryPaymentLayout?.setOnClickListener(onAccountClick)
        indicatorIcon?.setOnClickListener(onAccountClick)
        hiddenText = findViewById(R.id.imchat_pay_hidden_text)
        // Starts hidden but keeps the account click listener, so it responds as soon as something
        // makes it visible.
        hiddenText?.setVisibility(GONE)
        hiddenText?.setOnClickListener(onAccountClick)
        payIcon?.setOnClickListener(View.OnClickListener({ v -> onPaymentStateClick(this@ImChatGiftPayBeanView, v) }))
        luckyIcon?.setOnClickListener(View.OnClickListener({ v -> onRechargeAreaClick(this@ImChatGiftPayBeanView, v) }))
        secondaryLuckyIcon?.setOnClickListener(View.OnClickListener({ v -> onWithdrawAreaClick(this@ImChatGiftPayBeanView, v) }))
    }

    /**
     * Walks ContextWrapper base contexts recursively; for example, a themed wrapper around an
     * Activity returns that Activity, while a chain ending in a non-wrapper context returns null.
     */
    private fun findActivity(context: Context?): Activity? {
        if (context == null) return null
        if (context is Activity) return context
        if (context is ContextWrapper) return findActivity(context.getBaseContext())
        return null
    }

    /**
     * Does nothing when the view is null, has no margin params or already has these exact margins;
     * skipping the equal case avoids a needless setLayoutParams and relayout.
     */
    private fun setMargins(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        if (view == null) return
        val layoutParams: ViewGroup.LayoutParams? = view.getLayoutParams()
        val marginLayoutParams: ViewGroup.MarginLayoutParams? = if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null
        if (marginLayoutParams == null) return
        if (left == marginLayoutParams.leftMargin && top == marginLayoutParams.topMargin && right == marginLayoutParams.rightMargin && bottom == marginLayoutParams.bottomMargin) return
        marginLayoutParams.leftMargin = left
        marginLayoutParams.rightMargin = right
        marginLayoutParams.topMargin = top
        marginLayoutParams.bottomMargin = bottom
        view.setLayoutParams(marginLayoutParams)
    }

    /**
     * Delegates to the helper with the anchor and feed ids; the helper is null until initView
     * runs, so earlier calls are dropped.
     */
    fun startStoreIndicator(anchorUid: String, feedId: String) {
        indicatorHelper?.start(anchorUid, feedId, getContext())
    }

    fun stopStoreIndicator(anchorUid: String, feedId: String) {
        indicatorHelper?.stop(anchorUid, feedId, getContext())
    }

    fun setExtraTitle(data: GiftExtraTitleBean) {
        indicatorHelper?.setExtraTitle(data)
    }

    fun setIndicatorVisible(show: Boolean) {
        indicatorHelper?.setIndicatorVisible(show)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Switches between the BeiKe layout and the two normal payment layouts; the listener hears
     * about the change before any view is updated.
     */
    fun setBeiKeTab(isBeiKeTab: Boolean) {
        this.isBeiKeTab = isBeiKeTab
        LogManagerLite.getInstance().log("giftsend", "isBeiKeTab-----" + isBeiKeTab)
        listener?.onBeiKeTabChanged(isBeiKeTab)
        beiKeLayout?.setVisibility(if ((isBeiKeTab)) View.VISIBLE else View.GONE)
        normalPaymentLayout?.setVisibility(if ((isBeiKeTab)) View.GONE else View.VISIBLE)
        secondaryPaymentLayout?.setVisibility(if ((isBeiKeTab)) View.GONE else View.VISIBLE)
        // INVISIBLE rather than GONE keeps the indicator's space in the constraint chain.
        indicatorIcon?.setVisibility(if ((isBeiKeTab)) View.INVISIBLE else View.VISIBLE)
        // The indicator's start is constrained to the end of whichever layout is visible, and the
        // params are written back at the end of the method.
        val params: ConstraintLayout.LayoutParams = indicatorIcon?.getLayoutParams() as ConstraintLayout.LayoutParams
        if (isBeiKeTab) {
            setPayIconVisibility(GONE)
            setIndicatorVisible(false)
            // The secondary lucky icon needs portrait, a payMode other than 234 and a listener
            // that enables it; with no listener the comparison is false and it stays hidden.
            val showSecondaryLucky: Boolean = !DisplayUtils.isLandscape() && payMode != 234 && listener?.isIndicatorEnabled(this) == true
            secondaryLuckyIcon?.setVisibility(if ((showSecondaryLucky)) View.VISIBLE else GONE)
            luckyIcon?.setVisibility(GONE)
            beiKeLayout?.let { params.startToEnd = it.getId() }
        } else {
            setPayIconVisibility(if ((PaymentMethod.isPayIconVisible())) View.VISIBLE else GONE)
            luckyIcon?.setVisibility(View.VISIBLE)
            secondaryLuckyIcon?.setVisibility(GONE)
            secondaryPaymentLayout?.let { params.startToEnd = it.getId() }
            // The mode is read before updateLuckyDouState runs, and the branch below applies it
            // afterwards: 804 keeps the second icon pair, and anything else becomes 517. That
            // overrides the type updateLuckyDouState set, and savePaymentType then persists it.
            val mode: Int = PaymentMethod.getCurrentMethod()
            updateLuckyDouState(MyWalletCache.getBeiKeBalance())
            if (mode == 804) {
                setPaymentIconsVisible(GONE)
                LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----11")
                PaymentMethod.setPaymentType(804)
            } else {
                setPaymentIconsVisible(View.VISIBLE)
                LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----12")
                PaymentMethod.setPaymentType(517)
            }
            PaymentMethod.savePaymentType()
        }
        indicatorIcon?.setLayoutParams(params)
    }

    fun setNobleBeans(beans: Long) {
        this.nobleBeans = beans
    }

    fun setWalletCoins(coins: Long) {
        this.walletCoins = coins
    }

    fun setGiftBeanBalance(balance: Long) {
        this.giftBeanBalance = balance
    }

    /**
     * Reads all four balances synchronously from WalletManager for the current user;
     * luckyDouBalance is set only here.
     */
    fun refreshWalletBalances() {
        walletCoins = WalletManager.getBalance(UserUtilsLite.getUserId())
        nobleBeans = WalletManager.getVoucherBalance(UserUtilsLite.getUserId())
        luckyDouBalance = WalletManager.getBraleFenDouBalance(UserUtilsLite.getUserId())
        giftBeanBalance = WalletManager.getBeikeBalance(UserUtilsLite.getUserId())
    }

    /**
     * The background step reads the cache and clamps each negative value to 0; the list order is
     * coins, BeiKe balance, BraleFenDou balance, and onComplete relies on it.
     */
    fun loadWalletAsync() {
        JobWorker.submit(object : JobWorker.Task<List<Long>>() {
            override fun doInBackground(): List<Long> {
                val coins: Long = if (MyWalletCache.getBalance() >= 0) MyWalletCache.getBalance() else 0
                val nobleBean: Long = if (MyWalletCache.getBeiKeBalance() >= 0) MyWalletCache.getBeiKeBalance() else 0
                val giftBean: Long = if (MyWalletCache.getBraleFenDouBalance() >= 0) MyWalletCache.getBraleFenDouBalance() else 0
                return Arrays.asList<Long>(coins, nobleBean, giftBean)
            }

            // Order matters: the payment type is refreshed, updateLuckyDouState is decided from
            // the BeiKe value at index 1, the fields are reloaded from WalletManager, and then the
            // three texts show the cached values.
            override fun onComplete(result: List<Long>) {
                super.onComplete(result)
                LogManagerLite.getInstance().log("giftsend", "initialize-----1")
                PaymentMethod.refreshPaymentType()
                updateLuckyDouState(result[1])
                refreshWalletBalances()
                showCoinCount(result[0])
                showBeanCount(result[1])
                showNobleCount(result[2])
            }
        })
    }

    /**
     * Has three outcomes. A user who is not logged in gets the first icon pair, no pay icon and
     * type 517 with switching disabled, and the method returns early. A positive balance chooses
     * 804 or 517 with switching enabled. A zero or negative balance falls back to 517 with
     * switching disabled and saves it.
     */
    fun updateLuckyDouState(noblebeanAccount: Long) {
        val anchorBean: AuchorMeBean? = if (!UserUtilsLite.isLogin()) null else AuchorMeBean()
        if (anchorBean == null) {
            setPaymentIconsVisible(View.VISIBLE)
            setPayIconVisibility(GONE)
            val left: Int = DisplayUtils.dip2px(16.0f)
            setMargins(luckyIcon, left, 0, 0, 0)
            if (!isBeiKeTab) {
                LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----4")
                PaymentMethod.setPaymentType(517)
            }
            PaymentMethod.setSwitchEnabled(false)
            return
        }
        // With no listener the pay icon is allowed, because the null check falls back to true.
        val canShowLuckyDou: Boolean = listener?.isLuckyDouVisible(this) ?: true
        val iconVisibility: Int = if ((canShowLuckyDou)) View.VISIBLE else GONE
        val payIconLeft: Int
        if (noblebeanAccount > 0) {
            // Only a default account of "2" lets the switch preference pick 804; otherwise 804
            // needs the voucher to be current already.
            val isShowLuckyDouAccount: Boolean = "2" == WalletManager.getDefaultAccount(UserUtilsLite.getUserId())
            LogManagerLite.getInstance().log("giftsend", "isShowLuckyDouAccount-----" + isShowLuckyDouAccount)

            // Example: balance 50 with voucher current gives the second icon pair and, outside the
            // BeiKe tab, type 804.
            if (PaymentMethod.isVoucher() || (PaymentMethod.isSwitchPayEnabled() && isShowLuckyDouAccount)) {
                setPaymentIconsVisible(GONE)
                setPayIconVisibility(iconVisibility)
                payIconLeft = DisplayUtils.dip2px(16.0f)
                if (!isBeiKeTab) {
                    LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----7")
                    PaymentMethod.setPaymentType(804)
                    PaymentMethod.setSwitchEnabled(true)
                }
            } else {
                setPaymentIconsVisible(View.VISIBLE)
                setPayIconVisibility(iconVisibility)
                payIconLeft = DisplayUtils.dip2px(16.0f)
                if (!isBeiKeTab) {
                    LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----6")
                    PaymentMethod.setPaymentType(517)
                    PaymentMethod.setSwitchEnabled(true)
                }
            }
        } else {
            setPaymentIconsVisible(View.VISIBLE)
            setPayIconVisibility(GONE)
            payIconLeft = DisplayUtils.dip2px(16.0f)
            if (!isBeiKeTab) {
                LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----8")
                PaymentMethod.setPaymentType(517)
            }
            PaymentMethod.setSwitchEnabled(false)
            PaymentMethod.savePaymentType()
        }
        // Every logged-in branch gives the lucky icon the same 16dp left margin.
        setMargins(luckyIcon, payIconLeft, 0, 0, 0)
        val showSecondaryLucky: Boolean = !DisplayUtils.isLandscape() && payMode != 234 && listener?.isIndicatorEnabled(this) == true
        setLuckyVisibility(if ((showSecondaryLucky)) View.VISIBLE else GONE)
    }

    /**
     * The two pairs are exclusive: VISIBLE shows the primary icon and coin count and hides the
     * secondary pair; GONE or INVISIBLE applies that value to the primary pair and shows the
     * secondary pair.
     */
    fun setPaymentIconsVisible(visible: Int) {
        primaryPayIcon?.setVisibility(visible)
        coinCountText?.setVisibility(visible)
        secondaryPayIcon?.setVisibility(if ((visible == View.VISIBLE)) GONE else View.VISIBLE)
        beanCountText?.setVisibility(if ((visible == View.VISIBLE)) GONE else View.VISIBLE)
    }

    /**
     * Users who are not logged in are sent to onLoginRequired instead; the clicked view is not
     * used.
     */
    private fun onAccountAreaClick(view: ImChatGiftPayBeanView, clickedView: View?) {
        val isLogin: Boolean = UserUtilsLite.isLogin()
        if (!isLogin) {
            view.listener?.onLoginRequired()
            return
        }
        view.listener?.onAccountClicked()
    }

    /**
     * Toggles the payment type. If the voucher is current it switches to 517 and anchors the popup
     * on the primary icon; otherwise it switches to 804 and anchors on the secondary icon.
     */
    private fun onPaymentStateClick(view: ImChatGiftPayBeanView, clickedView: View?) {
        val isLogin: Boolean = UserUtilsLite.isLogin()
        if (!isLogin) {
            view.listener?.onLoginRequired()
            return
        }
        if (view.nobleBeans <= 0) {
            LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----1")
            PaymentMethod.setPaymentType(517)
            return
        }
        // Any popup already open is closed before a new one is posted.
        view.paymentPopup?.dismiss()
        val anchor: ImageView?
        val payName: String
        if (PaymentMethod.isVoucher()) {
            view.setPaymentIconsVisible(View.VISIBLE)
            anchor = view.primaryPayIcon
            payName = StringUtilsLite.getString(UtilsR.string.o)
            LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----2")
            PaymentMethod.setPaymentType(517)
        } else {
            view.setPaymentIconsVisible(GONE)
            anchor = view.secondaryPayIcon
            payName = StringUtilsLite.getString(R.string.imchat_pay_voucher_name)
            LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----3")
            PaymentMethod.setPaymentType(804)
        }
        // Measured here so showPaymentPopup can read a measured width before a layout pass has
        // happened.
        anchor?.measure(-2, -2)
        // Posted so the popup opens after the icon visibility change above has been processed.
        view.post { showPaymentPopup(view, anchor, payName) }
        // The new type is saved and the wallet cache refreshed right after the popup is posted.
        PaymentMethod.savePaymentType()
        MyWalletCache.getInstance().refresh()
    }

    private fun showPaymentPopup(view: ImChatGiftPayBeanView, anchor: ImageView?, payName: String) {
        // The popup's x offset is the anchor's measured width, or 0 when there is no anchor.
        view.paymentPopup?.showAt(anchor, anchor?.getMeasuredWidth() ?: 0, StringUtilsLite.getString(R.string.imchat_pay_switched, payName))
    }

    /**
     * Returns to the first icon pair and type 517, hiding both pay and lucky icons, without saving
     * the type.
     */
    fun resetState() {
        setPayIconVisibility(GONE)
        setLuckyVisibility(GONE)
        setPaymentIconsVisible(View.VISIBLE)
        LogManagerLite.getInstance().log("giftsend", "setCurrentPaymentState-----9")
        PaymentMethod.setPaymentType(517)
    }

    fun getPayIcon(): ImageView? {
        return payIcon
    }

    /**
     * 0 means portrait and any other value landscape; the lucky icon becomes 60x26dp in portrait
     * and 56x20dp otherwise.
     */
    fun applyStyle(style: Int) {
        val isPortrait: Boolean = (style == 0)
        val textColor: Int = getResources().getColor(if ((isPortrait)) R.color.imchat_pay_text_portrait else com.bralefen.resources.R.color.B)
        coinCountText?.setTextColor(textColor)
        beanCountText?.setTextColor(textColor)
        payIcon?.setImageResource(if ((isPortrait)) GiftR.drawable.d else R.drawable.imchat_pay_icon_landscape)
        indicatorIcon?.setImageResource(if ((isPortrait)) GiftR.drawable.a else GiftR.drawable.c)
        val params: ViewGroup.LayoutParams? = luckyIcon?.getLayoutParams()
        if (params != null) {
            params.width = DisplayUtils.dip2px(if ((isPortrait)) 60f else 56f)
            params.height = DisplayUtils.dip2px(if ((isPortrait)) 26f else 20f)
            luckyIcon?.setLayoutParams(params)
        }
    }

    /**
     * In the BeiKe tab the icon always ends GONE, whatever value is passed.
     */
    fun setPayIconVisibility(visibility: Int) {
        payIcon?.setVisibility(visibility)
        if (isBeiKeTab) {
            payIcon?.setVisibility(GONE)
        }
    }

    fun setPayMode(mode: Int) {
        payMode = mode
    }

    fun setLuckyVisibility(visible: Int) {
        // In the BeiKe tab the value goes to the secondary lucky icon only.
        if (isBeiKeTab) {
            secondaryLuckyIcon?.setVisibility(visible)
            return
        }
        luckyIcon?.setVisibility(GONE)
        if (luckyIcon?.getVisibility() != View.VISIBLE) {
            setIndicatorVisible(false)
        }
    }

    private fun onRechargeAreaClick(view: ImChatGiftPayBeanView, clickedView: View?) {
        val isLogin: Boolean = UserUtilsLite.isLogin()
        if (!isLogin) {
            view.listener?.onLoginRequired()
            return
        }
        // The context itself must be an Activity; unlike findActivity, a wrapper around one is
        // rejected.
        if (view.getContext() !is Activity) return
        view.listener?.onRechargeClick()
    }

    private fun onWithdrawAreaClick(view: ImChatGiftPayBeanView, clickedView: View?) {
        val isLogin: Boolean = UserUtilsLite.isLogin()
        if (!isLogin) {
            view.listener?.onLoginRequired()
            return
        }
        if (view.getContext() !is Activity) return
        view.listener?.onWithdrawClick()
    }

    fun showCoinCount(account: Long) {
        val text = coinCountText ?: return
        // A negative balance shows "0". When DisplayUtils.isLandscape() is true, the count is passed through
        // NumberUtils.b; otherwise the raw digits are shown.
        if (account < 0) {
            text.setText("0")
        } else {
            text.setText(if ((DisplayUtils.isLandscape())) NumberUtils.formatCount(account) else account.toString())
        }
    }

    /**
     * A zero or negative count shows "0" and reruns updateLuckyDouState(0), which gives the first
     * icon pair, type 517 outside the BeiKe tab, and switching disabled.
     */
    fun showBeanCount(account: Long) {
        val text = beanCountText ?: return
        if (account <= 0) {
            text.setText("0")
            updateLuckyDouState(0L)
        } else {
            text.setText(if ((DisplayUtils.isLandscape())) NumberUtils.formatCount(account) else account.toString())
        }
    }

    /** Panels whose source shows no noble balance hide its count. */
    fun hideNobleCount() {
        // Only hides the view; showNobleCount still writes its text.
        nobleCountText?.setVisibility(GONE)
    }

    /**
     * Example: -5 shows "0"; 12345 in portrait shows "12345", and in landscape it goes through
     * formatCount.
     */
    fun showNobleCount(account: Long) {
        val text = nobleCountText ?: return
        if (account <= 0) {
            text.setText("0")
        } else {
            text.setText(if ((DisplayUtils.isLandscape())) NumberUtils.formatCount(account) else account.toString())
        }
    }

    /**
     * Uses the cached fields rather than the wallet cache, and the orientation given rather than
     * DisplayUtils.
     */
    fun updateBalanceTexts(isLandscape: Boolean) {
        if (!isLandscape) {
            coinCountText?.setText(walletCoins.toString())
            beanCountText?.setText(nobleBeans.toString())
            nobleCountText?.setText(giftBeanBalance.toString())
            setPayIconVisibility(if ((PaymentMethod.isPayIconVisible())) View.VISIBLE else GONE)
            // The lucky visibility here depends only on payMode, not on the listener as in
            // updateLuckyDouState.
            setLuckyVisibility(if ((payMode != 234)) View.VISIBLE else GONE)
        } else {
            coinCountText?.setText(NumberUtils.formatCount(walletCoins))
            beanCountText?.setText(NumberUtils.formatCount(nobleBeans))
            nobleCountText?.setText(NumberUtils.formatCount(giftBeanBalance))
            setLuckyVisibility(GONE)
        }
    }

    fun getWalletCoins(): Long {
        return walletCoins
    }

    fun getGiftBeanBalance(): Long {
        return giftBeanBalance
    }

    fun getNobleBeans(): Long {
        return nobleBeans
    }

    fun getLuckyDouBalance(): Long {
        return luckyDouBalance
    }

    /**
     * The two Boolean methods are queried while deciding icon visibility; the others are callbacks
     * for clicks and tab changes.
     */
    interface Listener {
        fun isLuckyDouVisible(view: ImChatGiftPayBeanView): Boolean
        fun isIndicatorEnabled(view: ImChatGiftPayBeanView): Boolean
        fun onAccountClicked()
        fun onRechargeClick()
        fun onWithdrawClick()
        fun onLoginRequired()
        fun onBeiKeTabChanged(isBeiKeTab: Boolean)
    }

    companion object
}
