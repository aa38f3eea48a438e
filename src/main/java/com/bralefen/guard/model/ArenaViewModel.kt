/*
 * Loads arena preparation data, then sends the fight request using the fee from that data, and
 * exposes both results through LiveData. getArenaFightInfo must succeed first: fight and
 * checkAndFight read the cached prepare value and do nothing, with no callback, while it is still
 * null. checkAndFight chooses between asking the caller about payment and fighting at once. fight
 * reports success through its callback and separately publishes the parsed fight result to
 * fightInfo. Both requests trigger a wallet cache refresh.
 */
package com.bralefen.guard.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.engine.utils.JSONUtils
import com.bralefen.bean.chat.ChatJsonUtils
import com.bralefen.guard.dialog.bean.ArenaEndInfo
import com.bralefen.guard.dialog.bean.ArenaFightInfo
import com.bralefen.guard.dialog.bean.ArenaPrepareInfo
import com.bralefen.guard.dialog.net.VirtualGuardNet
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonAsyncRequestListener
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.MyWalletCache
import com.bralefen.wallet.WalletManager
import org.json.JSONObject

class ArenaViewModel:ViewModel() {

    /**
     * Latest preparation result, written with setValue when getArenaFightInfo succeeds and read by
     * fight and checkAndFight for the fee.
     */
    private val prepareInfo= MutableLiveData<ArenaPrepareInfo>()

    /**
     * Fight result, written with postValue from the fight response only when both the battle info
     * and the end info parse.
     */
    private val fightInfo = MutableLiveData<ArenaFightInfo>()

    /**
     * Returns the same mutable instance that the requests write to, so observers attached here
     * receive each new prepare value.
     */
    fun getPrepareInfo():MutableLiveData<ArenaPrepareInfo>{
        return prepareInfo
    }

    fun getFightInfo():MutableLiveData<ArenaFightInfo>{
        return fightInfo
    }


    /**
     * 获取打擂台组装数据
     */
    fun getArenaFightInfo(
        defendId:String,
        revenge: Boolean,
        prepareUICallback: RequestUICallback
    ) {
        // Fires before the request starts; every path below ends with exactly one end callback.
        prepareUICallback.start?.invoke()
        VirtualGuardNet.getArenaPrepareInfo(
                defendId,
                revenge,
                object : ModelRequestListener<ArenaPrepareInfo> {
                    // Left empty because the prepare result is handled only in onResponse.
                    override fun onAsyncResponse(response: ArenaPrepareInfo?) {
                    }

                    override fun onResponse(response: ArenaPrepareInfo?) {
                        if (response != null) {
                            // The success callback runs before the response is handed to
                            // prepareInfo, so observers see the new value after end callback
                            // returns.
                            prepareUICallback.end?.invoke(true,null)
                            prepareInfo.setValue(response)
                        } else {
                            // A null body counts as failure and leaves any earlier cached prepare
                            // value in place, so a later fight still uses the old fee.
                            prepareUICallback.end?.invoke(false,"数据为空")
                        }
                    }

                    override fun onFailure(
                        error: HttpError?,
                        errno: Int,
                        errmsg: String?,
                        rawData: ArenaPrepareInfo?
                    ) {
                        // Only the message is forwarded; errno and rawData are dropped, and
                        // prepareInfo keeps any earlier value.
                        prepareUICallback.end?.invoke(false,errmsg)
                    }
                })
        // Runs right after the request is issued, without waiting for its result.
        MyWalletCache.getInstance().refresh()
    }

    /**
     * 请求PK接口，扣费金额取自准备信息
     */
    fun fight(
        defendId: String,
        revenge:Boolean,
        fightId: String?,
        month: String?,
       fightUICallback: RequestUICallback
    ) {
        // Snapshot of the cached prepare info; the fee sent and the purchase toast below both come
        // from this snapshot, even if prepareInfo changes while the request is in flight.
        val prepareInfo=prepareInfo.value
        // When no prepare info is cached the method returns without calling start or end, so the
        // caller gets no feedback.
        prepareInfo?.let {
            fightUICallback.start?.invoke()
            VirtualGuardNet.arenaFight(
                defendId,
                revenge,
                fightId,
                month,
                it.payAmount,
                object : JsonAsyncRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        // Success is reported as soon as the response arrives, whether or not
                        // fightInfo is posted later.
                        fightUICallback.end?.invoke(true,null)
                    }

                    override fun onFailure(
                        error: HttpError?,
                        errno: Int,
                        errmsg: String?,
                        rawData: JSONObject?
                    ) {
                        fightUICallback.end?.invoke(false,errmsg)
                    }

                    // LiveData allows postValue from any thread, unlike setValue, which is why
                    // postValue is used here.
                    override fun onAsyncResponse(response: JSONObject?) {
                        MyWalletCache.getInstance().refresh()
                        if (response != null) {
                            // Only the data object is used; a response without it refreshes the
                            // wallet but posts nothing.
                            val obj: JSONObject? = response.optJSONObject("data")
                            obj?.let { objData ->
                                val arena=ArenaFightInfo()
                                // it is the snapshot prepare info, so a paid fight (payAmount 50,
                                // say) gets the purchase toast and a free one (0) gets none.
                                if (it.payAmount > 0) {
                                    arena.toastMsg = "购买成功"
                                }
                                arena.virtualPKInfo = ChatJsonUtils.parseVirtualFight(objData)
                                arena.endInfo =
                                    JSONUtils.fromJson<ArenaEndInfo>(ArenaEndInfo::class.java, objData.optString("endInfo"))
                                // Both parts must parse, otherwise fightInfo is left unchanged
                                // even though end callback already reported success.
                                if(arena.virtualPKInfo !=null && arena.endInfo!=null){
                                    fightInfo.postValue(arena)
                                }
                            }
                        }
                    }
                }
            )
        }

    }

    /**
     * 根据准备信息检查费用：
     * 需要付费时回调 arenaFightCheck（余额是否不足，费用）；不需要付费则直接发起PK
     */
    fun checkAndFight(
        defendId: String,
        revenge: Boolean,
        fightId: String?,
        month: String?,
        arenaFightCheck: ((isWalletIssue:Boolean,payAmount:Long)-> Unit),
        fightUICallback: RequestUICallback
    ) {

            // Reads the cached prepare value; if it is null no callback runs at all.
            val pInfo=prepareInfo.value
            pInfo?.let {
                if (it.payAmount > 0) {
                    // The comparison is strict: with payAmount 100, a balance of 80 reports (true,
                    // 100) and a balance of exactly 100 reports (false, 100). In neither case is
                    // fight called here, so the caller decides what happens next.
                    if (it.payAmount > WalletManager.getBalance(UserUtilsLite.getUserId())) {
                        arenaFightCheck.invoke(true,it.payAmount)
                    } else {
                        arenaFightCheck.invoke(false,it.payAmount)
                    }
                } else {   //无需付费，直接发起PK
                    // A free fight goes straight to fight, which reads the same cached prepare
                    // info again.
                    fight(
                        defendId, revenge,
                        fightId,
                        month,
                        fightUICallback
                    )
                }
            }
    }
}
