/*
 * Drives the report board for a viewer: tapping the board toggles a list dialog, which is filled
 * by loading battle items through the use case and reloaded after each dialog item click. Board
 * updates record that data has arrived and recompute visibility before rendering. Visibility
 * combines the live state listener's flags, whether data has arrived, and an externally set hidden
 * flag. Item actions route to gift sending, the fans group dialog or login, or an inner H5 page,
 * and each one closes the dialog.
 */
package com.bralefen.pk.competition

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.battle.BattleItem
import com.bralefen.battle.BattleItemView
import com.bralefen.battle.BattleItemViewListener
import com.bralefen.battle.BattleListDialog
import com.bralefen.battle.BattleReportBoard
import com.bralefen.battle.BattleReportBoardView
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.bralefen.pk.competition.LiveBattleReportBoardManager.LoadBattleListCallback
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils.H5Inner

class WatchBattleReportBoardManager(contract: BattleReportBoardManager.BattleReportBoardManagerContract) :
    BattleReportBoardManager(contract), BattleItemViewListener {
    /**
     * Read only by updateBoardVisibility; setBoardHidden does not call it, so a change shows up on
     * the next visibility update.
     */
    private var boardHidden = false

    /**
     * Set from the second loading callback, and reset to null when that load fails.
     */
    private var battleReportEntity: BattleReportBoardEntity? = null

    private var battleListDialog: BattleListDialog? = null

    /**
     * The last successfully loaded list, stored even when the dialog is not showing.
     */
    private var battleItems: List<BattleItem>? = null

    override fun onDetached() {
        super.onDetached()
        // Dismissing and dropping the dialog here means the next toggle rebuilds it with the current context.
        battleListDialog?.dismiss()
        battleListDialog = null
    }

    override fun bindReportBoardView(reportBoardView: BattleReportBoardView?) {
        super.bindReportBoardView(reportBoardView)
        reportBoardView?.setOnClickListener {
            EventAgentWrapper.onEvent(it.context, "zhanbao_user_click")
            toggleBattleListDialog(reportBoardView.context)
        }
    }

    /**
     * A null board is ignored, so it never hides a board already rendered; hasBoardData is set
     * even with no bound view, so a later visibility check can show the board.
     */
    override fun onBoardUpdated(board: BattleReportBoard?) {
        if (board == null) return
        hasBoardData = true
        val view = boardView
        if (view != null) {
            updateBoardVisibility()
            view.render(board)
        }
    }

    /**
     * The dialog is built once, with selection disabled, and then reused; every opening shows the
     * loading state and reloads the list.
     */
    private fun toggleBattleListDialog(context: Context) {
        if (battleListDialog?.isShowing == true) battleListDialog?.dismiss()
        else {
            if (battleListDialog == null) {
                battleListDialog =
                    BattleListDialog(context, R.style.uh, this) { onBattleListDialogItemClick(it) }
                battleListDialog?.let { dialog: BattleListDialog ->
                    dialog.setSelectEnabled(false)
                }
            }
            battleListDialog?.showLoading(true)
            refreshBattleList()
        }
    }

    private fun onBattleListDialogItemClick(view: View) {
        battleListDialog?.clearSelection()
        refreshBattleList()
    }

    /**
     * Both callbacks drop their results unless the contract exists and is not destroyed, because a
     * null contract makes the comparison false; a missing uid is passed as an empty string.
     */
    private fun loadBattleItems(callback: LoadBattleListCallback) {
        useCase.loadBattleReportBoardItems({
            if (contract?.isDestroyed() == false)
                it.fold({
                    callback.onLoadFailed()
                }, { items ->
                    callback.onLoadSucceeded(items)
                })
        }, {
            if (contract?.isDestroyed() == false)
                it.fold({
                    this@WatchBattleReportBoardManager.battleReportEntity = null
                }, { entity ->
                    this@WatchBattleReportBoardManager.battleReportEntity = entity
                })
        }, liveInfo?.uid ?: "")
    }

    private fun refreshBattleList() {
        loadBattleItems(object : LoadBattleListCallback {
            override fun onLoadSucceeded(battles: List<BattleItem>?) {
                battleItems = battles
                // The list only reaches the dialog while it is visible, so a load that finishes
                // after dismissal updates battleItems only.
                if (battleListDialog?.isShowing == true) battleListDialog?.setData(battles)
            }

            override fun onLoadFailed() {
                battleListDialog?.hideLoading()
            }
        })
    }

    /**
     * Checks run in order: gift, then fans group, then anything else, including a null item, opens
     * an inner H5 page using the item's roomId (empty when null).
     */
    override fun onBattleItemAction(item: BattleItem?, itemView: BattleItemView) {
        if (item?.isGiftItem() == true) {
            sendGift(liveInfo?.uid ?: "", liveInfo?.roomId ?: "", true, item.roomId)
            dismissBattleListDialog()
        } else if (item?.isFansGroupItem() == true) {
            if (UserUtilsLite.isLogin()) {
                // If the board's context is not a FragmentActivity, no fans dialog appears, but
                // the list dialog is still dismissed.
                val activity = boardView?.context as? FragmentActivity
                activity?.let {
                    FansGroupDialogFragment.show(
                        it,
                        liveInfo?.anchorId ?: "",
                        1
                    )
                }
            } else {
                (boardView?.context as? Activity)?.let {
                    ActivityJumpUtils.jumpLoginActivity(it)
                }
            }
            dismissBattleListDialog()
        } else {
            H5Inner.create(item?.roomId ?: "")
                .setUid(liveInfo?.uid ?: "")
                .setRoomId(liveInfo?.roomId ?: "")
                .jump(itemView.context)
            dismissBattleListDialog()
        }
    }

    override fun onSelectClick(item: BattleItem?, battleItemView: BattleItemView) {
    }

    fun dismissBattleListDialog() {
        battleListDialog?.dismiss()
    }

    fun updateBoardVisibility() {
        val view = boardView ?: return
        liveStateListener?.let {
            // Any one of these conditions hides the board; it shows only when the stream is live
            // and unobstructed, data has arrived, and it is not hidden.
            if (it.isEnded || it.isPaused || it.isReconnecting || it.isClosed || it.isMuted || it.isBlocked
                || !hasBoardData || boardHidden
            ) {
                view.visibility = View.GONE
            } else view.visibility = View.VISIBLE
        } ?: {
            view.visibility = View.GONE
        }()
    }

    fun setBoardHidden(hidden: Boolean) {
        boardHidden = hidden
    }
}
