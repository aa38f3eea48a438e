/*
 * Coordinates the bar game dialogs for one screen on a shared FragmentManager. It lazily creates
 * and reuses a game panel, an invite dialog and an accept dialog, and routes incoming
 * BarGameMessage types to them. It also tracks the local user's role: the role starts as none,
 * becomes owner through markInviter or member when an invite is accepted, is reset by dismissAll,
 * and is sent to web pages by withRoleParam.
 */
package com.bralefen.bar.widget.game;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.bar.bean.game.GameEvent;
import com.bralefen.bar.message.BarGameMessage;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class BarGameGroup {

    /**
     * Values stored in role and sent as the role URL parameter.
     */
    private static final int ROLE_NONE = 0;
    private static final int ROLE_OWNER = 1;
    private static final int ROLE_MEMBER = 2;

    public static final int ROLE_HOST = 1;
    public static final int ROLE_INVITER = 2;
    public static final int ROLE_INVITEE = 3;
    public static final int ROLE_SPECTATOR = 4;

    private BarGamePanel gamePanel;
    private BarGameInviteDialog inviteDialog;
    private BarGameInviteDialog.BarGameInviteListener inviteListener;
    private String invitedId;
    /**
     * Holds one of the three private ROLE_ values above.
     */
    private int role;
    /**
     * Every dialog this group shows uses this manager.
     */
    private FragmentManager fragmentManager;

    private BarGameAcceptDialog acceptDialog;

    public BarGameGroup(FragmentManager fragmentManager) {
        role = ROLE_NONE;
        this.fragmentManager = fragmentManager;
    }

    public void showPanel(String invitedId, BarGameInviteDialog.BarGameInviteListener inviteListener) {
        // The panel and its select listener are created only once; later calls just update the
        // target and the listener, then show the panel again.
        if (gamePanel == null) {
            gamePanel = new BarGamePanel();
            gamePanel.setSelectListener(new BarGamePanel.BarGameSelectListener() {
                @Override
                public void onGameSelected(GameBean game) {
                    // The invite dialog is created on the first selection and keeps the listener
                    // set at that moment, even if a later showPanel passes a different one.
                    if (inviteDialog == null) {
                        inviteDialog = new BarGameInviteDialog();
                        inviteDialog.setInviteListener(BarGameGroup.this.inviteListener);
                    }
                    // Reads invitedId at selection time, so it uses the value from the latest
                    // showPanel call.
                    inviteDialog.show(fragmentManager, game, BarGameGroup.this.invitedId);
                }
            });
        }
        // Stored before the panel is shown, so a selection made from this panel sees the new
        // target.
        this.invitedId = invitedId;
        this.inviteListener = inviteListener;
        gamePanel.show(fragmentManager, invitedId);
    }

    public void dismissAll() {
        // Reset first, so withRoleParam reports none once the game is torn down.
        role = ROLE_NONE;
        if (gamePanel != null) {
            gamePanel.dismissIfShowing();
        }
        if (acceptDialog != null) {
            acceptDialog.dismissDialog();
        }
        if (inviteDialog != null) {
            inviteDialog.dismissDialog();
        }
    }

    public void handleMessage(BarGameMessage message) {
        switch (message.mType) {
            case 212:
                // Closes every dialog and clears the role.
                dismissAll();
                break;
            case 210:
                // an invite was received: ask the user to accept or reject it
                if (acceptDialog == null) {
                    acceptDialog = new BarGameAcceptDialog();
                    acceptDialog.setAcceptListener(new BarGameAcceptDialog.BarGameAcceptListener() {
                        @Override
                        public void onAccepted() {
                            // Only an accept the server has confirmed changes the role.
                            role = ROLE_MEMBER;
                        }
                    });
                }
                // Reuses one accept dialog, which just receives the new message.
                acceptDialog.show(fragmentManager, message);
                break;
            case 215:
                // The toast is optional, but the event is posted either way.
                if (!TextUtils.isEmpty(message.toast)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), message.toast);
                }
                EventBusManager.getInstance().getBus().post(new GameEvent(3));
                break;
        }
    }

    public void markInviter() {
        role = ROLE_OWNER;
    }

    /**
     * Example: after an accepted invite the role is 2, so the map holds role=2 before JumpUtils
     * appends it to the url.
     */
    public String withRoleParam(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("role", String.valueOf(role));
        return JumpUtils.H5Inner.appendParams(url, map);
    }

    public interface BarGameDialogListener {
        /**
         * dialogType is 1 for the game panel, 2 for the invite dialog and 3 for the accept dialog;
         * height is 0 when hiding.
         */
        void onGameDialogShowChanged(boolean showing, int height, int dialogType);
    }
}
