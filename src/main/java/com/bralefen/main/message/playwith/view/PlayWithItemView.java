/*
 * Shows one card with its skill icon, price, name and description, and switches between an order
 * button, a waiting state with a ticking countdown, and an accepted state. bind stores the card
 * and listener, fills the views and picks the state from the order status. The waiting state
 * starts a loop: startCountdown redraws the time and posts message 100 one second later, and
 * handleMessage calls startCountdown again. bind and onDetachedFromWindow remove pending message
 * 100, so a rebound view never runs two loops and a detached one stops ticking. Tapping the button
 * in the order state refreshes room context from the listener and opens the skill's H5 page.
 */
package com.bralefen.main.message.playwith.view;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.message.playwith.info.PlayWithCardInfo;
import com.bralefen.main.message.playwith.listener.PlayWithOnClickListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;
import com.qihoo.qchatkit.R;

public class PlayWithItemView extends RelativeLayout implements WeakHandler.IHandler {

    /**
     * 0 shows the order button, 1 waiting with a countdown, 2 accepted; the click handler acts
     * only in 0.
     */
    private int state = 0;

    private TextView countdownView;
    private TextView statusView;

    private TextView priceView;
    private TextView nameView;

    private TextView descView;

    private ImageView iconView = null;
    private TextView actionButton;

    /**
     * Along with liveId and roomId, refreshed from the listener on each tap; without a listener
     * they keep their earlier values, initially null and false.
     */
    private boolean subscribeMode;
    private String liveId;
    private String roomId;

    private PlayWithOnClickListener listener = null;

    private PlayWithCardInfo.ListBean cardInfo;

    /**
     * Bound to the main looper, so handleMessage and the view updates it triggers run on the UI
     * thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    public PlayWithItemView(Context context) {
        this(context, null);
    }

    public PlayWithItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayWithItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * If a key=... pair appears in the URL, every key=... pair is rewritten in place; otherwise key
     * is appended as a new query parameter. An empty argument returns sourceUrl unchanged.
     * Example: "a?liveId=1", "liveId", "5" gives "a?liveId=5".
     */
    public static String appendUrlParam(String sourceUrl, String key, String value) {
        if (!TextUtils.isEmpty(sourceUrl) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (sourceUrl.contains(key.concat("="))) {
                return sourceUrl.replaceAll("(".concat(key).concat("=[^&]*)"), key.concat("=").concat(value));
            }
            // Uri.Builder encodes key and value and adds "?" or "&" as needed.
            Uri.Builder uriBuilder = Uri.parse(sourceUrl).buildUpon();
            uriBuilder.appendQueryParameter(key, value);
            return uriBuilder.toString();
        }
        return sourceUrl;
    }

    /**
     * Example: 125,400 ms left gives 125 s, then 2 min 5 s, shown as "02:05"; 700 ms left is
     * clamped to 1 s, calls onCountdownEnd and shows "00:01". While the loop runs past the
     * deadline, every tick calls onCountdownEnd again.
     */
    private String formatCountdown(long endTime) {
        long ms = endTime - System.currentTimeMillis();
        long seconds = ms / 1000;
        if (seconds < 1) {
            seconds = 1;
            if (listener != null) {
                listener.onCountdownEnd();
            }
        }
        long minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        // Minutes above 9 are printed as-is, so 100 or more minutes give three digits.
        String text = (minutes > 9 ? String.valueOf(minutes) : (minutes > 0 ? "0" + String.valueOf(minutes) : "00")) + ":";
        text += seconds > 9 ? String.valueOf(seconds) : (seconds >= 0 ? "0" + String.valueOf(seconds) : "01");
        return text;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(com.bralefen.R.layout.rd, this);
        iconView = findViewById(com.bralefen.R.id.mJ);
        priceView = findViewById(com.bralefen.R.id.lY);
        nameView = findViewById(com.bralefen.R.id.NX);
        descView = findViewById(com.bralefen.R.id.PW);

        statusView = findViewById(com.bralefen.R.id.fY);
        countdownView = findViewById(com.bralefen.R.id.jY);

        actionButton = findViewById(com.bralefen.R.id.RW);

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 0) {
                    // skill.schema must be non-empty even when subscribe mode will open
                    // schema_room instead.
                    if (cardInfo != null && cardInfo.skill != null && !TextUtils.isEmpty(cardInfo.skill.schema)) {
                        // The analytics event is logged before the listener callback and the
                        // navigation.
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_room_playwith_ordernow");
                        if (listener != null) {
                            listener.onOrderNow();
                        }

                        openTarget(cardInfo.skill.schema_room, cardInfo.skill.schema);
                    }
                }
            }
        });
    }


    private void openTarget(String subscribeSchema, String schema) {
        if (listener != null) {
            liveId = listener.getLiveId();
            roomId = listener.getRoomId();
            subscribeMode = listener.isSubscribe();
        }

        // schema_room may be empty: then nothing opens.
        String target = subscribeMode ? subscribeSchema : schema;
        if (TextUtils.isEmpty(target)) {
            return;
        }
        if (!TextUtils.isEmpty(liveId)) {
            target = appendUrlParam(target, "liveId", liveId);
        }

        if (!TextUtils.isEmpty(roomId)) {
            target = appendUrlParam(target, "roomId", roomId);
        }

        if (subscribeMode) {
            // Subscribe mode opens through SubscriptH5Inner with half-screen set, a 0.75 height
            // ratio and liveId; otherwise H5Inner opens the page with this view's context.
            JumpUtils.SubscriptH5Inner.withUrl(target).setHalfScreen(true)
                    .setHeightRatio(0.75f).setLiveId(liveId).open();
        } else {
            JumpUtils.H5Inner.withUrl(target).open(getContext());
        }

    }

    /**
     * Each branch sets the visibility of all three views, so nothing from the previous state stays
     * visible.
     */
    private void updateState(int state) {
        this.state = state;
        if (state == 0) {
            if(actionButton != null){
                actionButton.setVisibility(VISIBLE);
                actionButton.setText("立即下单");
            }

            if(statusView !=  null){
                statusView.setVisibility(GONE);
            }

            if(countdownView != null){
                countdownView.setVisibility(GONE);
            }
        } else if (state == 1) {
            if(actionButton != null){
                actionButton.setVisibility(GONE);
            }

            if(statusView !=  null){
                statusView.setVisibility(VISIBLE);
                statusView.setText("等待接单");
            }

            if(countdownView != null){
                countdownView.setVisibility(VISIBLE);
            }
            // startCountdown reads cardInfo.order, which bind guarantees non-null whenever it
            // chooses state 1.
            startCountdown();
        } else if (state == 2) {
            if(actionButton != null){
                actionButton.setVisibility(VISIBLE);
                actionButton.setText("评价");
            }

            if(statusView !=  null){
                statusView.setVisibility(VISIBLE);
                statusView.setText("已接单");
            }

            if(countdownView != null){
                countdownView.setVisibility(GONE);
            }
        }
    }


    private void startCountdown() {
        if (countdownView != null) {
            countdownView.setText(formatCountdown(cardInfo.order.mLocalEndTime));
        }
        if (handler != null) {
            // The message code 100 must match the check in handleMessage and both removeMessages
            // calls.
            handler.sendEmptyMessageDelayed(100, 1000);
        }
    }

    /**
     * With a null card or null skill, the card and listener are still stored, but the views and
     * state keep their previous content.
     */
    public void bind(PlayWithCardInfo.ListBean cardInfo, PlayWithOnClickListener listener) {
        if(handler != null) {
            // Cancels a countdown left over from an earlier bind before the new card may start its
            // own.
            handler.removeMessages(100);
        }

        this.cardInfo = cardInfo;
        this.listener = listener;

        if (cardInfo != null && cardInfo.skill != null) {
            GlideImageLoader.Companion.getInstance().loadImage(this.cardInfo.skill.icon, iconView, R.drawable.default_head, R.drawable.default_head);
            priceView.setText(this.cardInfo.skill.price + "豆/局");

            nameView.setText(this.cardInfo.skill.name);

            descView.setText(this.cardInfo.skill.skill_desc);

            // Any nonzero order status selects the waiting state.
            if (this.cardInfo.order != null && this.cardInfo.order.status != 0) {
                updateState(1);
            } else {
                updateState(0);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // The loop does not restart on reattach; only a bind that picks state 1 starts it
            // again.
            handler.removeMessages(100);
        }
    }

}
