/*
 * Builds a bottom bar of paired text-and-icon buttons (chat, mute, game, help, secret, gift)
 * inside a parent view. It sends their clicks to one optional listener and lets callers show or
 * hide each pair or the whole bar. The constructor registers every view in one shared
 * ConstraintGroup and attaches a single click handler to each button view it finds. All later
 * visibility changes go through that group. The mute icon is also kept so its selected state can
 * mirror the mute setting.
 */
package com.bralefen.bar.widget;

import android.view.View;

import com.bralefen.bar.R;
import com.bralefen.base.NoDoubleClickListener;
import com.bralefen.constraint.ConstraintGroup;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;

public class BarBottomGroup {
    /**
     * Optional: while null (initially or after clearListener), clicks only record their analytics
     * events.
     */
    private BarBottomListener listener;
    private ConstraintGroup constraintGroup;
    /**
     * Shared by every button view; the text and icon of a pair map to the same callback, so
     * tapping either is equivalent, and ids outside the six pairs do nothing.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            int id = v.getId();
            if (id == R.id.bar_bottom_chat_tv || id == R.id.bar_bottom_chat_iv) {
                if (listener != null)
                    listener.onChatClick();
                // Recorded after the callback and whether or not a listener is set; for example,
                // tapping bar_bottom_chat_iv with no listener still records this event.
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_chat_vitual");
            } else if (id == R.id.bar_bottom_mute_tv || id == R.id.bar_bottom_mute_iv) {
                if (listener != null)
                    listener.onMuteClick();
            } else if (id == R.id.bar_bottom_game_tv || id == R.id.bar_bottom_game_iv) {
                if (listener != null)
                    listener.onGameClick();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_game_vitual");
            } else if (id == R.id.bar_bottom_help_tv || id == R.id.bar_bottom_help_iv) {
                if (listener != null)
                    listener.onHelpClick();
            } else if (id == R.id.bar_bottom_secret_tv || id == R.id.bar_bottom_secret_iv) {
                if (listener != null)
                    listener.onSecretClick();
            } else if (id == R.id.bar_bottom_gift_tv || id == R.id.bar_bottom_gift_iv) {
                if (listener != null)
                    listener.onGiftClick();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_ChattingPage_LaunchBtnClick");
            }
        }
    };
    /**
     * Kept separately so setMuteSelected can toggle the icon's selected state; null if the group
     * returned no view for that id.
     */
    private View muteIcon;

    /**
     * The background starts visible and gets no click handler; every button pair starts GONE until
     * its matching setXxxVisible(true) call.
     */
    public BarBottomGroup(View parent) {
        constraintGroup = new ConstraintGroup(0);
        constraintGroup.addView(parent, R.id.bar_bottom_bg_view, View.VISIBLE);
        bindView(parent, R.id.bar_bottom_chat_tv, View.GONE);
        bindView(parent, R.id.bar_bottom_chat_iv, View.GONE);

        bindView(parent, R.id.bar_bottom_mute_tv, View.GONE);
        muteIcon = bindView(parent, R.id.bar_bottom_mute_iv, View.GONE);

        bindView(parent, R.id.bar_bottom_game_tv, View.GONE);
        bindView(parent, R.id.bar_bottom_game_iv, View.GONE);

        bindView(parent, R.id.bar_bottom_help_tv, View.GONE);
        bindView(parent, R.id.bar_bottom_help_iv, View.GONE);

        bindView(parent, R.id.bar_bottom_secret_tv, View.GONE);
        bindView(parent, R.id.bar_bottom_secret_iv, View.GONE);

        bindView(parent, R.id.bar_bottom_gift_tv, View.GONE);
        bindView(parent, R.id.bar_bottom_gift_iv, View.GONE);
    }

    /**
     * Adds the view to the group with its starting visibility and attaches the click handler only
     * when a view comes back, so an id absent from the parent is skipped rather than failing.
     */
    private View bindView(View parent, int id, int visibility) {
        View view = constraintGroup.addView(parent, id, visibility);
        if (view != null)
            view.setOnClickListener(clickListener);
        return view;
    }

    public void setChatVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_chat_tv, R.id.bar_bottom_chat_iv, visible);
    }

    public void setMuteVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_mute_tv, R.id.bar_bottom_mute_iv, visible);
    }

    public void setGameVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_game_tv, R.id.bar_bottom_game_iv, visible);
    }

    public void setHelpVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_help_tv, R.id.bar_bottom_help_iv, visible);
    }

    public void setSecretVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_secret_tv, R.id.bar_bottom_secret_iv, visible);
    }

    /**
     * Only the icon takes the selected state; the mute text view is left as is.
     */
    public void setMuteSelected(boolean mute) {
        if (muteIcon != null) {
            muteIcon.setSelected(mute);
        }
    }

    public void setGiftVisible(boolean visible) {
        setPairVisible(R.id.bar_bottom_gift_tv, R.id.bar_bottom_gift_iv, visible);
    }

    /**
     * Text and icon always get the same value, and hiding uses GONE, so a hidden pair gives up its
     * layout space instead of leaving a gap.
     */
    private void setPairVisible(int text, int icon, boolean visible) {
        if (constraintGroup == null) {
            return;
        }
        if (visible) {
            constraintGroup.setViewVisibility(text, View.VISIBLE);
            constraintGroup.setViewVisibility(icon, View.VISIBLE);
        } else {
            constraintGroup.setViewVisibility(text, View.GONE);
            constraintGroup.setViewVisibility(icon, View.GONE);
        }
    }

    /**
     * Acts on the group as a whole through one call; the per-pair visibility calls above are not
     * repeated here.
     */
    public void setBottomVisible(boolean visible) {
        if (constraintGroup == null) {
            return;
        }
        constraintGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Afterwards chat, game and gift taps still record events but reach no callback.
     */
    public void clearListener() {
        listener = null;
    }

    public void setListener(BarBottomListener listener) {
        this.listener = listener;
    }

    /**
     * One callback per button pair, each called on a tap of either its text or its icon view.
     */
    public interface BarBottomListener {
        void onChatClick();

        void onMuteClick();

        void onGameClick();

        void onHelpClick();

        void onSecretClick();

        void onGiftClick();
    }
}
