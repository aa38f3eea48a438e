/*
 * Tracks which guard holds the sofa seat in a live room and keeps the sofa widget, the audience
 * list adapter and the occupy dialog in step with that guard. Chat events come in through
 * handleAudiences and handleJoinQuit. These adjust the exited flag and then call refreshSofa,
 * which reads the guard gift from GuardManager, makes its author the current guard, redraws
 * GuardSofa and reports the old and new guard to the manager's change listener. initSofa has to
 * run first: until it does, refreshSofa and the visibility methods return early. Taps on the sofa
 * or the user icon open the occupy dialog with a config built from the same current guard and
 * exited state.
 */
package com.bralefen.guard;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.guard.dialog.GuardOccupyDialog;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.AudienceParameterInjector;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.RxUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.NobleInvisibleHelper;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Description sofa 辅助类
 */
public class GuardSofaHelper {
    private GuardManager guardManager;
    private GuardSofa sofa;
    View sofaView;
    /**
     * Guard shown on the sofa. refreshSofa sets it to the guard gift's author, and reset,
     * clearGuard and clearSofa null it.
     */
    volatile AuchorBean currentGuard;
    private SofaExitStateChange exitStateChange;
    private UserListAdapter userListAdapter;
    private boolean isGuest;
    LiveStateListener liveStateListener;

    private ChatGift chatGift;
    /**
     * True when the current guard has left the room. The dialog's state fetcher reads it, and it
     * is reported through exitStateChange.
     */
    volatile boolean exited = false;
    /**
     * Pin state is stored here so initSofa can apply it to a GuardSofa created after setSofaShown
     * was called.
     */
    private boolean sofaShown = false;

    GuardSofaHelper(GuardManager guardManager, boolean isGuest) {
        this.guardManager = guardManager;
        this.isGuest = isGuest;
    }

    /**
     * currentGuard is nulled before setExited runs, so the exit listener receives false.
     */
    public void reset(boolean hide) {
        chatGift = null;
        currentGuard = null;
        setExited(false);
        if (sofa != null) {
            sofa.updateViews(hide);
        }
        if (sofaView != null) {
            sofaView.setVisibility(View.GONE);
        }
    }


    public void stopSofa() {
        if (sofa != null) {
            sofa.stop();
        }
    }


    void showOccupyDialog() {
        GuardOccupyDialog.DisplayConfig config = createDisplayConfig(true);
        guardManager.showOccupyDialog(chatGift, config);
    }

    /**
     * The sofa is hidden during audio live, replay, clear screen, linking, PK or after the live
     * ends, and shown otherwise. The adapter gets the same flag so the user list can match the
     * sofa. Nothing changes while the manager has visibility locked.
     */
    void updateSofaVisibility() {
        if (guardManager.visibilityLocked) {
            return;
        }
        if (sofaView == null) {
            return;
        }
        if (liveStateListener == null || sofaView == null) {
            sofaView.setVisibility(View.GONE);
            userListAdapter.setSofaVisible(false);
            return;
        }

        if (liveStateListener.isAudioLive() || liveStateListener.isReplay() || liveStateListener.isClearScreen() || liveStateListener.isLinking() || liveStateListener.isPking() || liveStateListener.isLiveEnded()) {
            sofaView.setVisibility(View.GONE);
            userListAdapter.setSofaVisible(false);

        } else {
            sofaView.setVisibility(View.VISIBLE);
            userListAdapter.setSofaVisible(true);
        }
    }

    /**
     * When a guard is shown, the sofa is redrawn with the buy prompt on before currentGuard is
     * dropped. currentGuard ends up null either way.
     */
    void clearGuard() {
        if (currentGuard != null) {
            guardManager.sofaHelper.refreshSofa(false, true);
        }
        currentGuard = null;
    }


    /**
     * Redraws the sofa from the manager's gift without replacing currentGuard. The level comes
     * from the gift's new_guard_level, and a missing gift just clears the views through
     * updateViews(false).
     */
    void updateSofa() {
        ChatGift chatGift = guardManager.guardGift;
        if (chatGift == null) {
            sofa.updateViews(false);
            return;
        }
        int guardLevel = chatGift.mGiftBean.property.property_android.new_guard_level;
        sofa.updateSofa(guardLevel, GuardLeftTimeHelper.getInstance().isExpired(), exited, currentGuard);

    }


    /**
     * A newly set listener gets the current raw exited value at once, so it starts in sync.
     */
    public void setExitStateChange(SofaExitStateChange change) {
        this.exitStateChange = change;
        if (exitStateChange != null) {
            exitStateChange.onExitStateChanged(exited);
        }
    }

    public void setSofaShown(boolean isShown) {
        this.sofaShown = isShown;
        if (sofa != null) {
            sofa.setPinned(isShown);
        }
    }


    /**
     * The field always takes the given value, but the listener hears false whenever there is no
     * current guard. For example, setExited(true) with currentGuard null stores true and reports
     * false.
     */
    void setExited(boolean exited) {
        this.exited = exited;
        if (exitStateChange != null) {
            if (currentGuard == null) {
                exitStateChange.onExitStateChanged(false);
            } else {
                exitStateChange.onExitStateChanged(exited);
            }
        }
    }

    /**
     * throttleFirst keeps only the first tap in each 200 ms window, so a quick double tap opens
     * the dialog once. Stream errors are shown as a toast of the throwable's text.
     */
    public void bindClickListener(final View anchor) {
        if (anchor == null) {
            return;
        }
        RxUtils.viewClicks(anchor).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (anchor == null) {
                    return;
                }
                if (Utils.isContextInvalid(anchor.getContext())) {
                    return;
                }
                EventAgentWrapper.onEvent(anchor.getContext(), "live_shouhuxi_click");
                showOccupyDialog();
                if (exitStateChange != null) {
                    exitStateChange.onExitStateChanged(exited);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.showToast(BaseApplication.getContext(), throwable.toString());
            }
        });
    }

    /**
     * clickOpen is true when the dialog is opened by a tap. The noble-invisible branch covers a
     * user who is the guard: a tap gives the default buy content, any other open shows their guard
     * content, and the branch returns without copying chatGift into the config. Otherwise the
     * default content is used when there is no guard, or when the guard has exited and the dialog
     * was tapped open. For example, a guard who has exited gives default content with clickOpen
     * true and guard content with clickOpen false.
     */
    @NonNull
    GuardOccupyDialog.DisplayConfig createDisplayConfig(boolean clickOpen) {
        String myUid = UserUtilsLite.getUserId();
        GuardOccupyDialog.DisplayConfig config = new GuardOccupyDialog.DisplayConfig();
        // The fetcher reads the fields each time it is called, so an open dialog sees later
        // changes to the exit state.
        config.stateFetcher = new GuardOccupyDialog.StateFetcher() {
            @Override
            public boolean getState() {
                return currentGuard != null && exited;
            }
        };
        config.notGuest = !isGuest;
        if (guardManager != null) {
            config.host = guardManager.getHost();
            config.liveData = guardManager.getLiveData();
            config.roomData = guardManager.getRoomData();
        }
        if (currentGuard != null && NobleInvisibleHelper.isNobleInvisible() && TextUtils.equals(UserUtilsLite.getUserId(), currentGuard.getUid())) {
            if (clickOpen) {
                fillDefaultConfig(config);
            } else {
                fillGuardConfig(myUid, config);
            }
            return config;

        } else {
            if (currentGuard == null || (exited && clickOpen)) {
                fillDefaultConfig(config);
            } else {
                fillGuardConfig(myUid, config);
            }
        }
        config.chatGift = chatGift;
        return config;
    }


    /**
     * Returns null until initSofa has created the sofa.
     */
    public int[] getSofaLocation() {
        if (sofa != null) {
            return sofa.getAnchorPosition();
        }
        return null;
    }

    private void fillDefaultConfig(GuardOccupyDialog.DisplayConfig config) {
        config.showAction = true;
        config.title = StringUtils.getString(R.string.baa, new Object[0]);
        config.subtitle = StringUtils.getString(R.string.bax, new Object[0]);
        config.actionText = StringUtils.getString(R.string.bf3, new Object[0]);
    }

    /**
     * Needs a non-null currentGuard, which both callers guarantee. The action text switches to
     * R.string.nh only when the viewer is the guard; other viewers get the same text as the
     * default config.
     */
    private void fillGuardConfig(String myUid, GuardOccupyDialog.DisplayConfig config) {
        config.guard = currentGuard;
        if (TextUtils.equals(myUid, currentGuard.uid)) {
            config.showAction = true;
            config.actionText = StringUtils.getString(R.string.nh, new Object[0]);
        } else {
            config.showAction = true;
            config.actionText = StringUtils.getString(R.string.bf3, new Object[0]);
        }
    }


    /**
     * Skipped during replay or after the live ends. If the audience message shows its guard in the
     * room and the guard id matches the current guard, the avatar is refreshed and the guard
     * marked present; a mismatch is only logged. If the guard is not in the room, the viewer's own
     * guard stays present and a matching guardID marks the guard exited. Each path that is not
     * skipped ends in refreshSofa, with the buy prompt tied to guard-time expiry.
     */
    void handleAudiences(@NonNull ChatAudiences mChatAudiences) {
        if (liveStateListener != null) {
            if (liveStateListener.isReplay() || liveStateListener.isLiveEnded()) {
                return;
            }
        }

        boolean hasExpired = GuardLeftTimeHelper.getInstance().isExpired();
        // A null guard2 counts as not in the room.
        if (mChatAudiences.guard2 != null ? mChatAudiences.guard2.isAtRoom : false) {
            if (currentGuard != null) {
                if (!TextUtils.equals(mChatAudiences.guardID, currentGuard.getUid())) {
                    LogManager.getInstance().writeLog("GuardManager id is not equal has exit " + exited + " current guard  " + currentGuard.getVerifiedName() + " chat guard " + mChatAudiences.guard2.getVerifiedName());
                } else {
                    LogManager.getInstance().writeLog("GuardManager id is equal has exit " + exited + " current guard  " + currentGuard.getVerifiedName() + " chat guard " + mChatAudiences.guard2.getVerifiedName());

                    if (!TextUtils.isEmpty(mChatAudiences.guard2.avatar)) {
                        currentGuard.avatar = mChatAudiences.guard2.avatar;
                    }
                    setExited(false);
                }
            } else {
                LogManager.getInstance().writeLog("GuardManager current guard is empty guard time over " + hasExpired + " chat guard " + mChatAudiences.guard2.getVerifiedName());

            }
        } else {
            if (currentGuard != null) {
                if (mChatAudiences.guard2 != null) {
                    if (!TextUtils.isEmpty(mChatAudiences.guard2.avatar)) {

                    }
                }
                if (TextUtils.equals(currentGuard.getUid(), UserUtilsLite.getUserId())) {
                    setExited(false);
                } else if (TextUtils.equals(mChatAudiences.guardID, currentGuard.getUid())) {
                    setExited(true);
                }
            } else if (TextUtils.equals(mChatAudiences.guardID, AudienceParameterInjector.getInjectedUid())) {
                setExited(true);
            }
        }
        refreshSofa(false, hasExpired);
    }

    /**
     * When reset is true, exited is forced to false and the buy prompt is hidden. Otherwise only
     * the viewer's own guard is forced to present, and showBuy passes through to the sofa.
     */
    void refreshSofa(boolean reset, boolean showBuy) {
        chatGift = guardManager.guardGift;
        if (sofa == null) {
            return;
        }
        if (chatGift == null) {
            sofa.updateViews(false);
            return;
        }
        int giftId = chatGift.mGiftBean.property.property_android.new_guard_level;
        // The old guard and exit flag are captured before being overwritten so the change listener
        // can be given both old and new values.
        AuchorBean lastCurrentGuard = currentGuard;
        boolean lastExited = exited;
        currentGuard = chatGift.mAuthorBean;
        if (reset) {
            setExited(false);
            sofa.updateSofa(giftId, false, exited, currentGuard);
        } else {
            if (TextUtils.equals(currentGuard.getUid(), UserUtilsLite.getUserId())) {
                setExited(false);
            }
            sofa.updateSofa(giftId, showBuy, exited, currentGuard);
        }

        if (currentGuard != null) {
            // The previous guard is passed as null when it equals the new one, so listeners can
            // tell a state change from a new guard.
            if (currentGuard.equals(lastCurrentGuard)) {
                guardManager.guardChangeListener.onGuardChanged(showBuy, currentGuard, exited, null, lastExited);
            } else {
                guardManager.guardChangeListener.onGuardChanged(showBuy, currentGuard, exited, lastCurrentGuard, lastExited);
            }
        }
    }

    /**
     * Skipped during replay or after the live ends. Types 10 and 14 act only when the event is
     * about the current guard: they copy the avatar, mark the guard present and refresh the sofa.
     * Type 16 for the current guard marks it exited and refreshes, and type 16 for anyone else
     * returns without refreshing. Any other type only refreshes.
     */
    void handleJoinQuit(IJoinQuit mJoinQuit, int messageType) {
        if (liveStateListener != null) {
            if (liveStateListener.isReplay() || liveStateListener.isLiveEnded()) {
                return;
            }
        }

        AuchorBean info = mJoinQuit.getAuchorBean();
        // types 10 and 14 bring the guard back, type 16 marks the guard as gone
        if (messageType != 10 && messageType != 14) {
            if (messageType == 16) {
                if (info == null || !info.equals(currentGuard)) {
                    return;
                }
                setExited(true);
            }
            refreshSofa(false, GuardLeftTimeHelper.getInstance().isExpired());
            return;
        }
        if (info != null && info.equals(currentGuard)) {
            currentGuard.avatar = info.avatar;
            setExited(false);
            refreshSofa(false, GuardLeftTimeHelper.getInstance().isExpired());
        }
    }


    /**
     * Builds GuardSofa from the sofa view's child views plus the given icon, applies the stored
     * pin state, and binds both views to open the dialog. The adapter is stored so
     * updateSofaVisibility can report to it.
     */
    void initSofa(View mSofaView, GoldBorderRoundedView userIcon, UserListAdapter userListAdapter) {
        this.sofaView = mSofaView;
        sofa = new GuardSofa(mSofaView.findViewById(R.id.amy), mSofaView.findViewById(R.id.an3), mSofaView.findViewById(R.id.amz), userIcon, mSofaView.findViewById(R.id.an1), mSofaView.findViewById(R.id.an2), mSofaView.findViewById(R.id.dcw));
        sofa.setPinned(sofaShown);
        bindClickListener(mSofaView);
        bindClickListener(userIcon);
        this.userListAdapter = userListAdapter;
    }


    /**
     * Dropping the view turns the visibility methods into no-ops. The GuardSofa object is kept.
     */
    public void clearSofa() {
        currentGuard = null;
        sofaView = null;
    }

    public interface SofaExitStateChange {
        void onExitStateChanged(boolean isExited);
    }

    public void setLiveStateListener(LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    /**
     * Requests are ignored once the live has ended or is a replay, so the sofa stays as
     * updateSofaVisibility left it.
     */
    void setSofaVisibility(int visibility) {
        if (sofaView == null) {
            return;
        }
        if (guardManager.sofaHelper.liveStateListener != null && (guardManager.sofaHelper.liveStateListener.isLiveEnded() || guardManager.sofaHelper.liveStateListener.isReplay())) {
            return;
        }
        sofaView.setVisibility(visibility);
    }
}
