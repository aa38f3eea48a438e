package com.bralefen.guard.dialog.net

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * The virtual-guard requests (arena, fights, random expedition, notices): every one goes to
 * https://HOST/VirtualPK/NAME; reads are GET, actions that spend or join are POST. Each returns
 * the running task so that a caller can cancel it.
 */
object VirtualGuardNet {

    private val BASE = "https://" + HttpConstant.HOST + "/VirtualPK/"

    private fun send(request: HttpRequest<*>): HttpTask = HttpClient.executeAsync(request)

    private fun get(name: String, listener: JsonRequestListener, vararg params: Pair<String, Any?>): HttpTask {
        val request = JsonRequest(BASE + name, listener)
        params.forEach { (k, v) -> if (v != null) request.addGetParameter(k, v.toString()) }
        return send(request)
    }

    private fun post(name: String, listener: JsonRequestListener, vararg params: Pair<String, Any?>): HttpTask {
        val request = JsonRequest(HttpRequest.METHOD_POST, BASE + name, listener)
        params.forEach { (k, v) -> if (v != null) request.addPostParameter(k, v.toString()) }
        return send(request)
    }

    private fun <T> model(name: String, listener: ModelRequestListener<T>, vararg params: Pair<String, Any?>): HttpTask {
        val request = ModelRequest(BASE + name, listener)
        params.forEach { (k, v) -> if (v != null) request.addGetParameter(k, v.toString()) }
        return send(request)
    }

    /** What a challenge of the defender costs and shows; revenge for a fight back. */
    fun <T> getArenaPrepareInfo(defendId: String, revenge: Boolean, listener: ModelRequestListener<T>): HttpTask =
        model("ARENA_PREPARE", listener, "defend_id" to defendId, "revenge" to if (revenge) 1 else 0)

    /** Fights the defender, paying payAmount. */
    fun arenaFight(defendId: String, revenge: Boolean, fightId: String?, month: String?, payAmount: Long,
                   listener: JsonRequestListener): HttpTask =
        post("ARENA_FIGHT", listener, "defend_id" to defendId, "revenge" to if (revenge) 1 else 0,
            "fight_id" to fightId, "month" to month, "pay_amount" to payAmount)

    fun <T> requestNotice(listener: ModelRequestListener<T>): HttpTask = model("NOTICE", listener)

    /** Which virtual-guard features are switched on. */
    fun requestSwitchStates(listener: JsonRequestListener): HttpTask = get("SWITCH_STATES", listener)

    /** The user's arena state. */
    fun requestArenaStates(listener: JsonRequestListener): HttpTask = get("ARENA_STATES", listener)

    /** The author's guard seat as the guard panel's PK page shows it (holder, gifts, guide). */
    fun <T> getGuardTab(liveId: String, author: String, listener: ModelRequestListener<T>): HttpTask =
        model("GUARD_TAB", listener, "live_id" to liveId, "author" to author)

    /** A page of the arena ranking, from offset (the first page without one). */
    fun <T> getArenaRank(offset: String?, listener: ModelRequestListener<T>): HttpTask =
        model("ARENA_RANK", listener, "offset" to offset)

    /** The anchor's random expedition: whether an invasion runs, and what joining costs. */
    fun <T> getRandomExpedition(uid: String, author: String, listener: ModelRequestListener<T>): HttpTask =
        model("RANDOM_EXPEDITION", listener, "uid" to uid, "author" to author)

    /** The messages of the anchor's running invasion. */
    fun <T> getInvadeMessage(author: String, listener: ModelRequestListener<T>): HttpTask =
        model("INVADE_MESSAGE", listener, "author" to author)

    /** Sends a fight gift (payType 1) or another payment to the guard of the receiver. */
    fun sendFightGift(receiverUid: String?, giftId: String, payType: Int, liveId: String?, relateId: String?,
                      checkOpen: Int, listener: JsonRequestListener): HttpTask =
        post("SEND_FIGHT_GIFT", listener, "receiver" to receiverUid, "gift_id" to giftId, "pay_type" to payType,
            "live_id" to liveId, "relate_id" to relateId, "check_open" to checkOpen)

    /** Joins the anchor's random expedition. */
    fun join(authorId: String, listener: JsonRequestListener): HttpTask = post("EXPEDITION_JOIN", listener, "author" to authorId)

    /** Pays quantity times an expedition offer of amount each. */
    fun pay(id: String, amount: Int, authorId: String, quantity: Int, randomType: Int, listener: JsonRequestListener): HttpTask =
        post("EXPEDITION_PAY", listener, "id" to id, "amount" to amount, "author" to authorId,
            "quantity" to quantity, "random_type" to randomType)

    /** The expedition notices. */
    fun getNotices(listener: JsonRequestListener): HttpTask = get("EXPEDITION_NOTICES", listener)
}
