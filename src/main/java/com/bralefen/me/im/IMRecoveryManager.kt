/*
 * Rebuilds contact records that the current user is missing. recoveryContacts collects every uid
 * known to ContactManager that has no entry in the current owner's contact map, asks the server
 * for their profiles in batches of 100, and turns each profile into a ContactBean through
 * buildContactBean. It also attaches the latest local message as the snippet and saves the
 * contact. Each handled uid raises a shared counter on the main thread, which feeds the progress
 * dialog in updateRecoveryProgress. When the counter reaches the total, checkRecoveryOver
 * refreshes sessions, closes the dialog and shows a toast.
 */
package com.bralefen.me.im

import android.app.Activity
import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.logfile.logMessage
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatJsonUtils
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.api.ImApi
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.imchat.bean.MessageBean
import com.bralefen.knightgroup.view.ConfirmDialog
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonAsyncRequestListener
import com.bralefen.network.Request.JsonRequest
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class IMRecoveryManager {

    companion object;

    /**
     * Shared by all batches. It is created lazily on the first progress update, and its dismiss
     * listener sets it back to null so a later update builds a fresh dialog.
     */
    private var progressDialog: ConfirmDialog? = null

    /**
     * The returned IO job ends once every batch request has been dispatched, not when the
     * responses arrive, so completion can only be seen through checkRecoveryOver.
     */
    fun recoveryContacts(): Job {//创建一个协程（Coroutine）
        return GlobalScope.launch(Dispatchers.IO) {
            val manager = ContactManager.getInstance()
            val uids = manager.findAllUserUids();
            logMessage("IMRecoveryManager", "RecoveryContacts:recoveryContacts:一共:" + uids.size + " 个");
            val userMap = manager.findAllUserMap(UserUtilsLite.getUid());
            val recoveryUids: MutableList<String> = mutableListOf()

            // A uid is queued only when the owner's map lacks it: uids [a, b, c] with map keys {a}
            // give recoveryUids [b, c].
            for (uid in uids) {
                val user = userMap[uid]
                if (user == null) {
                    recoveryUids.add(uid)
                }
            }
            // Every batch callback captures this counter. It is only changed inside
            // Dispatchers.Main coroutines, so the increments run one after another on the main
            // thread.
            var recoveredCount = 0
            // With a total of 0 no batch is created, so the dialog never appears and no completion
            // toast is shown.
            val total = recoveryUids.size
            logMessage("IMRecoveryManager", "RecoveryContacts:recoveryContacts:recoveryUids:可恢复的一共:" + total + " 个");

            // For example, 250 uids make batches of 100, 100 and 50.
            val uidsTemp = recoveryUids.chunked(100)//每次上传 100 个 uid
            for (uidsSplit in uidsTemp) {
                logMessage("IMRecoveryManager", "RecoveryContacts:recoveryContacts:uidsSplit:分段:" + uidsSplit.size + " 个");
                val listener = object : JsonAsyncRequestListener {
                    override fun onAsyncResponse(response: JSONObject?) {
                        if (response == null) {
                            onFailure(null, -1, "", null)
                            return
                        }
                        // A missing errno defaults to -1, so a response without it is handled as a
                        // failure.
                        val errno = response.optInt("errno", -1)
                        val errmsg = response.optString("errmsg")
                        if (errno != 0) {
                            onFailure(null, errno, errmsg, response)
                            return
                        }
                        val jsonData = response.optJSONObject("data")
                        val jsonUsers = jsonData?.optJSONObject("users")
                        // A missing users object also fails the whole batch, even though errno is
                        // 0 at this point.
                        if (jsonUsers == null) {
                            onFailure(null, errno, errmsg, response)
                            return
                        }
                        for (uid in uidsSplit) {
                            // Each uid of the batch is counted whether or not its profile parses,
                            // so the counter can still reach the total when some users are absent
                            // from the response.
                            val jsonObject = jsonUsers.optJSONObject(uid)
                            val user = ChatJsonUtils.parseAuchorBean(jsonObject)
                            if (user == null) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    recoveredCount += 1
                                    updateRecoveryProgress(recoveredCount, total)
                                    checkRecoveryOver(recoveredCount, total)
                                }
                                continue
                            }
                            val contactBean = buildContactBean(user)
                            // Only the last element of the returned list is used, as the snippet
                            // and datetime source.
                            val imMessage: List<MessageBean>? = ImApi.getInstance().getMessages(user.uid, 1)
                            if (!imMessage.isNullOrEmpty()) {
                                val messageBean = imMessage.lastOrNull()
                                if (messageBean != null) {
                                    val content = messageBean.content
                                    contactBean.datetime = messageBean.date
                                    contactBean.snippet = content
                                    // An empty last message is stored as a single space rather
                                    // than empty.
                                    if (contactBean.snippet.isNullOrEmpty()) {
                                        logMessage("IMRecoveryManager", "RecoveryContacts:recoveryContacts:最后一条消息为空");
                                        contactBean.snippet = " "
                                    }
                                }
                            }
                            // The save runs on the callback's thread, before the counter update is
                            // queued to the main thread.
                            manager.saveOrUpdateContact(contactBean)
                            GlobalScope.launch(Dispatchers.Main) {
                                recoveredCount += 1
                                updateRecoveryProgress(recoveredCount, total)
                                checkRecoveryOver(recoveredCount, total)
                            }
                        }
                    }

                    override fun onResponse(response: JSONObject?) {

                    }

                    // The whole batch size is added at once, because a failure is reported before
                    // any uid of the batch has been processed.
                    override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: JSONObject?) {
                        logMessage("IMRecoveryManager", "RecoveryContacts:recoveryContacts:onFailure:errno:" + errno + " msg:" + msg);
                        GlobalScope.launch(Dispatchers.Main) {
                            recoveredCount += uidsSplit.size
                            updateRecoveryProgress(recoveredCount, total)
                            checkRecoveryOver(recoveredCount, total)
                        }
                    }
                }
                val url = HttpConstant.Login.USERS_INFO
                // The batch is sent as one comma-joined "uids" POST parameter, for example
                // "u1,u2,u3".
                val params = uidsSplit.joinToString(",")
                // 1: POST
                val httpRequest: HttpRequest<JSONObject> = JsonRequest(1, url, listener)
                httpRequest.addPostParameter("uids", params)
                HttpClient.executeAsync(httpRequest)
            }
        }
    }

    /**
     * The nickname comes from verifiedName, which also replaces an empty realname. The owner is
     * the current uid, online is true only when online equals 1, and the contact is always marked
     * as booked.
     */
    private fun buildContactBean(auchorBean: AuchorBean): ContactBean {
        val contactBean = ContactBean()
        contactBean.userid = auchorBean.uid
        val verifiedName = auchorBean.verifiedName
        contactBean.nickname = verifiedName
        contactBean.avatar = auchorBean.avatar
        contactBean.isVerified = auchorBean.verified
        val verifiedinfo = auchorBean.verifiedinfo
        contactBean.type = verifiedinfo.type
        contactBean.status = verifiedinfo.status
        contactBean.error = verifiedinfo.error
        contactBean.isOfficial = verifiedinfo.official
        contactBean.isSystemGroup = verifiedinfo.systemGroup
        contactBean.credentials = verifiedinfo.credentials
        contactBean.verifiedType = verifiedinfo.type
        var realname = verifiedinfo.realname
        if (TextUtils.isEmpty(realname)) {
            realname = verifiedName
        }
        contactBean.realname = realname
        contactBean.exp = auchorBean.exp
        contactBean.level = auchorBean.level
        contactBean.followed = auchorBean.followed
        contactBean.owner = UserUtilsLite.getUid()
        contactBean.setIsOnline(auchorBean.online == 1)
        contactBean.setIsBook(true)
        contactBean.setMysteryOnline(auchorBean.isMysteryOnline)
        return contactBean
    }

    /**
     * The update is posted as its own main-thread coroutine. Without a current activity it is
     * skipped, and the next count tries again. The text reads, for example, "恢复联系人3/250".
     */
    private fun updateRecoveryProgress(index: Int, total: Int): Job {
        //创建一个协程（Coroutine）
        return GlobalScope.launch(Dispatchers.Main) {
            if (progressDialog == null) {
                val activity: Activity? = BaseApplication.getInstance().weakCurrentActivity
                if (activity == null) {
                    return@launch
                }
                progressDialog = ConfirmDialog(activity)
                progressDialog?.setOnDismissListener { progressDialog = null }
            }
            progressDialog?.setCanceledOnTouchOutside(false)
            progressDialog?.setButtonsVisible(false)
            progressDialog?.setTitleText("数据恢复中，请勿关闭此弹窗")
            progressDialog?.setContentText("恢复联系人$index/$total")
            // This avoids calling show on a dialog that is already visible when updates arrive in
            // quick succession.
            if (progressDialog?.isShowing != true) {
                progressDialog?.show()
            }
        }
    }

    /**
     * The check is queued after the matching progress update from the same caller, so the dialog
     * shows the final count before it is dismissed.
     */
    private fun checkRecoveryOver(index: Int, total: Int): Job {
        //创建一个协程（Coroutine）
        return GlobalScope.launch(Dispatchers.Main) {
            // Completion runs once index reaches total. It notifies ImSessionManager, closes the
            // dialog and shows the finished toast.
            if (index >= total) {
                ImSessionManager.onContactBeanChanged()
                progressDialog?.dismiss()
                ToastUtils.showToast("数据恢复完成")
            }
        }
    }

}
