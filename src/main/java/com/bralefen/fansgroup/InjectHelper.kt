package com.bralefen.fansgroup

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.fansgroup.charge.JoinClubServiceImpl
import com.bralefen.fansgroup.charge.NoEnoughDialog
import com.bralefen.fansgroup.charge.NotEnoughMoneyFailure
import com.bralefen.fansgroup.tasks.usecase.MyMemberInfo
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftParams
import com.bralefen.fansgroup.tasks.usecase.SendFansGroupGiftResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.utils.ToastUtils
import com.bralefen.fansgroup.member.ViewManagerImpl
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity
import com.bralefen.fansgroup.target.TargetInterface
import com.bralefen.fansgroup.tasks.GroupChatInterface
import com.bralefen.user.UserUtilsLite

/**
 * What the fans-group pages need from the room that shows them. The room registers its part
 * while it is there and takes it away when it goes; the pages ask for it on every use.
 */
object InjectHelper {

    private var targetInterface: TargetInterface? = null

    /** The room's answer to a gift task of the target page; null outside a room. */
    @JvmStatic
    fun getTargetInterface(): TargetInterface? = targetInterface

    @JvmStatic
    fun setTargetInterface(targetInterface: TargetInterface?) {
        this.targetInterface = targetInterface
    }

    private var memberInterface: ViewManagerImpl.MemberInterface? = null

    /** How a tap on a member opens the member's page; null while no room provides it. */
    @JvmStatic
    fun getMemberInterface(): ViewManagerImpl.MemberInterface? = memberInterface

    @JvmStatic
    fun setMemberInterface(memberInterface: ViewManagerImpl.MemberInterface?) {
        this.memberInterface = memberInterface
    }

    /** What the pages ask of the app itself: who is watching. */
    interface FansGroupInterface {
        fun getUserId(): String?

        /** Opens the anchor's fans group page; source tells where from (2: a joined group's row). */
        fun openGroupPage(anchorId: String?, context: Context, source: Int)

        /** Sends a gift of the task list in the room of params.giftConfig. */
        fun sendFansGroupGift(params: SendFansGroupGiftParams, onResult: (Either<Failure, SendFansGroupGiftResult>) -> Unit)

        /** Opens the wallet's recharge. */
        fun charge(context: Context)

        fun requestPayment(context: Context)

        /** The group chat's dialog over the room; null where no room shows one. */
        fun showGroupChatDialog(
            activity: FragmentActivity, type: Int, groupName: String?, memberCount: Int, rightButton: AuchorBean?,
            club_name: String?, can_apply: Boolean, can_settings: Boolean, moneycost: Int, anchorId: Long,
            authorGroupCreate: Int
        ): Dialog?

        fun openGroupChat(context: Context, anchorId: Long)

        /** Asks the user to recharge when the wallet cannot cover price. */
        fun showNoEnoughDialog(context: Context, price: Int)
    }

    /** The pages see the signed-in user of the app. */
    private val appFansGroupInterface = object : FansGroupInterface {
        override fun getUserId(): String? = UserUtilsLite.getUserId()

        override fun openGroupPage(anchorId: String?, context: Context, source: Int) =
            PersonalFansGroupActivity.start(anchorId, context)

        /**
         * Club/sendGift: count of the gift at price each to the anchor of the room; the answer holds
         * the member's new score and standing, the fund's balance, the contribution and a message.
         */
        override fun sendFansGroupGift(params: SendFansGroupGiftParams, onResult: (Either<Failure, SendFansGroupGiftResult>) -> Unit) {
            val request = JsonRequest(HttpRequest.METHOD_POST, FansGroupManagerV2.BASE + "sendGift", object : JsonRequestListener {
                override fun onResponse(json: JSONObject?) {
                    val data = json?.optJSONObject("data") ?: JSONObject()
                    val member = data.optJSONObject("member_info")?.let { MyMemberInfo(it.optInt("level"), it.optLong("score")) }
                    onResult(Either.Right(SendFansGroupGiftResult(data.optLong("score"), member, data.optLong("balance"),
                        data.optLong("contribution"), data.optString("message"))))
                }

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, json: JSONObject?) {
                    onResult(Either.Left(when {
                        errno == JoinClubServiceImpl.ERRNO_NOT_ENOUGH_MONEY -> NotEnoughMoneyFailure()
                        !msg.isNullOrEmpty() -> Failure.MsgFailure(msg)
                        else -> Failure.ServerError()
                    }))
                }
            })
            request.addPostParameter("anchor_uid", params.giftConfig.auchorBean.uid)
            request.addPostParameter("live_id", params.giftConfig.liveId)
            request.addPostParameter("gift_id", params.giftId)
            request.addPostParameter("count", params.count.toString())
            request.addPostParameter("price", params.price.toString())
            HttpClient.executeAsync(request)
        }

        /** The app has no payment (billing is not rebuilt): recharging tells so. */
        override fun charge(context: Context) =
            ToastUtils.showToast(context, context.getString(R.string.fans_task_recharge_unavailable), false)

        override fun requestPayment(context: Context) = charge(context)

        override fun showGroupChatDialog(
            activity: FragmentActivity, type: Int, groupName: String?, memberCount: Int, rightButton: AuchorBean?,
            club_name: String?, can_apply: Boolean, can_settings: Boolean, moneycost: Int, anchorId: Long,
            authorGroupCreate: Int
        ): Dialog? = null

        override fun openGroupChat(context: Context, anchorId: Long) =
            FansGroupManager.getInstance().showGroupChat(anchorId)

        override fun showNoEnoughDialog(context: Context, price: Int) {
            val iface = this
            NoEnoughDialog(context).apply {
                setChargeInterface(object : NoEnoughDialog.RequestPaymentInterface {
                    override fun charge(context: Context) = iface.charge(context)
                    override fun requestPayment(context: Context) = iface.requestPayment(context)
                })
            }.show()
        }
    }

    @JvmStatic
    fun getFansGroupInterface(): FansGroupInterface? = appFansGroupInterface

    /** The app's group chat opening, asked for by its type (the fans group card's chat button). */
    private val groupChatInterface = object : GroupChatInterface {
        override fun showGroupChatDialog(
            activity: FragmentActivity, type: Int, groupName: String?, memberCount: Int, rightButton: AuchorBean?,
            club_name: String?, can_apply: Boolean, can_settings: Boolean, moneycost: Int, anchorId: Long,
            authorGroupCreate: Int
        ): Dialog? = appFansGroupInterface.showGroupChatDialog(
            activity, type, groupName, memberCount, rightButton, club_name, can_apply, can_settings, moneycost,
            anchorId, authorGroupCreate
        )

        override fun openGroupChat(context: Context, anchorId: Long) = appFansGroupInterface.openGroupChat(context, anchorId)
    }

    /** What is asked for by type; a type that no part provides (the room's chat dialog) is null. */
    @PublishedApi
    internal val services: Map<Class<*>, Any> = mapOf(GroupChatInterface::class.java to groupChatInterface)

    inline fun <reified T> get(): T? = services[T::class.java] as? T
}
