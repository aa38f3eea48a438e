/*
 * Drives the live-room battle report board. Tapping the board opens a battle list dialog, which is
 * created on first use. The dialog's items are fetched through the inherited useCase and cached in
 * battleItems. Picking an item asks useCase to switch the anchor's board, and only after that
 * succeeds are the selection flags, dialog row and item view updated. Board reloads go through the
 * inherited loadReportBoard: refresh and resume requests force them, while state-change reloads
 * are skipped during linking, PK or game play. The companion object's static helpers read and
 * write these fields on a given manager.
 */
package com.bralefen.pk.competition

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.battle.BattleBoard
import com.bralefen.battle.BattleItem
import com.bralefen.battle.BattleItemView
import com.bralefen.battle.BattleItemViewListener
import com.bralefen.battle.BattleListDialog
import com.bralefen.battle.BattleReportBoard
import com.bralefen.battle.BattleReportBoardView
import com.bralefen.battle.PKBoard
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.live.LiveViewBlinker
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.ToastUtils

class LiveBattleReportBoardManager(iLive: LiveStateListener, contract: BattleReportBoardManager.BattleReportBoardManagerContract, iLiveInfo: BattleReportBoardManager.LiveInfoAware) : BattleReportBoardManager(contract), BattleItemViewListener, LiveViewBlinker {

    /**
     * Last list fetched by loadAndShowBattleList, stored whether or not the dialog is showing;
     * selection handlers return early while it is null.
     */
    private var battleItems: List<BattleItem>? = null
    /**
     * Written only by the second callback of loadBattleItems: the loaded entity on success, null
     * on failure.
     */
    private var boardEntity: BattleReportBoardEntity? = null

    /**
     * Created lazily by toggleBattleList and released in onDetached, so a later tap builds a new
     * one.
     */
    private var battleListDialog: BattleListDialog? = null
    private val liveStateListener: LiveStateListener

    interface LoadBattleListCallback {
        fun onLoadFailed()
        fun onLoadSucceeded(list: List<BattleItem>?)
    }

    /**
     * Reloads the board without forcing only when the live state reports no linking, no PK and no
     * game.
     */
    private fun refreshBoardIfIdle() {
        if (!liveStateListener.isLinking()
            && !liveStateListener.isPking()
            && !liveStateListener.isPlayingGame()
        ) {
            loadReportBoard(false)
        }
    }

    init {
        liveStateListener = iLive
        initLiveInfo(iLiveInfo)
    }

    override fun bindReportBoardView(boardView: BattleReportBoardView?) {
        super.bindReportBoardView(boardView)
        // The click listener captures this board view, so a rebind replaces both the listener and
        // the dialog's context source.
        boardView?.setOnClickListener { onAnchorClick(this, boardView, it) }
    }

    /**
     * A null item is ignored and the callback never fires; otherwise the switch uses the current
     * anchor uid, or an empty uid when no anchor info is set.
     */
    private fun switchBoardForItem(item: BattleItem?, callback: ((Either<Failure, Any>) -> Any)?) {
        if (item == null) {
            return
        }
        val battleId: String = item.battleId
        useCase.setBattleBoard(anchorInfo?.uid ?: "", battleId) {
            // The view is updated only on success, after the callback has run, so callers see the
            // result before the board changes.
            it.fold({
                callback?.invoke(Either.Left(it))
            }) {
                callback?.invoke(Either.Right(it))
                boardView?.setBoard(it)
            }
        }
    }

    /**
     * Same flow as switchBoardForItem, but the caller supplies the uid instead of reading it from
     * anchorInfo.
     */
    fun switchBoardById(uid: String, battleId: String, callback: ((Either<Failure, BattleReportBoard>) -> Any)?) {
        useCase.setBattleBoard(uid, battleId) {
            it.fold({
                callback?.invoke(Either.Left(it))
            }) {
                callback?.invoke(Either.Right(it))
                boardView?.setBoard(it)
            }
        }
    }

    /**
     * Dismisses and drops the dialog so it is not left holding this manager or a stale context
     * after detach.
     */
    override fun onDetached() {
        super.onDetached()
        battleListDialog?.dismiss()
        battleListDialog = null
    }

    private fun toggleBattleList(context: Context) {
        // Acts as a toggle: a visible dialog is closed, otherwise it is shown and its data is
        // reloaded every time.
        if (battleListDialog != null && battleListDialog?.isShowing == true) {
            battleListDialog?.dismiss()
        } else {
            if (battleListDialog == null) {
                // The item lambda shows the loading state and refetches the list.
                battleListDialog = BattleListDialog(context, R.style.BattleListDialogStyle, this) {
                    onBattleListItemClick(this, it)
                }
            }
            battleListDialog?.showDialog(true)
            // 挑战数据刷新
            loadAndShowBattleList()
        }
    }

    /**
     * Syncs selection flags to the given board. For example, a PKBoard whose boardId matches one
     * item marks that item selected and all others unselected. Any other board type leaves boardId
     * null, and TextUtils.equals then selects only items whose boardId is also null.
     */
    fun onBoardSelected(board: BattleReportBoard) {
        val items = battleItems ?: return
        var boardId: String? = null
        if (board is PKBoard) {
            boardId = board.boardId
        } else if (board is BattleBoard) {
            boardId = board.boardId
        }
        for (item in items) {
            item.setSelected(TextUtils.equals(item.boardId, boardId))
        }
        // Pushes the updated flags to the dialog only while it is visible.
        if (battleListDialog != null && battleListDialog?.isShowing == true) {
            battleListDialog?.setData(battleItems)
        }
    }

    override fun onBattleStateChanged() {
        refreshBoardIfIdle()
    }

    /**
     * Ignored when no list is cached, when the item is not in it, or when it is already selected.
     */
    override fun onSelectClick(battleItem: BattleItem?, battleItemView: BattleItemView) {
        val items = battleItems ?: return
        if (!items.contains(battleItem)) {
            return
        }

        if (battleItem?.isSelected == true) {
            return
        }
        // Finds the first currently selected item. With [A selected, B, C] and a click on C, index
        // is 0; with nothing selected it stays -1 and originBattleItem is null.
        var index = -1
        for (i in items.indices) {
            val item = items[i]
            if (item.isSelected) {
                index = i
                break
            }
        }
        val originBattleItem = if (index >= 0) {
            items[index]
        } else {
            null
        }
        EventAgentWrapper.onEvent(battleItemView.context, "zhanbaolist_butter_click")
        switchBoardForItem(battleItem) {
            it.fold({
                val context = battleItemView.context
                // An expired battle triggers a list refetch so stale entries disappear, and the
                // failure's own message is shown.
                if (it is BattleExpireFailure) {
                    refreshBattleList(this)
                    ToastUtils.showToast(context, it.msg, false)
                } else {
                    ToastUtils.showToast(battleItemView.context, "活动切换失败,请重试", false)
                }
            }) {
                // Selection flags change only after the switch succeeds, so a failed switch leaves
                // the old item selected.
                originBattleItem?.setSelected(false)
                val battleListDialog = battleListDialog
                // Clears the previous row in the dialog by index; when index is -1 this is still
                // called with -1.
                battleListDialog?.updateItemSelected(index, false)

                battleItem?.setSelected(true)

                battleItemView.updateSelectState(true)

                ToastUtils.showToast(battleItemView.context, "活动切换成功", false)

                // The ?: Unit gives the lambda a non-null result when the dialog is null.
                this.battleListDialog?.dismiss() ?: Unit
            }
        }
    }

    fun dismissBattleList() {
        battleListDialog?.dismiss()
    }

    override fun onRefreshRequested() {
        loadReportBoard(true)
    }

    /**
     * Adds a battling check to refreshBoardIfIdle's conditions, so resume reloads only when none
     * of battling, linking, PK or game are active.
     */
    override fun onLiveStateResumed() {
        if (!liveStateListener.isBattling()) {
            if (!liveStateListener.isPking() && !liveStateListener.isPlayingGame()) {
                refreshBoardIfIdle()
            }
        }
    }

    override fun onResumeRefresh() {
        loadReportBoard(true)
    }

    /**
     * Each of the three branches ends by dismissing the list. Special items apply a battle state
     * with the item's url, and fans-group items open the fans group dialog.
     */
    override fun onBattleItemAction(battleItem: BattleItem?, battleItemView: BattleItemView) {
        if (battleItem?.isSpecial == true) {
            applyBattleState(anchorInfo?.uid ?: "", anchorInfo?.liveId ?: "", true, battleItem.url)
            dismissBattleList()
        } else if (battleItem?.isFansGroup == true) { // 粉丝团需要跳转到粉丝团页面
            (boardView!!.context as? FragmentActivity)?.let { activity ->
                FansGroupDialogFragment.show(activity, anchorInfo?.authorId ?: "", 0)
            }
            dismissBattleList()
        } else {
            // 直接跳转 活动 url
            val jumpUrl: String = battleItem?.url ?: ""
            // Plain items open their url in an in-app web page tagged with the anchor uid and live
            // id, using empty strings when these are missing.
            val innerJumpIntent = JumpUtils.H5Inner.create(jumpUrl)
            innerJumpIntent.setUid(anchorInfo?.uid ?: "")
            innerJumpIntent.setLiveId(anchorInfo?.liveId ?: "")
            innerJumpIntent.startActivity(battleItemView.context)
            dismissBattleList()
        }
    }

    companion object {
        /**
         * Logs the board tap, then opens or closes the list using the bound view's context.
         */
        private fun onAnchorClick(manager: LiveBattleReportBoardManager, boardView: BattleReportBoardView, view: View) {
            EventAgentWrapper.onEvent(view.context, "zhanbao_anchor_click") // 战报点击
            manager.toggleBattleList(boardView.context)
        }

        private fun onBattleListItemClick(manager: LiveBattleReportBoardManager, view: View) {
            manager.battleListDialog?.showLoading()
            manager.loadAndShowBattleList()
        }

        /**
         * 只做战报的拉取
         */
        fun refreshBattleList(manager: LiveBattleReportBoardManager) {
            manager.loadAndShowBattleList()
        }

        private fun setBoardEntity(manager: LiveBattleReportBoardManager, battleReportBoardEntity: BattleReportBoardEntity?) {
            manager.boardEntity = battleReportBoardEntity
        }

        private fun getBattleListDialog(manager: LiveBattleReportBoardManager): BattleListDialog? {
            return manager.battleListDialog
        }

        private fun setBattleItems(manager: LiveBattleReportBoardManager, entities: List<BattleItem>?) {
            manager.battleItems = entities
        }
    }

    /**
     * On failure, the dialog shows its error state. On success, the list is cached first and only
     * handed to the dialog if it is visible.
     */
    private fun loadAndShowBattleList() {
        loadBattleItems(object : LoadBattleListCallback {
            override fun onLoadFailed() {
                getBattleListDialog(this@LiveBattleReportBoardManager)?.showError()
            }

            override fun onLoadSucceeded(list: List<BattleItem>?) {
                setBattleItems(this@LiveBattleReportBoardManager, list)
                if (getBattleListDialog(this@LiveBattleReportBoardManager)?.isShowing == true) {
                    getBattleListDialog(this@LiveBattleReportBoardManager)?.setData(list)
                }
            }
        })
    }

    /**
     * Makes two callbacks, one for the battle list and one for the board entity, and each does
     * nothing once the contract is null or its host is finishing. Requires anchorInfo to be set,
     * because its uid is read with !!.
     */
    private fun loadBattleItems(callback: LoadBattleListCallback) {
        useCase.loadBattleReportBoardItems({
            val contract = this.contract
            if (contract == null) {
                return@loadBattleReportBoardItems
            }
            if (contract.isFinishing) {
                return@loadBattleReportBoardItems
            }
            it.fold({
                callback.onLoadFailed()
            }) {
                callback.onLoadSucceeded(it)
            }
        }, {
            val contract = this.contract
            if (contract == null) {
                return@loadBattleReportBoardItems
            }
            if (contract.isFinishing) {
                return@loadBattleReportBoardItems
            }
            it.fold({
                setBoardEntity(this, null)
            }) {
                setBoardEntity(this, it)
            }
        }, anchorInfo!!.uid ?: "")
    }

}
