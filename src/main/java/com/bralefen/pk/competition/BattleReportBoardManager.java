package com.bralefen.pk.competition;

import android.text.TextUtils;

import com.bralefen.battle.BattleReportBoard;
import com.bralefen.battle.BattleReportBoardKt;
import com.bralefen.battle.BattleReportBoardView;
import com.bralefen.detail.refactor.LiveStateListener;

/**
 * The room's battle report board: loads the board that the anchor's activities name as shown,
 * takes the board pushes of the room's messages, and shows the board in the bound view. The anchor
 * side (LiveBattleReportBoardManager) and the watch side (WatchBattleReportBoardManager) add the
 * battle list.
 */
public class BattleReportBoardManager {

    /** The room that holds the board: it is asked whether it is still there, and it sends the battle gifts. */
    public interface BattleReportBoardManagerContract {
        boolean isFinishing();

        boolean isDestroyed();

        /** Opens the gift panel for the battle at target (the activity's page). */
        void showBattleGift(String uid, String liveId, boolean show, String target);
    }

    /** The live the board belongs to. */
    public interface LiveInfoAware {
        String getUid();

        String getLiveId();

        String getAuthorId();

        default String getRoomId() {
            return getLiveId();
        }

        default String getAnchorId() {
            return getAuthorId();
        }
    }

    protected BattleReportBoardManagerContract contract;
    protected final BattleReportBoardUseCase useCase = new BattleReportBoardUseCase();
    protected BattleReportBoardView boardView;
    protected boolean hasBoardData;
    protected LiveStateListener liveStateListener;
    private LiveInfoAware liveInfo;
    private long pushVersion;

    public BattleReportBoardManager(BattleReportBoardManagerContract contract) {
        this.contract = contract;
    }

    public void initLiveInfo(LiveInfoAware liveInfo) {
        this.liveInfo = liveInfo;
    }

    public LiveInfoAware getLiveInfo() {
        return liveInfo;
    }

    public LiveInfoAware getAnchorInfo() {
        return liveInfo;
    }

    public void setLiveStateListener(LiveStateListener listener) {
        this.liveStateListener = listener;
    }

    public void bindReportBoardView(BattleReportBoardView reportBoardView) {
        this.boardView = reportBoardView;
    }

    public BattleReportBoardView getBoardView() {
        return boardView;
    }

    /** The room is gone: nothing is shown or answered any more. */
    public void onDetached() {
        boardView = null;
        contract = null;
    }

    public void onBoardUpdated(BattleReportBoard board) {
        if (board == null) {
            return;
        }
        hasBoardData = true;
        if (boardView != null) {
            boardView.setBoard(board);
        }
    }

    /** A board push of the room's messages; one older than the last is dropped. */
    public void onBoardPushed(BattleReportBoardItemPushEntity push) {
        if (push == null || push.getInfo() == null || push.getVersion() < pushVersion) {
            return;
        }
        pushVersion = push.getVersion();
        onBoardUpdated(BattleReportBoardKt.toBattleReportBoard(push.getInfo()));
    }

    /**
     * Loads the anchor's activities and shows the one marked as shown (else the first). Without
     * [force] a board that is already shown is kept.
     */
    public void loadReportBoard(boolean force) {
        if (liveInfo == null || (hasBoardData && !force)) {
            return;
        }
        final String uid = liveInfo.getUid() == null ? "" : liveInfo.getUid();
        useCase.loadBattleReportBoardItems(result -> null, entityResult -> {
            if (contract == null || contract.isFinishing()) {
                return null;
            }
            entityResult.fold(failure -> null, entity -> {
                BattleReportBoardItemEntity shown = null;
                if (entity.getList() != null) {
                    for (BattleReportBoardItemEntity item : entity.getList()) {
                        if (Boolean.TRUE.equals(item.getShow_this())) {
                            shown = item;
                            break;
                        }
                    }
                    if (shown == null && !entity.getList().isEmpty()) {
                        shown = entity.getList().get(0);
                    }
                }
                if (shown != null && !TextUtils.isEmpty(shown.getActivity_id())) {
                    useCase.setBattleBoard(uid, shown.getActivity_id(), board -> {
                        if (contract != null && !contract.isFinishing()) {
                            board.fold(f -> null, b -> {
                                onBoardUpdated(b);
                                return null;
                            });
                        }
                        return null;
                    });
                }
                return null;
            });
            return null;
        }, uid);
    }

    /** A gift activity of the list: the room opens the gift panel for it. */
    public void applyBattleState(String uid, String liveId, boolean show, String target) {
        if (contract != null) {
            contract.showBattleGift(uid, liveId, show, target);
        }
    }

    public void sendGift(String uid, String roomId, boolean show, String target) {
        applyBattleState(uid, roomId, show, target);
    }
}
