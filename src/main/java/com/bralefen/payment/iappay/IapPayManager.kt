/*
 * Runs one in-app purchase through WeChat Pay, Alipay or a WeChat mini program. startPay either
 * launches the mini program directly, or shows a loading dialog and asks PaymentHelper for a
 * charge. PaymentHelper answers in onChargeSuccess, which saves the order and ts ids and passes
 * the returned pay_info to the WeChat or Alipay SDK, chosen by the type code. Results come back by
 * three routes: the Alipay result is posted from a background coroutine through the WeakHandler,
 * WeChat Pay results arrive as PayResultEventBean events matched on prepay id, and mini-program
 * responses arrive over EventBus and are relayed through the handler. The instance registers with
 * EventBus when it is built, so release must be called to unregister it, detach the WeChat API and
 * cancel any Alipay job.
 */
package com.bralefen.payment.iappay

import android.app.Activity
import android.os.Message
import android.text.TextUtils
import com.rallavel.lib.asocial.constant.Config
import com.rallavel.lib.asocial.wxapi.WXMiniProgram
import com.alipay.sdk.app.PayTask
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.WeakHandler
import com.bralefen.dialog.BlackProgressDialog
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finder.event.SpecialChargeScene
import com.bralefen.manager.EventBusManager
import com.bralefen.payment.PayResult
import com.bralefen.payment.PaymentHelper
import com.bralefen.payment.bean.ChargeBean
import com.bralefen.payment.bean.ChargePackBean
import com.bralefen.payment.bean.PayCouponBean
import com.bralefen.payment.bean.PayResultEventBean
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Holds the state of one payment at a time; each new charge overwrites payReq, orderId, tsId and
 * amount.
 */
class IapPayManager(val activity: Activity) :
    PaymentHelper.PaymentListener, WeakHandler.IHandler {
    /**
     * Kept so that later PayResultEventBean events can be matched by prepayId; while it is null,
     * every WeChat Pay event is ignored.
     */
    private var payReq: PayReq? = null
    private var wxApi: IWXAPI? = null
    /**
     * orderId and tsId are set in onChargeSuccess and sent back to PaymentHelper when a result is
     * reported or an order is cancelled.
     */
    private var orderId: String? = null
    private var tsId: String? = null
    private var paymentHelper: PaymentHelper? = null
    private val handler: WeakHandler = WeakHandler(this)
    /**
     * Lets startOfficialAlipay refuse a second Alipay call while one is still running, and lets
     * release cancel it.
     */
    private var alipayJob: Job? = null
    private var progressDialog: BlackProgressDialog? = null
    private var listener: IapPayListener? = null
    /**
     * Set only by release and read only by the PayResultEventBean handler.
     */
    private val destroyed = AtomicBoolean(false)

    /**
     * The isRegistered check keeps EventBus from throwing on a second registration of the same
     * subscriber.
     */
    init {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    interface IapPayListener {
        fun onCancel()
        fun onFailure()
        fun onSuccess(dcsn: String?)
    }

    fun setPayListener(listener: IapPayListener?) {
        this.listener = listener
    }

    private fun initPaymentHelper() {
        if (paymentHelper == null) {
            paymentHelper = PaymentHelper(this)
        }
    }

    /**
     * After this call, late results still run their toasts and reports, but no listener callback
     * fires because the listener is null.
     */
    fun release() {
        destroyed.set(true)

        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        wxApi?.also {
            it.unregisterApp()
            it.detach()
        }
        alipayJob?.cancel()
        listener = null
        progressDialog = null
    }

    /**
     * Fixed at 3 and passed into every SpecialChargeScene report.
     */
    private fun getSceneType(): Int {
        return 3
    }

    override fun onChargePackLoaded(chargePackBean: ChargePackBean?, isChargeFinish: Boolean) {
        // NOP
    }

    /**
     * The loading dialog is dismissed before the SDK is launched. Nothing is saved or launched
     * unless hbxt_info.res has a non-empty pay_info.
     */
    override fun onChargeSuccess(chargeBean: ChargeBean?, type: Int) {
        /**
         * 拉起支付，关闭当前Dialog
         */
        dismissProgress()
        // A missing or non-integer amount becomes 0; for example "600" gives 600, while "6.00"
        // fails toIntOrNull and gives 0.
        amount = chargeBean?.charge_info?.amount?.toIntOrNull() ?: 0
        if (chargeBean?.hbxt_info != null) {
            val res = chargeBean.hbxt_info.res
            if (res != null && !TextUtils.isEmpty(res.pay_info)) {
                val payInfo = res.pay_info
                /**
                 * 保存订单信息
                 */
                orderId = res.order_id
                tsId = chargeBean.charge_info.ts_id
                // Type 2 goes to WeChat Pay and types -1 and 1 go to Alipay. Any other type
                // launches nothing, yet the order ids stay saved.
                when (type) {
                    2 -> //微信支付
                        startWeChatPay2(payInfo)
                    -1, 1 -> //支付宝
                        startOfficialAlipay(payInfo)
                    else -> {}
                }
            }
        }
    }

    override fun onCouponSelected(payCouponBean: PayCouponBean?) {
        // NOP
    }

    override fun onChargeTips(tips: String?) {
        // NOP
    }

    override fun onPayStart() {
        // NOP
    }

    override fun onPayRetry() {
        // NOP
    }

    /**
     * Chooses the toast text: 2104 uses string jf, -1 and -2 use Ue, and 6960 keeps the server
     * message (or Ue when it is empty) and calls onPayRetry. Any other code shows the server
     * message, or Ue when that is empty.
     */
    override fun onPayError(errno: Int, msg: String?) {
        dismissProgress()
        var errmsg = msg
        errmsg = when (errno) {
            2104 ->
                StringUtils.getString(R.string.jf)

            -2, -1 ->
                StringUtils.getString(R.string.Ue)

            6960 -> {
                if (TextUtils.isEmpty(msg)) {
                    errmsg = StringUtils.getString(R.string.Ue)
                }
                onPayRetry()
                errmsg
            }

            else -> if (TextUtils.isEmpty(msg)) {
                StringUtils.getString(R.string.Ue)
            } else {
                msg
            }
        }
        ToastUtils.showToast(activity, errmsg)
    }

    /**
     * 通知支付成功
     */
    private fun onPaySuccess() {
        // Reports status 1 to PaymentHelper before telling the listener.
        paymentHelper?.notifyPayResult(1, orderId, getDcsn())
        listener?.onSuccess(getDcsn())
    }

    override fun onPayFinish() {
        // NOP
    }

    /**
     * Copies the pay_info JSON fields into a PayReq; optString turns missing keys into empty
     * strings, and malformed JSON throws into the catch block below.
     */
    private fun startWeChatPay2(payinfo: String) {
        try {
            val json = JSONObject(payinfo)
            payReq = PayReq()
            payReq?.also {
                it.appId = json.optString("appid")
                it.partnerId = json.optString("partnerid")
                it.prepayId = json.optString("prepayid")
                it.packageValue = json.optString("package")
                it.nonceStr = json.optString("noncestr")
                it.timeStamp = json.optString("timestamp")
                it.sign = json.optString("sign")
            }
            // A new IWXAPI is created and registered on each call, which replaces the one release
            // will detach.
            wxApi = WXAPIFactory.createWXAPI(activity, Config.WX_APP_ID, false)
            wxApi?.registerApp(Config.WX_APP_ID)
            // When WeChat is missing, the user only sees a toast; the listener is not told, and
            // payReq stays set.
            if (!wxApi!!.isWXAppInstalled) {
                ToastUtils.showToast(
                    BaseApplication.getContext(),
                    StringUtils.getString(com.rallavel.lib.asocial.R.string.share_weixin_not_installed)
                )
            } else {
                wxApi?.sendReq(payReq)
            }
        } catch (e: Exception) {
            // 支付参数解析或微信调用失败时提示并通知失败
            ToastUtils.showToast(activity, StringUtils.getString(R.string.lf))
            listener?.onFailure()
        }
    }

    /**
     * A null map returns without any callback. Reports here use channel value 1, while the WeChat
     * Pay handler uses 2. Only "9000" counts as success, and "8000" shows a toast and a report but
     * gives the listener no callback. "6001" cancels the order and calls onCancel, and any other
     * status is a failure.
     */
    private fun handlePayResult(payResultMap: Map<String, String>?) {
        if (payResultMap == null) {
            return
        }
        val payResult = PayResult(payResultMap)
        val resultStatus = payResult.getResultStatus()
        val type = getSceneType()
        if (TextUtils.equals(resultStatus, "9000")) {
            //交易完成
            onPaySuccess()
            FinderEventsManager.reportChargeResult(
                SpecialChargeScene(type), amount,
                1, true, null
            )
        } else if (TextUtils.equals(resultStatus, "8000")) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.mf))
            FinderEventsManager.reportChargeResult(
                SpecialChargeScene(type), amount, 1, false, StringUtils.getString(
                    R.string.mf
                )
            )
        } else if (TextUtils.equals(resultStatus, "6001")) {
            paymentHelper?.cancelOrder(orderId, tsId, getDcsn())
            ToastUtils.showToast(activity, StringUtils.getString(R.string.vf))
            FinderEventsManager.reportChargeResult(
                SpecialChargeScene(type), amount, 1, false, StringUtils.getString(
                    R.string.vf
                )
            )
            listener?.onCancel()
        } else {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.lf))
            FinderEventsManager.reportChargeResult(
                SpecialChargeScene(type), amount, 1,
                false, StringUtils.getString(R.string.lf)
            )
            listener?.onFailure()
        }
    }

    private fun startOfficialAlipay(payinfo: String) {
        // A second charge made while the first Alipay call is still active is dropped without
        // notice.
        if (alipayJob?.isActive == true) {
            return
        }
        // payV2 blocks, so it runs in a coroutine with no dispatcher, which means
        // Dispatchers.Default. The result is then posted to the handler so that it is handled
        // there and not on the worker thread.
        alipayJob = CoroutineScope(EmptyCoroutineContext).launch {
            val alipay = PayTask(activity)
            val result = alipay.payV2(payinfo, false)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            handler.sendMessage(msg)
        }
    }

    /**
     * msg.what tells apart the Alipay result map and the mini-program response. A null response,
     * or any errCode other than ERR_OK, counts as failure.
     */
    override fun handleMessage(msg: Message?) {
        msg ?: return
        when (msg.what) {
            SDK_PAY_FLAG -> {
                @Suppress("UNCHECKED_CAST")
                val payResultObj = msg.obj as Map<String, String>?
                handlePayResult(payResultObj)
            }

            SDK_WEIXIN_PAY_FLAG -> {
                val resp = msg.obj as WXLaunchMiniProgram.Resp?
                if (resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    onPaySuccess()
                } else {
                    listener?.onFailure()
                }
            }
        }
    }

    /**
     * 显示支付loading
     */
    private fun showProgress(hint: String) {
        // The dialog is created on first use and reused. Both this and dismissProgress do nothing
        // once the activity is finishing or destroyed.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (progressDialog == null) {
            progressDialog = BlackProgressDialog(activity)
        }
        progressDialog?.showLoading(hint)
    }

    /**
     * 关闭支付loading
     */
    private fun dismissProgress() {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        progressDialog?.dismissLoading()
    }

    /**
     * Stored by startPay and passed along with every notify, cancel and success callback; it stays
     * empty until startPay runs.
     */
    private var dcsn = ""
    private var amount = 0

    private fun getDcsn(): String {
        return dcsn
    }

    /**
     * dcsn is stored first so that both branches and all later callbacks see it. Only source 2
     * with preOrderSignType "sign" takes the mini-program route, which skips PaymentHelper and the
     * dialog. A null ext always falls through to requestCharge.
     */
    fun startPay(
        pid: String,
        ext: JSONObject?,
        platform: Int,
        source: Int, dcsn: String,
        price_rmb: Int
    ) {
        this.dcsn = dcsn
        val preOrderSignType = ext?.optString("preOrderSignType")
        if (source == 2 && preOrderSignType == "sign") {
            val miniProgramPath = ext?.optString("miniprogram_path")
            val miniProgramUserName = ext?.optString("miniprogram_username")
            val miniProgram = WXMiniProgram
            if (!miniProgram.isWXAppInstalled()) {
                ToastUtils.showToast(
                    BaseApplication.getContext(),
                    StringUtils.getString(com.rallavel.lib.asocial.R.string.share_weixin_not_installed)
                )
            } else {
                miniProgram.launchMiniProgram(
                    miniProgramPath, miniProgramUserName,
                    0
                )
            }
        } else {
            showProgress(StringUtils.getString(com.bralefen.baseui.R.string.T1))
            initPaymentHelper()
            paymentHelper?.requestCharge(pid, ext, platform, source, dcsn, price_rmb)
        }
    }

    /**
     * Only responses of type 19 are forwarded; the handler then treats ERR_OK as success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(resp: WXLaunchMiniProgram.Resp?) {
        resp ?: return
        // 小程序启动结果回调
        if (resp.type == 19) {
            val msg = Message()
            msg.what = SDK_WEIXIN_PAY_FLAG
            msg.obj = resp
            handler.sendMessage(msg)
        }
    }

    /**
     * The event is ignored after release, before any WeChat Pay request, or when its prepayId or
     * type does not match. errno 0 is success, -2 cancels the order, and any other value is a
     * failure reported with errmsg, or string lf when errmsg is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventBean: PayResultEventBean?) {
        if (destroyed.get()) {
            return
        }
        if (eventBean == null) {
            return
        }
        val req = payReq ?: return
        if (TextUtils.equals(eventBean.prepayId, req.prepayId) &&
            eventBean.type == 0
        ) {
            val type = getSceneType()
            eventBean.errno.also {
                if (it == 0) {
                    onPaySuccess()
                    FinderEventsManager.reportChargeResult(
                        SpecialChargeScene(type), amount,
                        2, true, null
                    )
                } else if (it == -2) {
                    paymentHelper?.cancelOrder(orderId, tsId, getDcsn())
                    ToastUtils.showToast(
                        BaseApplication.getContext(),
                        StringUtils.getString(R.string.vf)
                    )
                    FinderEventsManager.reportChargeResult(
                        SpecialChargeScene(type), amount, 2, false, StringUtils.getString(
                            R.string.vf
                        )
                    )
                    listener?.onCancel()
                } else {
                    ToastUtils.showToast(
                        BaseApplication.getContext(),
                        if (TextUtils.isEmpty(
                                eventBean.errmsg
                            )
                        ) StringUtils.getString(R.string.lf) else eventBean.errmsg
                    )
                    FinderEventsManager.reportChargeResult(
                        SpecialChargeScene(type), amount, 2, false,
                        if (TextUtils.isEmpty(
                                eventBean.errmsg
                            )
                        ) StringUtils.getString(R.string.lf) else eventBean.errmsg
                    )
                    listener?.onFailure()
                }
            }
        }
    }

    companion object {
        /**
         * These two values tell handleMessage which route posted the message.
         */
        private const val SDK_PAY_FLAG = 1001
        private const val SDK_WEIXIN_PAY_FLAG = 1002

        /**
         * Each call builds a new instance, so every caller owns its own EventBus registration and
         * must call release.
         */
        @JvmStatic
        fun getInstance(activity: Activity): IapPayManager {
            return IapPayManager(activity)
        }
    }
}
