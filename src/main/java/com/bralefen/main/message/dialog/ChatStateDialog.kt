/*
 * A dialog for chat privacy settings: online or invisible status, plus switches for rejecting
 * say-hi, followed sixin and followed gift. On construction it inflates the layout and draws each
 * switch from its UserUtils flag, using S0 when the flag is true and R0 when it is false. It then
 * asks the server for the reject config, and the reply may redraw the sixin and gift switches.
 * Online, sixin and gift changes update the local flag first and then upload through
 * UserNetHelper.updateUserOptions. Say-hi is different: it posts to UPDATE_PROFILES and only flips
 * the flag and icon after errno 0 comes back.
 */
package com.bralefen.main.message.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bralefen.R
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.dialog.CustomDialogV2
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.main.message.view.ChatStateItemView
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.pk.linkpk.LinkPkUtils
import com.bralefen.pk.linkpk.bean.PkRejectConfigBean
import com.bralefen.user.UserUtils
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ToastUtils
import com.lidroid.xutils.BaseBean
import com.qihoo.qchatkit.R as QChatKitR
import org.json.JSONException
import org.json.JSONObject
import java.util.TimeZone

class ChatStateDialog(context: Context) :Dialog(context, QChatKitR.style.QCCustomDialog), View.OnClickListener{
    /**
     * Shows active versus invisible and reports the user's choice through the lambda set in
     * initViews.
     */
    private var onlineItemView: ChatStateItemView? = null
    private var sayHelloSwitch: ImageView? = null
    private var sixinSwitch: ImageView? = null
    private var giftSwitch: ImageView? = null

    init {
        initLayout()
    }
     /**
      * Told after the online state has been changed and its upload started. It is cleared when the
      * dialog is dismissed.
      */
     var listener: Listener? = null
    interface Listener {
        fun onOnlineChanged()
    }
    /**
     * A failed request leaves the locally stored values on screen. The reply is applied only when
     * option_followed_sixin is non-empty, so an empty sixin value also skips the gift value. Any
     * value other than "Y" turns the flag off, and this includes a null gift value.
     */
    private fun loadRejectConfig()
    {
        LinkPkUtils.requestRejectConfig(
            object : ModelRequestListener<PkRejectConfigBean> {
                override fun onAsyncResponse(bean: PkRejectConfigBean?) {
                }

                override fun onFailure(
                    error: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    extra: PkRejectConfigBean?
                ) {
                }

                override fun onResponse(bean: PkRejectConfigBean?) {
                    if (bean != null) {
                        if (!TextUtils.isEmpty(bean.option_followed_sixin))
                        {
                            if (TextUtils.equals(bean.option_followed_sixin, "Y"))
                            {
                                UserUtils.setFollowedSixinOn(true)
                                sixinSwitch?.setImageResource(R.drawable.S0)
                            }
                            else
                            {
                                UserUtils.setFollowedSixinOn(false)
                                sixinSwitch?.setImageResource(R.drawable.R0)
                            }
                            if (TextUtils.equals(bean.option_followed_gift, "Y"))
                            {
                                UserUtils.setFollowedGiftOn(true)
                                giftSwitch?.setImageResource(R.drawable.S0)
                            }
                            else
                            {
                                UserUtils.setFollowedGiftOn(false)
                                giftSwitch?.setImageResource(R.drawable.R0)
                            }
                        }
                    }
                }
            })
    }
    /**
     * The switches are drawn from local flags right away. loadRejectConfig runs last, so its
     * asynchronous reply overwrites these icons whenever it arrives.
     */
    fun initViews()
    {
        onlineItemView = findViewById(R.id.l8)
        sayHelloSwitch = findViewById(R.id.I00)
        sayHelloSwitch?.setOnClickListener(this)
        sixinSwitch = findViewById(R.id.w00)
        sixinSwitch?.setOnClickListener(this)
        giftSwitch = findViewById(R.id.n00)
        giftSwitch?.setOnClickListener(this)
        if (UserUtils.isFollowedSixinOn())
        {
            sixinSwitch?.setImageResource(R.drawable.S0)
        }
        else
        {
            sixinSwitch?.setImageResource(R.drawable.R0)
        }
        if (UserUtils.isFollowedGiftOn())
        {
            giftSwitch?.setImageResource(R.drawable.S0)
        }
        else
        {
            giftSwitch?.setImageResource(R.drawable.R0)
        }
        if (UserUtils.isRejectSayHi()) {
            sayHelloSwitch?.setImageResource(R.drawable.S0)
        }
        else
        {
            sayHelloSwitch?.setImageResource(R.drawable.R0)
        }
        if (UserUtils.isInvisible()) {
            // 已隐身中
            onlineItemView?.setOnline(false)
        }
        else
        {
            // 活跃中
            onlineItemView?.setOnline(true)
        }
        // The local flag is written before uploadOnlineState, because that method builds its
        // request from UserUtils.isInvisible.
        onlineItemView?.setListener { isOnline ->
            if (isOnline) {
                // 活跃中
                FinderEventsManager.reportEvent(
                    "online_setting",
                    "活跃中"
                )
                UserUtils.setInvisible(false)
            } else {
                // 已隐身中
                FinderEventsManager.reportEvent(
                    "online_setting",
                    "隐身中"
                )
                UserUtils.setInvisible(true)
            }
            uploadOnlineState()
            listener?.onOnlineChanged()
        }
        loadRejectConfig()

        // This sets the Dialog's single dismiss listener, so a caller that sets its own later
        // replaces this one, and the listener would then not be cleared.
        setOnDismissListener(object : DialogInterface.OnDismissListener {

            override fun onDismiss(dialog: DialogInterface?) {
                listener = null
            }

        })
    }

    fun initLayout()
    {
        setContentView(R.layout.h4)
        initViews()
    }

    override fun onClick(v: View?) {
       v?.let {
           when(it.id) {
               R.id.I00 -> {
                   changeRejectSayHello()
               }
               R.id.w00 -> {
                   // With the isProtectionTurnOn preference true, turning sixin off waits for the
                   // confirmation dialog. The flag is still on when uploadFollowOptions runs
                   // below, so that upload sends the current values. The change itself is uploaded
                   // from the confirmation's OK handler.
                   if (UserUtils.isFollowedSixinOn()) {
                       if (PreferenceManagerLite.getBooleanPref("isProtectionTurnOn",false))
                       {
                           showProtectionDialog()
                       }
                       else
                       {
                           UserUtils.setFollowedSixinOn(false)
                           sixinSwitch?.setImageResource(R.drawable.R0)
                       }
                   }
                   else
                   {
                       UserUtils.setFollowedSixinOn(true)
                       sixinSwitch?.setImageResource(R.drawable.S0)
                   }
                   uploadFollowOptions(null)
               }
               R.id.n00 -> {
                   if (UserUtils.isFollowedGiftOn()) {
                       UserUtils.setFollowedGiftOn(false)
                       giftSwitch?.setImageResource(R.drawable.R0)
                   }
                   else
                   {
                       UserUtils.setFollowedGiftOn(true)
                       giftSwitch?.setImageResource(R.drawable.S0)
                   }
                   uploadFollowOptions(null)
               }
           }
       }
    }
    /**
     * isReject is read before the request, and the request sends its opposite. With no network it
     * shows a toast and returns, leaving the flag and icon unchanged.
     */
    private fun changeRejectSayHello()
    {
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showResToast(AppEnvLite.getContext(), BaseUiR.string.P2)
            return
        }
        val isReject = UserUtils.isRejectSayHi()

        val map: MutableMap<String, String> = HashMap()
        if (isReject)
        {
            map["rejectSayHi"] = "N"
        }
        else
        {
            map["rejectSayHi"] = "Y"
        }

        val callBack: ModelRequestListener<BaseBean> =
            object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(response: BaseBean?) {}

                override fun onFailure(
                    e: HttpError,
                    errno: Int,
                    msg: String,
                    response: BaseBean?
                ) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "$msg")
                }

                // A null response changes nothing. Errno 0 flips the flag and icon from the
                // captured isReject, and any other errno shows the server's errmsg.
                override fun onResponse(response: BaseBean?) {
                    if (response == null) {
                        return
                    }
                    if (response.errno == 0) {

                        if (isReject)
                        {
                            UserUtils.setRejectSayHi(false)
                            sayHelloSwitch?.setImageResource(R.drawable.R0)
                        }
                        else
                        {
                            UserUtils.setRejectSayHi(true)
                            sayHelloSwitch?.setImageResource(R.drawable.S0)
                        }

                        ToastUtils.showToast(AppEnvLite.getContext(), "设置成功")
                    }
                    else
                    {
                        ToastUtils.showToast(AppEnvLite.getContext(), "${response.errmsg}")
                    }
                }
            }
        // The map becomes a JSON object, for example {"rejectSayHi":"Y"}, and its string is posted
        // as the "profiles" parameter. A JSONException on one entry is printed and that entry is
        // skipped.
        val jsonObject = JSONObject()
        var entry: Map.Entry<*, *>
        var key: String
        var value: String
        val iterator: Iterator<Map.Entry<*, *>> = map.entries.iterator()
        while (iterator.hasNext()) {
            entry = iterator.next() as Map.Entry<*, *>
            key = entry.key as String
            value = entry.value as String
            try {
                jsonObject.put(key, value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val request: HttpRequest<BaseBean> = ModelRequest(
            1, HttpConstant.Login.UPDATE_PROFILES, callBack
        )
        request.addPostParameter("profiles", jsonObject.toString())
        HttpClient.executeAsync(request)

    }

    /**
     * OK turns sixin off, clears the isProtectionTurnOn preference and uploads with except
     * "one_protection", so the request also carries one_protection=N. Cancel and Trigger do
     * nothing, so the sixin switch stays on.
     */
    private fun showProtectionDialog()
    {
        val dlg = CustomDialogV2(AppEnvLite.getContext())
        dlg.setContent("本次操作会同时关闭您的“一键守护”功能")
        dlg.setDismissListener(object : CustomDialogV2.DismissListener {
            override fun onCLickOk() {
                UserUtils.setFollowedSixinOn(false)
                sixinSwitch?.setImageResource(R.drawable.R0)
                PreferenceManagerLite.putBooleanPref("isProtectionTurnOn", false)
                uploadFollowOptions("one_protection")
            }

            override fun onClickCancel() {

            }

            override fun Trigger(o: Any) {
            }
        })
        dlg.show()
    }

    /**
     * The network check happens after the online listener has already changed the local flag and
     * before onOnlineChanged is called. With no network, the new state stays local, a toast is
     * shown, and the listener is still notified.
     */
    private fun uploadOnlineState() {
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showResToast(AppEnvLite.getContext(), BaseUiR.string.P2)
            return
        }

        val map: MutableMap<String, String> = HashMap()
        if (UserUtils.isInvisible())
        {
            // 隐身中-不活跃
            map[UserUtils.KEY_INVISIBLE] = "Y"
        }
        else
        {
            // 活跃中
            map[UserUtils.KEY_INVISIBLE] = "N"
        }
        UserNetHelper.updateUserOptions(map)
    }

    /**
     * Builds the request from the current local flags, with no network check. Example: sixin on,
     * gift off, except "one_protection" and UTC+8 give option_followed_sixin=Y,
     * option_followed_gift=N, one_protection=N and timezone="+8". A null or empty except adds no
     * extra key.
     */
    private fun uploadFollowOptions(except : String?) {

        val map: MutableMap<String, String> = HashMap()
        if (UserUtils.isFollowedSixinOn())
        {
            map["option_followed_sixin"] = "Y"
        }
        else
        {
            map["option_followed_sixin"] = "N"
        }
        if (UserUtils.isFollowedGiftOn())
        {
            map["option_followed_gift"] = "Y"
        }
        else
        {
            map["option_followed_gift"] = "N"
        }
        if  (!TextUtils.isEmpty(except))
        {
            map[except!!] = "N"
        }
        // whole-hour offset from UTC, signed, e.g. "+8"
        val tz = TimeZone.getDefault()
        // rawOffset is in milliseconds and leaves out daylight saving, and integer division
        // truncates toward zero. So +5:30 (19800000) becomes 5 and gives "+5", -3:30 gives "-3",
        // and UTC gives "+0".
        val timeOffset = tz.rawOffset / 1000 / 60 / 60
        val offset: String = String.format("%+d", timeOffset)
        map["timezone"] = offset
        UserNetHelper.updateUserOptions(map)
    }
}
