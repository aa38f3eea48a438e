package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The send button of a gift bar. A tap hands the picked custom repeat preset (none unless one was
 * picked for a repeatable gift, by long presses) to the listener; while disabled a tap does nothing. In say-hello
 * mode the button reads as the greeting it sends.
 */
public class GiftSendButton extends TextView implements View.OnClickListener {

    public interface OnClickListener {
        void onCustomRepeatSelected(GiftCustomRepeatBean repeatBean);

        void onSendClick(View view, GiftCustomRepeatBean repeatBean);
    }

    private OnClickListener sendClickListener;
    private GiftEventSubject eventSubject;
    private GiftModel giftModel;
    private boolean sendEnabled;
    private boolean repeatMode;
    private boolean beikeMode;
    private boolean sayHello;
    private final List<GiftCustomRepeatBean> customRepeats = new ArrayList<>();
    private GiftCustomRepeatBean selectedCustomRepeat;

    public GiftSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.send_gift_button);
        setOnClickListener(this);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return stepCustomRepeat();
            }
        });
    }

    public void setSendClickListener(OnClickListener listener) {
        this.sendClickListener = listener;
    }

    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
    }

    public void setSendEnabled(boolean enabled) {
        this.sendEnabled = enabled;
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    public void setSendText(String text) {
        setText(text);
    }

    /** A repeatable gift keeps its picked preset; another gift drops it. */
    public void setRepeatMode(boolean repeatMode) {
        this.repeatMode = repeatMode;
        if (!repeatMode) {
            selectedCustomRepeat = null;
        }
    }

    public void setGiftModel(GiftModel giftModel) {
        if (this.giftModel == null || giftModel == null || !android.text.TextUtils.equals(this.giftModel.giftid, giftModel.giftid)) {
            selectedCustomRepeat = null;
        }
        this.giftModel = giftModel;
    }

    public void setBeikeMode(boolean beikeMode) {
        this.beikeMode = beikeMode;
    }

    /** The presets a repeatable gift may be sent with. */
    public void setCustomRepeatConfig(List<GiftCustomRepeatBean> list) {
        customRepeats.clear();
        if (list != null) {
            customRepeats.addAll(list);
        }
        if (selectedCustomRepeat != null && !customRepeats.contains(selectedCustomRepeat)) {
            selectedCustomRepeat = null;
        }
    }

    /**
     * A long press on a repeatable gift's button steps to its next preset, after the last back to
     * a plain send; the listener hears of each preset picked.
     */
    private boolean stepCustomRepeat() {
        if (!repeatMode || customRepeats.isEmpty()) {
            return false;
        }
        int next = selectedCustomRepeat == null ? 0 : customRepeats.indexOf(selectedCustomRepeat) + 1;
        selectedCustomRepeat = next < customRepeats.size() ? customRepeats.get(next) : null;
        if (sendClickListener != null && selectedCustomRepeat != null) {
            sendClickListener.onCustomRepeatSelected(selectedCustomRepeat);
        }
        return true;
    }

    public GiftCustomRepeatBean getSelectedCustomRepeat() {
        return repeatMode ? selectedCustomRepeat : null;
    }

    public void changeToSayHello() {
        sayHello = true;
        setText(StringUtils.getString(R.string.livespan_member_join_greet));
    }

    @Override
    public void onClick(View v) {
        if (!sendEnabled || sendClickListener == null) {
            return;
        }
        sendClickListener.onSendClick(v, getSelectedCustomRepeat());
    }
}
