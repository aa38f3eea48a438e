package com.bralefen.me.im.model

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.dialog.builder.TipDialogBuilder
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.knightgroup.view.ConfirmDialog
import com.bralefen.me.im.bean.ImContactOwnerBean
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Keeps each owner's contacts in a StateFlow. On request it cuts one owner's contacts down to
 * keepCount, shows progress in a dialog and reloads the lists when the last deletion ends.
 */
class DeleteOldIMSessionsModel(application: Application) : AndroidViewModel(application) {

    private val tag = "DeleteOldIMSessionsModel"

    /**
     * Progress dialog is read and written only on the main dispatcher. Its own dismiss listener
     * sets it back to null, so the next run builds a new one.
     */
    private var confirmDialog: ConfirmDialog? = null

    /**
     * A list of this size or smaller is left as it is. With 2500 contacts, 500 are offered for
     * deletion.
     */
    private val keepCount = 2000

    /**
     * Set only from refreshOwnerList on the main dispatcher. Observers read it through sessions.
     */
    private val mutableSessions = MutableStateFlow<List<ImContactOwnerBean>>(listOf())
    val sessions: StateFlow<List<ImContactOwnerBean>> = mutableSessions

    init {
        // Loading starts when the model is created, so sessions is empty at first and fills
        // asynchronously.
        reLoadOwnerList()
    }

    /**
     * Returns the Job of the background check, so a caller can wait for the check but not for the
     * user's answer or the deletion.
     */
    fun checkOldImSessions(activity: Activity?, contactList: List<ContactBean>?, owner: String): Job {
        return viewModelScope.launch(Dispatchers.Default) {
            // Nothing happens when the activity is missing or finishing, because the dialog below
            // needs it.
            if (activity == null || activity.isFinishing) return@launch
            val contactList = contactList ?: return@launch
            val currentCount = contactList.size
            logMessage(tag, "ImSessionsOptimize:deleteOldImSessions:当前所有会话一共:${currentCount} 个 计划保留:${keepCount} 个")
            // Equality counts as nothing to delete: exactly 2000 contacts only shows a toast.
            if (currentCount <= keepCount) {
                ToastUtils.showToast(StringUtils.getString(R.string.j1))
            } else {
                // The confirmation dialog is built on the main thread, so a second coroutine is
                // launched from the background one.
                viewModelScope.launch(Dispatchers.Main) {
                    val dialogListener = object : CustomDialogNew.DismissListener() {
                        override fun onCLickOk() {
                            // Only the OK button starts deletion. Cancel and Trigger do nothing.
                            deleteOldImSessions(activity, contactList, owner)
                        }

                        override fun onClickCancel() {

                        }

                        override fun Trigger(o: Any?) {

                        }

                    }
                    // The message is formatted with the current count and the excess, for example
                    // 2500 and 500.
                    TipDialogBuilder.create(activity)
                        .setTitle(StringUtils.getString(R.string.m1))
                        .setMessage(
                            StringUtils.getString(
                                R.string.o1,
                                currentCount,
                                currentCount - keepCount
                            )
                        )
                        .setOkText(StringUtils.getString(R.string.n1))
                        .setCancelText(StringUtils.getString(com.bralefen.basecomponent.R.string.j))
                        .setDismissListener(dialogListener)
                        .build()
                        .show()
                }
            }
        }
    }

    private fun deleteOldImSessions(activity: Activity, contactList: List<ContactBean>, owner: String): Job {
        // Deletions run one after another on a background dispatcher, in list order.
        return viewModelScope.launch(Dispatchers.Default) {
            val currentCount = contactList.size
            // every session after the first keepCount entries is deleted
            val delList = contactList.drop(keepCount)
            val delCount = delList.size
            logMessage(tag, "ImSessionsOptimize:deleteOldImSessions:当前所有会话一共:${currentCount} 个 删除:${delCount} 个")
            delList.forEachIndexed { index, contact ->
                ContactManager.getInstance().deleteContact(contact.userid, owner)
                // Each deletion posts its own main-thread update, so with 500 deletions the text
                // goes from 1/500 to 500/500.
                updateRecoveryProgress(activity, index + 1, delCount)
                // True only for the last element. An empty delList never gets here, but
                // checkOldImSessions calls this only when the list is longer than keepCount.
                if ((index + 1) >= delCount) {
                    viewModelScope.launch(Dispatchers.Main) {
                        // Dismissing clears confirmDialog through its listener. After that
                        // ImSessionManager.onContactBeanChanged runs and the owner lists are
                        // rebuilt.
                        confirmDialog?.dismiss()
                        ImSessionManager.onContactBeanChanged()
                        reLoadOwnerList()
                    }
                }
            }
        }
    }

    /**
     * Builds one ImContactOwnerBean for each owner uid, holding that owner's contacts and their
     * count, then publishes the whole list at once.
     */
    private fun reLoadOwnerList(): Job {
        return viewModelScope.launch(Dispatchers.Default) {
            val ownerList = ArrayList<ImContactOwnerBean>()
            val owners = ContactManager.getInstance().findAllOwnerUids()
            owners.forEach { owner ->
                val contactList = ContactManager.getInstance().findAllUserByOwner(owner)
                contactList.forEach { }
                ImContactOwnerBean().apply {
                    ownerId = owner
                    ownerContactCount = contactList.size
                    this.contactList = contactList
                    ownerList.add(this)
                }
            }
            refreshOwnerList(ownerList)
        }
    }

    private fun refreshOwnerList(list: List<ImContactOwnerBean>) {
        // Switches to the main dispatcher so the StateFlow value is always set from the same
        // thread.
        viewModelScope.launch(Dispatchers.Main) {
            mutableSessions.value = list
        }
    }

    private fun updateRecoveryProgress(activity: Activity, position: Int, total: Int): Job {
        return viewModelScope.launch(Dispatchers.Main) {
            // The dialog is created on the first progress update of a run. Later updates reuse it
            // and only change its text.
            if (confirmDialog == null) {
                confirmDialog = ConfirmDialog(activity)
                confirmDialog?.setOnDismissListener { confirmDialog = null }
            }
            confirmDialog?.apply {
                setCanceledOnTouchOutside(false)
                setButtonsVisible(false)
                setTitleText(StringUtils.getString(R.string.l1))
                setContentText(StringUtils.getString(R.string.k1, position, total))
                // It is shown only once, and later calls refresh the content while it stays
                // visible.
                if (confirmDialog?.isShowing == false) show()
            }
        }
    }
}
