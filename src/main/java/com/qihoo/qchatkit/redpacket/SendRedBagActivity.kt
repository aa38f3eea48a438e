/*
 * Runs a screen for sending a group red packet, where the user enters a total amount, a packet
 * count and an optional message. Two text watchers check the amount and the count against limits
 * that onCreate may override from intent extras, and they enable the send button only when both
 * values are in range. A send click checks the numbers, the network and the cached balance, then
 * shows a confirmation dialog. Confirming calls doSendRedBag, which sends the request through a
 * SendRedBagListener; on success it lowers the local balance, posts a ChargeResult event and
 * finishes. A low balance leads to a recharge dialog, and onDestroy detaches the listener's
 * callback.
 */
package com.qihoo.qchatkit.redpacket

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpUtilsLite
import com.bralefen.payment.bean.ChargeResult
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.wallet.MyWalletCache
import com.bralefen.wallet.WalletManager
import com.qihoo.qchatkit.R
import com.qihoo.qchatkit.activity.BaseActivity
import com.qihoo.qchatkit.appintf.net.AsyncNetHelper
import com.qihoo.qchatkit.appintf.net.NetActionListener
import com.qihoo.qchatkit.push.ALog
import org.json.JSONObject

class SendRedBagActivity : BaseActivity(), View.OnClickListener {
    private var contentEdit: EditText? = null
    private var feedId: String? = null
    private var houseUid: String? = null
    private var mMoneyLimitTv: TextView? = null
    /**
     * Each watcher sets one of these flags and reads the other. Both start false, so the send
     * button stays disabled until both fields hold in-range values.
     */
    private var mMoneyValid = false
    private var mPacketValid = false
    private var packetLimitTipsTv: TextView? = null
    private var packetNumEdit: EditText? = null
    private var progress_loading: View? = null
    private var sendBtn: Button? = null
    private var sendRedBagHelp: ImageView? = null
    private var sendRedBagListener: SendRedBagListener? = null
    private var totalSendNumEdit: EditText? = null
    /**
     * These are default limits. onCreate replaces them from intent extras before initView attaches
     * the watchers, so the watchers always compare against the final values.
     */
    private var MAX_ACCOUNT: Long = 2000
    private var MIN_ACCOUNT: Long = 5
    private var MAX_NUM: Long = 200
    private var MIN_NUM: Long = 5
    /**
     * Watches the total amount field and re-checks it against MIN_ACCOUNT..MAX_ACCOUNT on every
     * edit.
     */
    private val mTextSendNumWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // An empty field maps to -1, which falls below any non-negative minimum, so clearing
            // the field counts as invalid. With the default limits, "3" shows the minimum tip,
            // "2500" shows the maximum tip and "50" is valid.
            val l = if (TextUtils.isEmpty(totalSendNumEdit!!.getText().toString())) -1L else totalSendNumEdit!!.getText().toString().toLong()
            if (l < MIN_ACCOUNT) {
                mMoneyValid = false
                mMoneyLimitTv!!.setText(getString(R.string.red_bag_limit_min, MIN_ACCOUNT))
            } else if (l > MAX_ACCOUNT) {
                mMoneyValid = false
                mMoneyLimitTv!!.setText(getString(R.string.red_bag_limit_max, MAX_ACCOUNT))
            } else {
                mMoneyValid = true
            }
            // INVISIBLE rather than GONE hides the tip but keeps its space, so the layout does not
            // shift as the tip toggles.
            if (mMoneyValid) {
                mMoneyLimitTv!!.setVisibility(View.INVISIBLE)
            } else {
                mMoneyLimitTv!!.setVisibility(View.VISIBLE)
            }
            // The button depends on both flags. Editing either field re-evaluates it, so fixing
            // the amount while the count is still out of range leaves the button disabled.
            if (mPacketValid && mMoneyValid) {
                sendBtn!!.setEnabled(true)
            } else {
                sendBtn!!.setEnabled(false)
            }
        }
    }
    /**
     * Same rule for the packet count field, checked against MIN_NUM..MAX_NUM and shown in its own
     * tip view.
     */
    private val mTextPacketWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // As with the amount, an empty count becomes -1 and is rejected. With the defaults,
            // "3" and "201" are rejected and "5" to "200" are accepted.
            val l = if (TextUtils.isEmpty(packetNumEdit!!.getText().toString())) -1L else packetNumEdit!!.getText().toString().toLong()
            if (l < MIN_NUM) {
                mPacketValid = false
                packetLimitTipsTv!!.setText(getString(R.string.red_bag_cannot_less_min, MIN_NUM))
            } else if (l > MAX_NUM) {
                mPacketValid = false
                packetLimitTipsTv!!.setText(getString(R.string.red_bag_cannot_exceed_max, MAX_NUM))
            } else {
                mPacketValid = true
            }
            if (mPacketValid) {
                packetLimitTipsTv!!.setVisibility(View.INVISIBLE)
            } else {
                packetLimitTipsTv!!.setVisibility(View.VISIBLE)
            }
            if (mPacketValid && mMoneyValid) {
                sendBtn!!.setEnabled(true)
            } else {
                sendBtn!!.setEnabled(false)
            }
        }
    }

    /**
     * Hides the soft keyboard with this view's window token before finishing, so the keyboard does
     * not stay up over the previous screen.
     */
    private fun  closeDialog(view: View) {
        inputMethodHidden(view)
        finish()
    }

    private fun  doRecharge() {
        ALog.i("redbag", "--doRecharge--")
        startPayActivity(this)
    }

    private fun doSendRedBag(count: Int, num: Int, content: String) {
        val resultContent: String = content
        val resultNum: Int = num
        val resultCount: Int = count
        ALog.i("redbag", "--doSendRedBag--count:$resultCount,num:$resultNum,content:$resultContent")
        // This per-request string joins the user id with the current time in milliseconds and is
        // passed along with the send request.
        val random: String = UserUtilsLite.getUserId() + ":" + System.currentTimeMillis()
        // The overlay swallows touches, so the screen stays locked until one of the callbacks
        // below hides it again.
        showProgressBarDialog()
        // The listener is kept in a field so that onDestroy can clear its callback. After that, a
        // late reply no longer reaches this activity.
        sendRedBagListener = SendRedBagListener(resultCount, object : NetActionListener {
            override fun onFailure(e: Throwable?, errno: Int, msg: String?, response: Any?) {

                hideProgressBarDialog()
                // A server errno of 2202 opens the same recharge dialog as the local balance
                // check; any other failure just shows the message as a toast.
                if (errno == 2202) {
                    showNoEnoughBalanceDialog()
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg)
                }
            }

            override fun onResponse(res: String?) {
                hideProgressBarDialog()
                // A reply with errno 0 counts as success. A non-zero errno is passed to onFailure
                // with the server's errmsg, and a null reply is passed on as errno -1 with an
                // empty message.
                if (res != null) {
                    val jsonObject: JSONObject = JSONObject(res)
                    val errno = jsonObject.optInt("errno")
                    val errmsg = jsonObject.optString("errmsg")
                    if (errno == 0) {
                        // Updates the cached balance locally instead of reloading it. For example,
                        // a balance of 100 with a send of 20 stores 80.
                        val account: Long = WalletManager.getBalance(UserUtilsLite.getUserId()) - resultCount
                        WalletManager.setBalance(UserUtilsLite.getUserId(), account)
                        val event: ChargeResult = ChargeResult()
                        // Posts an empty ChargeResult on the shared event bus, which lets
                        // subscribers react to the balance change before this screen finishes.
                        EventBusManager.getInstance().getEventBus().post(event)
                        finish()
                    } else {
                        onFailure(null, errno, errmsg, res)
                    }
                } else {
                    onFailure(null, -1, "", res)
                }
            }
        })
        AsyncNetHelper.sendRedBag(resultCount, resultContent, random, feedId, houseUid, resultNum, 2, (sendRedBagListener))
    }

    /**
     * Asks the wallet cache to load the account when the screen is created.
     */
    private fun getAccount() {
        MyWalletCache.getInstance().loadAccount()
    }

    private fun  hideProgressBarDialog() {
        progress_loading!!.setVisibility(View.GONE)
    }

    private fun inputMethodHidden(view: View) {
        val inputManager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    private fun jumpToHelp() {
        JumpUtils.H5Inner.url("http://activity.app.example/pagenew/qzhb/index.html").start()
    }

    private fun sendGroupRedBag() {
        // Both fields are read again at click time. The button is only enabled after both watchers
        // accepted the values.
        val num: Int = packetNumEdit!!.getText().toString().toInt()
        val count: Int = totalSendNumEdit!!.getText().toString().toInt()
        ALog.i("redbag", "--sendGroupRedBag--count:$count,num:$num")
        // The amount may not be smaller than the packet count. For example, an amount of 10 for 20
        // packets is rejected with a toast before any network check.
        if (count < num) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_number_more_than_account))
            return
        }
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception))
            return
        }
        // This check uses the locally cached balance, so the server can still refuse with errno
        // 2202 later.
        if (count > WalletManager.getBalance(UserUtilsLite.getUserId())) {
            showNoEnoughBalanceDialog()
        } else {
            val content: String = contentEdit!!.getText().toString().trim()
            // A blank or whitespace-only message falls back to the field's hint text, so a
            // non-empty message is always sent.
            showConfirmSendDialog(count, num, if (TextUtils.isEmpty(content)) contentEdit!!.getHint().toString() else content)
        }
    }

    /**
     * The title shows the amount. On OK the send runs only if the activity is not already
     * finishing, so a dialog confirmed during teardown sends nothing.
     */
    private fun showConfirmSendDialog(count: Int, num: Int, content: String) {
        val cdn: CustomDialogNew = CustomDialogNew(this)
        cdn.setTitleText(StringUtilsLite.getString(com.bralefen.utils.R.string.red_bag_confirm_send_title, count))
        cdn.setContentText(StringUtilsLite.getString(R.string.red_bag_delivery_confirm_content))
        cdn.setConfirmText(StringUtilsLite.getString(R.string.button_send))
        cdn.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun Trigger(o: Any?) {}
            override fun onClickCancel() {}
            override fun onCLickOk() {
                if (!isFinishing()) {
                    doSendRedBag(count, num, content)
                }
            }
        })
        cdn.show()
    }

    /**
     * Shown both from the local balance check and from the 2202 server error. OK leads straight to
     * the payment screen.
     */
    private fun showNoEnoughBalanceDialog() {
        val cdn: CustomDialogNew = CustomDialogNew(this)
        cdn.setTitleText(StringUtilsLite.getString(R.string.imchat_balance_not_enough))
        cdn.setContentText(StringUtilsLite.getString(R.string.red_bag_goto_charge))
        cdn.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun Trigger(o: Any?) {}
            override fun onClickCancel() {}
            override fun onCLickOk() {
                doRecharge()
            }
        })
        cdn.show()
    }

    private fun showProgressBarDialog() {
        progress_loading!!.setVisibility(View.VISIBLE)
    }

    /**
     * Wires the views and listeners. The send button starts disabled and focus goes to the amount
     * field, since neither watcher has run yet.
     */
    fun  initView() {
        findViewById<TextView>(R.id.redpacket_text_close).setOnClickListener(this)
        sendRedBagHelp = findViewById<ImageView>(R.id.send_red_bag_help)
        sendRedBagHelp!!.setOnClickListener(this)
        packetNumEdit = findViewById<EditText>(R.id.edit_packet_num)
        totalSendNumEdit = findViewById<EditText>(R.id.edit_hjd_amount)
        contentEdit = findViewById<EditText>(R.id.edit_content)
        sendBtn = findViewById<Button>(R.id.btn_send)
        mMoneyLimitTv = findViewById<TextView>(R.id.tv_money_tip)
        packetLimitTipsTv = findViewById<TextView>(R.id.tv_tip_packet_limits)
        sendBtn!!.setOnClickListener(this)
        totalSendNumEdit!!.addTextChangedListener(mTextSendNumWatcher)
        packetNumEdit!!.addTextChangedListener(mTextPacketWatcher)
        sendBtn!!.setEnabled(false)
        totalSendNumEdit!!.requestFocus()
        progress_loading = findViewById<View>(R.id.progress_loading)
        // Swallow touches while the loading overlay is shown
        progress_loading!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                return true
            }
        })
    }

    /**
     * Dispatches by view id to the send, close and help actions; clicks from any other view are
     * ignored.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.btn_send -> sendGroupRedBag()
            R.id.redpacket_text_close -> closeDialog(v)
            R.id.send_red_bag_help -> jumpToHelp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_red_bag)
        // Without a chat_id extra the default 0 becomes the string "0", while a missing user_id
        // leaves houseUid null.
        feedId = intent?.getLongExtra("chat_id", 0)?.toString()
        houseUid = intent?.getStringExtra("user_id")
        if (intent != null) {
            MAX_ACCOUNT = intent.getLongExtra("max_account", MAX_ACCOUNT)
            MIN_ACCOUNT = intent.getLongExtra("min_account", MIN_ACCOUNT)
            MAX_NUM = intent.getLongExtra("max_num", MAX_NUM)
            MIN_NUM = intent.getLongExtra("min_num", MIN_NUM)
        }
        // The limits must be set before initView, because the watchers read the limit fields each
        // time the text changes.
        initView()
        getAccount()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callback so a reply that arrives after destruction is only logged by
        // SendRedBagListener and never touches the views.
        sendRedBagListener?.callback = null
    }

    /**
     * The payment class names are built from the app package. An empty or null houseUid opens
     * PaymentActivity, and otherwise PaymentDialogActivity is opened.
     */
    fun startPayActivity(context: Context) {
        val packageName: String = AppEnvLite.getPackageName()
        val intent: Intent = Intent()
        if (TextUtils.isEmpty(houseUid)) {
            intent.setComponent(ComponentName(packageName, packageName + ".payment.PaymentActivity"))
        } else {
            intent.setComponent(ComponentName(packageName, packageName + ".payment.PaymentDialogActivity"))
        }
        context.startActivity(intent)
    }

    /**
     * Logs each result and forwards it to callback only while callback is non-null, which lets the
     * activity detach without cancelling the request.
     */
    class SendRedBagListener(val count: Int, var callback: NetActionListener?) : NetActionListener {
        override fun onFailure(e: Throwable?, errno: Int, msg: String?, response: Any?) {
            ALog.i("redbag", "--doSendRedBag--errno:$errno,msg:$msg")
            if (callback != null) {
                callback!!.onFailure(e, errno, msg, response)
            }
        }

        override fun onResponse(res: String?) {
            ALog.i("redbag", "--doSendRedBag--res:$res")
            if (callback != null) {
                callback!!.onResponse(res)
            }
        }
    }
}
