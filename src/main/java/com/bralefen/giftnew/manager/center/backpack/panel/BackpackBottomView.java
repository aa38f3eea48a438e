/*
 * Drives the bottom bar of a backpack gift panel. It shows the selected item's expiry text and
 * introduction, the proxy-send avatar and button, and either a plain send area or a repeat-amount
 * selector with a repeat-send button. Each send goes to BackpackBottomListener.onSendGift with a
 * JSON payload from buildGiftJson, which keeps combo state in burstsBean (repeat id, count, last
 * send time) and restarts a 5-second CountDownTimer that feeds the countdown of the
 * GiftBurstViewV2. When that timer finishes or is cancelled, the repeat helper's server callback
 * runs once per repeat id, and the burst view gives way to the selector again. The listener has to
 * be set before items are bound or sent, because getCurrentItem and buildGiftJson use it without a
 * null check.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.google.gson.Gson;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.BackpackListenerManager;
import com.bralefen.detail.gift.GiftBurstsBean;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.repeat.RepeatConfigBean;
import com.bralefen.detail.gift.views.GiftBurstViewV2;
import com.bralefen.giftnew.manager.center.backpack.repeat.BackpackRepeatHelper;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own click listener, as an observer of gift events, and as the target of a
 * WeakHandler on the main looper.
 */
public class BackpackBottomView extends RelativeLayout implements View.OnClickListener, GiftEventObserver, WeakHandler.IHandler {
    private BackpackBottomListener listener;

    private TextView actionLabel;
    private ImageView avatarView;
    private Button proxyButton;
    private TextView descText;
    private TextView introText;
    /**
     * True while an anchor avatar is bound through updateProxyUi. disableControls then leaves the
     * proxy button enabled so the proxy can still be cancelled.
     */
    private boolean proxying;

    private View sendButtonArea;
    private ViewGroup amountContainer;
    private LinearLayout repeatSelector;
    private ImageView arrowIcon;
    private TextView numberText;
    private Button sendRepeatButton;

    private LayoutInflater inflater;
    private GiftEventSubject eventSubject;
    /**
     * Minimum gap between combo sends, in seconds. At 0 the too-fast check compares a non-negative
     * elapsed time against (long)(0 * 1000) = 0, so it never triggers.
     */
    public float delaySeconds = 0.0f;
    public CountDownTimer repeatTimer = null;
    /**
     * Message 1 on this handler asks the burst view to refresh (see handleMessage).
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * defaultRepeatBean is fixed at number 1 with the default title. selectedRepeatBean holds a
     * copy of the popup entry the user picked. isSameRepeatBean compares the two to tell whether
     * the default amount is still in use.
     */
    private final GiftCustomRepeatBean defaultRepeatBean;
    private final GiftCustomRepeatBean selectedRepeatBean;
    public GiftBurstViewV2 burstView;

    public GiftBurstsBean burstsBean;
    public BackpackRepeatHelper repeatHelper;
    /**
     * Combo id of the last keep-repeat send. The timer's onFinish uses it so the server callback
     * fires once for that combo.
     */
    private String repeatId;
    private View repeatPopupView;
    private PopupWindow popupWindow;

    private final GiftBurstViewV2.GiftEventListener burstEventListener;
    private final GiftBurstViewV2.Listener burstListener;

    private final int selectorBackground;
    /**
     * Counts consecutive in-window sends of the current combo and is reset to 0 when a new combo
     * starts. The too-fast toast appears only when this count % 20 == 1, that is on the 1st, 21st,
     * 41st such send.
     */
    private int repeatSendCount;
    private final List<GiftCustomRepeatBean> repeatBeans;
    private final BaseAdapter repeatAdapter;
    public BackpackBottomView(Context context, AttributeSet attr) {
        super(context, attr);
        this.delaySeconds = 0.0f;
        this.repeatTimer = null;
        this.defaultRepeatBean = new GiftCustomRepeatBean();
        this.selectedRepeatBean = new GiftCustomRepeatBean();
        this.burstsBean = new GiftBurstsBean();
        this.repeatHelper = new BackpackRepeatHelper();
        this.burstEventListener = new GiftBurstViewV2.GiftEventListener() {
            @Override
            public void onAddRepeat(@Nullable Long pack) {
                if (pack == null){
                    return;
                }
                BackpackBottomView.this.burstsBean.addRepeatNum = pack.intValue();
                BackpackBottomView.this.burstView.setPendingNum(0L);
            }

            @Override
            public void onRepeatSend(@Nullable Long repeat) {
                // Holds the milliseconds elapsed since the last combo send, not a clock time.
                long now = System.currentTimeMillis() - BackpackBottomView.this.burstsBean.lastSendTime;
                LogManager.getInstance().log("giftviewSendclick", "发送连发礼物-----repeatBean.number=" + BackpackBottomView.this.burstsBean.repeatCount);
                BackpackBottomView.this.startRepeatCountdown(true);
                // With delaySeconds = 0.5, a repeat 300 ms after the previous one counts as too
                // fast, and the count drops by one but never below 1.
                if (now < (long) (delaySeconds * 1000.0f)) {
                    LogManager.getInstance().log("giftviewSendclick", "发送连发礼物太快，延时策略执行");
                    if (repeatSendCount % 20 == 1) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_repeat_too_fast));
                    }
                    if (BackpackBottomView.this.burstsBean.repeatCount > 1) {
                        BackpackBottomView.this.burstsBean.repeatCount--;
                    }
                }
                BackpackBottomView.this.burstsBean.lastSendTime = System.currentTimeMillis();
            }

            @Override
            public void onExtraAction() {
            }

            @Override
            public void onLongPressStart() {
                // Raises the burst view's press timeout to 1,000,000 ms once a long press starts.
                BackpackBottomView.this.burstView.setPressTimeout(1000000L);
            }
        };
        this.burstListener = new GiftBurstViewV2.Listener() {
            @Override
            public void onBurstClick() {
                LogManager.getInstance().log("giftviewSendclick", "GiftBottomView---点击连发礼物的连发按钮-----circle_burst_view");
                // sendNormalGift passes no repeat bean, so buildGiftJson takes the keep-repeat
                // branch and adds to the running combo.
                sendNormalGift();
                if (BackpackBottomView.this.burstsBean != null) {
                    BackpackBottomView.this.burstView.setRepeatCount(BackpackBottomView.this.burstsBean.repeatCount);
                }
            }

            @Override
            public void onBurstLongClick() {
                LogManager.getInstance().log("giftviewSendclick", "GiftBottomView---点击连发礼物的长按连发按钮(*长按*)-----circle_burst_view");
                sendNormalGift();
            }
        };
        // Restored by enableControls after disableControls has cleared the selector background.
        this.selectorBackground = com.bralefen.resources.R.drawable.drawable_gift_spinner_white;
        this.repeatSendCount = 0;
        this.repeatBeans = new ArrayList<>();
        this.repeatAdapter = new BaseAdapter() {
            // The number typeface is loaded once, when the adapter is created, and reused for
            // every row.
            final Typeface typeface;

            {
                this.typeface = GlobalFunctionsLite.getNumberTypeface();
            }

            @Override
            public int getCount() {
                return BackpackBottomView.this.repeatBeans.size();
            }

            @Override
            public Object getItem(final int position) {
                // Returns the position itself; click handling reads repeatBeans directly.
                return position;
            }

            @Override
            public long getItemId(final int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                // Inflates a row only when there is no recycled view; otherwise the text of the
                // recycled row is overwritten.
                if (convertView == null) {
                    convertView = BackpackBottomView.this.inflater.inflate(R.layout.item_article_hot_item_1, parent, false);
                }
                final TextView num = (TextView) convertView.findViewById(R.id.tv_repeat_number);
                num.setTypeface(typeface);
                final TextView desc = (TextView) convertView.findViewById(R.id.tv_repeat_title);
                final GiftCustomRepeatBean repeatBean = (GiftCustomRepeatBean) BackpackBottomView.this.repeatBeans.get(position);
                if (repeatBean != null) {
                    // Type "1" entries show "all in" instead of a number.
                    if (TextUtils.equals(repeatBean.type, "1")) {
                        num.setText("all in");
                        desc.setText(repeatBean.title);
                    } else {
                        num.setText(String.valueOf(repeatBean.number));
                        desc.setText(repeatBean.title);
                    }
                }
                return convertView;
            }
        };
        this.initViews(context);
    }

    /**
     * Acts only for repeatable items. Cancelling the timer runs its onFinish, which sends the
     * pending server callback and resets the burst view. A fresh combo id is then made, and count
     * and last send time are zeroed, so the next keep-repeat send sees an elapsed time far above
     * 5000 ms and starts a new combo.
     */
    private void resetRepeatState(BackpackItem item) {
        if (item != null && item.isRepeat()) {
            this.cancelRepeatTimer();
            this.burstsBean.repeatId = this.createRepeatId(this.getRoomIdOrEmpty(), this.getGiftIdOrEmpty());
            this.burstsBean.repeatCount = 0;
            this.burstsBean.lastSendTime = 0L;
        }
    }

    private void dismissRepeatPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    private String createRepeatId(String roomID, String giftID) {
        StringBuilder ran = new StringBuilder();
        for (int i = 0; i < 4; ++i) {
            ran.append((int) (Math.random() * 10.0));
        }
        return "@" + UserUtilsLite.getUserId() + roomID + giftID + System.currentTimeMillis() + ran.toString();
    }

    private String getRoomIdOrEmpty() {
        // Falls back to an empty string when no listener is set. The gift and proom getters below
        // follow the same pattern.
        String roomId = "";
        if (this.listener != null) {
            roomId = this.listener.getRoomId();
        }
        return roomId;
    }

    /**
     * Dereferences the listener with no null check, so setListener must have been called first.
     */
    private BackpackItem getCurrentItem() {
        return this.listener.getBackpackItem();
    }

    private String getGiftIdOrEmpty() {
        String giftId = "";
        if (this.listener != null) {
            giftId = this.listener.getGiftId();
        }
        return giftId;
    }

    private String getProomIdOrEmpty() {
        String proomId = "";
        if (this.listener != null) {
            proomId = this.listener.getProomId();
        }
        return proomId;
    }

    /**
     * The popup view and window are built once and reused afterwards. The cap on the list height
     * is applied only when the window is first created, using the adapter count at that moment.
     */
    private void initRepeatPopup() {
        if (this.repeatPopupView == null) {
            this.repeatPopupView = this.inflater.inflate(R.layout.popup_gift_spinner, null, false);
        }
        if (this.popupWindow == null) {
            ListView listView = (ListView) this.repeatPopupView.findViewById(R.id.lv_repeat_list);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                    // The popup closes on any pick, before the pick is checked.
                    dismissRepeatPopup();
                    final GiftCustomRepeatBean repeatBean = (GiftCustomRepeatBean) BackpackBottomView.this.repeatBeans.get(position);
                    if (repeatBean != null) {
                        boolean hasItem = BackpackBottomView.this.listener.getBackpackItem() != null;
                        // While a backpack item is selected, "all in" entries are refused with a
                        // toast. Any other entry is copied into selectedRepeatBean, and its number
                        // is shown.
                        if (hasItem && TextUtils.equals(repeatBean.type, "1")) {
                            ToastUtils.showToastText(StringUtils.getString(R.string.gift_all_in_unavailable));
                        } else {
                            BackpackBottomView.this.selectedRepeatBean.cloneOwner(repeatBean);
                            BackpackBottomView.this.setNumberText(String.valueOf(BackpackBottomView.this.selectedRepeatBean.number));
                        }
                    }
                }
            });
            if (this.repeatAdapter.getCount() > 7) {
                // Caps the list at 7 rows of 36dp each. With 10 entries the list is 252dp tall
                // (converted to pixels) and scrolls.
                final int maxHeight = DisplayUtils.dip2px(36.0f) * 7;
                final ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                layoutParams.height = maxHeight;
                listView.setLayoutParams(layoutParams);
            }
            listView.setAdapter(this.repeatAdapter);
            (this.popupWindow = new PopupWindow(this.repeatPopupView, -2, -2, false)).setFocusable(true);
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            this.popupWindow.setOutsideTouchable(true);
            this.popupWindow.update();
        }
    }

    private void initViews(Context context) {
        this.inflater = LayoutInflater.from(context);

        // The default amount is one gift of type "amount". enableControls and setAmountMode
        // restore this default into selectedRepeatBean.
        GiftCustomRepeatBean defaultRepeatBean = this.defaultRepeatBean;
        defaultRepeatBean.number = 1L;
        defaultRepeatBean.type = "amount";
        this.defaultRepeatBean.title = StringUtils.getString(R.string.gift_repeat_default_title);

        LayoutInflater.from(context).inflate(R.layout.item_backpack_bottom, this);

        actionLabel = (TextView) findViewById(R.id.backpack_action_label);
        introText = (TextView) findViewById(R.id.backpack_intro);
        descText = (TextView) findViewById(R.id.backpack_desc);
        avatarView = (ImageView) findViewById(R.id.backpack_avatar);
        sendButtonArea = findViewById(R.id.backpack_send_area);

        amountContainer = (ViewGroup) findViewById(R.id.repeat_amount_container);
        repeatSelector = (LinearLayout) findViewById(R.id.repeat_selector);
        repeatSelector.setOnClickListener(this);
        arrowIcon = (ImageView) findViewById(R.id.repeat_arrow);
        numberText = (TextView) findViewById(R.id.repeat_number);
        numberText.setTypeface(GlobalFunctionsLite.getNumberTypeface());

        sendRepeatButton = (Button) findViewById(R.id.repeat_send_button);
        sendRepeatButton.setOnClickListener(this);
        // Stays disabled until enableControls runs.
        sendRepeatButton.setEnabled(false);
        sendRepeatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is forwarded to the burst view. Returning false lets the button's
                // click and long-click still fire.
                dispatchBurstTouch(event);
                return false;
            }
        });
        sendRepeatButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Acts only while the default amount (1) is selected. It performs one click, which
                // builds the keep-repeat payload because number 1 is not above 1. When an event
                // subject is set, it also raises the press timeout and refreshes the burst view.
                if (isSameRepeatBean()) {
                    sendRepeatButton.callOnClick();
                    if (eventSubject != null) {
                        burstEventListener.onLongPressStart();
                        stopBurstView();
                    }
                }
                return true;
            }
        });

        burstView = (GiftBurstViewV2) findViewById(R.id.gift_burst_view);
        burstView.setListener(this.burstListener);
        burstView.setGiftEventListener(this.burstEventListener);

        proxyButton = (Button) findViewById(R.id.backpack_proxy_button);
        sendButtonArea.setOnClickListener(this);
        proxyButton.setOnClickListener(this);

        // When the helper calls back the server, BackpackListenerManager is told the repeat has
        // ended. The helper itself is registered there for other users.
        this.repeatHelper.setRepeatHelperListener(new BackpackRepeatHelper.RepeatHelperListener() {
            @Override
            public void onCallbackServer() {
                BackpackListenerManager.notifyRepeatEnd();
            }
        });
       BackpackListenerManager.setRepeatHelper(this.repeatHelper);
    }

    /**
     * Assumes the context is an Activity. handleMessage skips its work once that activity is
     * finishing.
     */
    private boolean isActivityFinished() {
        if (this.getContext() == null) {
            return true;
        }
        Activity activity = (Activity) this.getContext();
        return activity.isFinishing();
    }

    private boolean isSameRepeatBean() {
        // Compares number and title only, not type.
        return this.defaultRepeatBean.number == this.selectedRepeatBean.number &&
                TextUtils.equals(this.defaultRepeatBean.title, this.selectedRepeatBean.title);
    }

    private void stopBurstView() {
        if (this.burstView.getVisibility() == View.VISIBLE) {
            this.burstView.refreshBurst();
            this.burstView.applyState(this.burstView.getState());
        }
    }

    private void dispatchBurstTouch(MotionEvent event) {
        if (event == null) {
            return;
        }
        burstView.onRepeatTouchEvent(event);
    }

    /**
     * Fetches the repeat-amount list each time the selector is clicked, then shows it in the
     * popup. The request is a secured POST with the channel as "f" in the URL, plus business
     * levels, public room id, room id and uid. Failures are ignored, and a parse error shows a
     * toast instead.
     */
    private void requestRepeatList(final View view) {
        if (view == null) {
            return;
        }
        final JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(final JSONObject json) {
                if (json == null) {
                    return;
                }
                final String dataStr = json.optString("data");
                if (TextUtils.isEmpty(dataStr)) {
                    return;
                }
                try {
                    final RepeatConfigBean repeatConfig = new Gson().fromJson(dataStr, RepeatConfigBean.class);
                    if (repeatConfig == null) {
                        return;
                    }
                    // Replaces the whole list; a config with a null list empties it.
                    setRepeatBeans(repeatConfig.getList());
                    initRepeatPopup();
                    repeatAdapter.notifyDataSetChanged();
                    // Returns only when both are null. After initRepeatPopup both are always set,
                    // so the popup is shown.
                    if (popupWindow == null && repeatPopupView == null) {
                        return;
                    }
                    // measure(0, 0) measures with unspecified size, giving the wrapped width used
                    // to centre the popup.
                    repeatPopupView.measure(0, 0);
                    final int[] nums = new int[2];
                    view.getLocationInWindow(nums);
                    // Center the popup horizontally above the anchor, sized for at most 7 rows
                    final int paddingLeft = nums[0] + view.getWidth() / 2 - repeatPopupView.getMeasuredWidth() / 2;
                    // For example, with the anchor top at y 1500, 3 entries and a density of 3
                    // (36dp = 108 px, 20dp = 60 px), y = 1500 - 324 - 60 = 1116. With more than 7
                    // entries, 7 is used.
                    final int paddingBottom = nums[1] - DisplayUtils.dip2px(36.0f) * ((repeatAdapter.getCount() <= 7) ? repeatAdapter.getCount() : 7) - DisplayUtils.dip2px(20.0f);
                    // 51 is Gravity.TOP | Gravity.LEFT, so the offsets are measured from the
                    // window's top-left corner, matching getLocationInWindow.
                    popupWindow.showAtLocation(view, 51, paddingLeft, paddingBottom);
                } catch (Exception e) {
                    ToastUtils.showToast(getContext(), "连击列表数据错误,该房间无法发送连击礼物");
                }
            }

            @Override
            public void onFailure(final HttpError httpError, final int code, final String err, final JSONObject json) {
            }
        };
        final Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("f", XpackConfig.getChannel());
        final String url = HttpUtils.appendParams(HttpConstant.WALLET.REPEAT_CONFIG, urlParams);
        final HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, requestListener);
        request.addSecurityPostParameter("business_level_1", ProomStateGetter.businessLevel1);
        request.addSecurityPostParameter("business_level_2", ProomStateGetter.businessLevel2);
        request.addSecurityPostParameter("business_level_3", ProomStateGetter.businessLevel3);
        request.addSecurityPostParameter("public_room_id", ProomStateGetter.getInstance().getPublicRoomId());
        request.addSecurityPostParameter("room_id", getRoomIdOrEmpty());
        request.addSecurityPostParameter("uid", UserUtilsLite.getUserId());
        HttpClient.executeAsync(request);
    }

    private void setNumberText(String text) {
        // The number text is set directly from the given string, with no formatting.
        this.numberText.setText(String.valueOf(text));
    }

    /**
     * false does nothing, so the fixed-amount branch never starts a countdown. A running timer is
     * stopped with cancel() rather than cancelRepeatTimer, so restarting within a combo does not
     * run onFinish or the server callback.
     */
    private void startRepeatCountdown(boolean isStart) {
        if (!isStart) {
            return;
        }
        if (this.repeatTimer != null) {
            this.repeatTimer.cancel();
        }
        // Ticks every 100 ms across the 5000 ms window.
        this.repeatTimer = new CountDownTimer( getRepeatWindowMs(), 100L) {
            @Override
            public void onTick(final long l) {
                // Passes the remaining milliseconds to the burst view's countdown.
                BackpackBottomView.this.burstView.setCountdown(Long.valueOf(l).intValue());
            }

            @Override
            public void onFinish() {
                // The responseReceived map guards the server callback, so each repeat id is
                // reported at most once, even when onFinish runs both from cancelRepeatTimer and
                // from the timer.
                if (repeatHelper != null && !TextUtils.isEmpty(repeatId)) {
                    LogManager.getInstance().log("SendRepeatGiftMessage", "handleRepeatSendRequestResult onFinish end");
                    if (!repeatHelper.responseReceived.containsKey(repeatId)) {
                        repeatHelper.responseReceived.put(repeatId, true);
                        repeatHelper.callbackServer(repeatId);
                    }
                }
                BackpackBottomView.this.burstView.setVisibility(View.GONE);
                BackpackBottomView.this.repeatSelector.setVisibility(View.VISIBLE);
                // Zeroes the count and marks hadFinish, so the next keep-repeat send starts a new
                // combo even within the window.
                if (BackpackBottomView.this.burstsBean.repeatCount >= 1) {
                    BackpackBottomView.this.burstsBean.repeatCount = 0;
                    BackpackBottomView.this.burstView.resetRepeat();
                    BackpackBottomView.this.burstsBean.hadFinish = true;
                }
            }
        };
        this.burstView.setVisibility(View.VISIBLE);
        this.burstView.setCountdown(getRepeatWindowMs());
        this.repeatSelector.setVisibility(View.INVISIBLE);
        // Triggers an immediate burst refresh through handleMessage.
        this.handler.sendEmptyMessage(1);
        this.repeatTimer.start();
    }

    /**
     * Returns null when there is no selected item, when the item is not repeatable, or when a
     * keep-repeat send comes too fast. In each of these cases the caller still forwards null to
     * onSendGift.
     */
    private JSONObject buildGiftJson(final GiftCustomRepeatBean repeatBean) {
        final BackpackItem packItem = listener.getBackpackItem();
        if (packItem == null || !packItem.isRepeat()) {
            return null;
        }
        JSONObject giftData = new JSONObject();
        try {
            // For a fixed amount above 1, the payload uses a new combo id, a count of 1 and the
            // bean as "customRepeat", and no countdown is started.
            if (repeatBean != null && repeatBean.number > 1L) {
                LogManager.getInstance().log("giftviewSendclick", "发送固定连发礼物-----repeatBean.number=" + repeatBean.number);
                this.burstsBean.repeatCount = 1;
                this.burstsBean.repeatId = createRepeatId(getRoomIdOrEmpty(), getGiftIdOrEmpty());
                this.repeatSendCount = 0;
                giftData.put("repeatId", this.burstsBean.repeatId);
                giftData.put("repeatNum", this.burstsBean.repeatCount);
                giftData.put("customRepeat", repeatBean.toJsonObject());
                this.startRepeatCountdown(false);
            } else {
                final long now = System.currentTimeMillis() - this.burstsBean.lastSendTime;
                // Uses the increment reported by the burst view when there is one; otherwise it
                // adds 1.
                final int addRepeatNum = (this.burstsBean.addRepeatNum > 0) ? this.burstsBean.addRepeatNum : 1;
                // Start a new combo when the repeat window elapsed or the previous one finished
                if (now > getRepeatWindowMs() || this.burstsBean.hadFinish) {
                    this.burstsBean.repeatCount = addRepeatNum;
                    this.burstsBean.hadFinish = false;
                    this.burstsBean.repeatId = createRepeatId(getRoomIdOrEmpty(), getGiftIdOrEmpty());
                    this.repeatSendCount = 0;
                } else {
                    this.burstsBean.repeatCount += addRepeatNum;
                    ++this.repeatSendCount;
                }
                LogManager.getInstance().log("giftviewSendclick", "发送连发礼物-----repeatBean.number=" + this.burstsBean.repeatCount);
                this.repeatId = this.burstsBean.repeatId;
                giftData.put("repeatId", this.burstsBean.repeatId);
                giftData.put("repeatNum", this.burstsBean.repeatCount);
                // "keepRepeat" carries only this send's increment, while "repeatNum" carries the
                // running total.
                final JSONObject keepObject = new JSONObject();
                keepObject.put("number", addRepeatNum);
                giftData.put("keepRepeat", keepObject);
                // The countdown restarts before the too-fast check, so even a rejected send
                // extends the window.
                this.startRepeatCountdown(true);
                // The reported increment is used up by this send.
                this.burstsBean.addRepeatNum = 0;
                // A too-fast send returns null without updating lastSendTime, so the gap is still
                // measured from the last accepted send.
                if (now < (long) (this.delaySeconds * 1000.0f)) {
                    LogManager.getInstance().log("giftviewSendclick", "发送连发礼物太快，延时策略执行");
                    if (this.repeatSendCount % 20 == 1) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_repeat_too_fast));
                    }
                    if (this.burstsBean.repeatCount > 1) {
                        --this.burstsBean.repeatCount;
                    }
                    return null;
                }
                this.burstsBean.lastSendTime = System.currentTimeMillis();
            }
            final String proomId = this.getProomIdOrEmpty();
            // The proom id is added only when it is non-empty.
            if (!TextUtils.isEmpty(proomId)) {
                giftData.put("proomid", proomId);
            }
            giftData.put("business_level_1", ProomStateGetter.businessLevel1);
            giftData.put("business_level_2", ProomStateGetter.businessLevel2);
            giftData.put("business_level_3", ProomStateGetter.businessLevel3);
        } catch (Exception e) {
        }
        return giftData;
    }

    private void sendNormalGift() {
        if (listener != null) {
            // Builds the keep-repeat payload and sends it from the repeat-send button as the
            // source view.
            listener.onSendGift(this.sendRepeatButton, this.buildGiftJson(null));
        }
    }

    /**
     * While proxying, the proxy button stays enabled. The selector loses its background and its
     * number and arrow, and cancelling the timer runs its onFinish.
     */
    void disableControls() {
        sendButtonArea.setEnabled(false);
        if (!proxying) {
            proxyButton.setEnabled(false);
        }
        repeatSelector.setEnabled(false);
        sendRepeatButton.setEnabled(false);
        repeatSelector.setBackground(null);
        numberText.setVisibility(View.INVISIBLE);
        arrowIcon.setVisibility(View.INVISIBLE);
        cancelRepeatTimer();
    }

    void enableSendButton() {
        sendButtonArea.setEnabled(true);
    }

    /**
     * Turns all controls back on, resets the selected amount to the default of 1, and starts fresh
     * combo state for a repeatable item.
     */
    void enableControls() {
        sendButtonArea.setEnabled(true);
        proxyButton.setEnabled(true);
        repeatSelector.setEnabled(true);
        sendRepeatButton.setEnabled(true);
        repeatSelector.setBackgroundResource(selectorBackground);
        numberText.setVisibility(View.VISIBLE);
        arrowIcon.setVisibility(View.VISIBLE);
        selectedRepeatBean.cloneOwner(defaultRepeatBean);
        setNumberText(String.valueOf(defaultRepeatBean.number));
        resetRepeatState(getCurrentItem());
    }

    /**
     * Length of a combo window in milliseconds. It is used both for the timer and for deciding
     * whether a send continues the combo.
     */
    public int getRepeatWindowMs() {
        return 5000;
    }

    /**
     * The picked item changed: a running combo of the last item ends (its server callback goes
     * out) and a repeatable item starts a new combo id.
     */
    void refreshButtons() {
        resetRepeatState(getCurrentItem());
    }

    /** The selected item's count or state changed: its details are shown again. */
    void refreshSelectedItem() {
        bindItemDetails(getCurrentItem());
    }

    /** The repeat list belongs to the item on the page that was left. */
    void onPageChanged() {
        dismissRepeatPopup();
    }

    void hideDescAndIntro() {
        descText.setVisibility(View.INVISIBLE);
        introText.setVisibility(View.GONE);
    }

    /**
     * Registers this view as an observer and shares the same subject with the burst view.
     * unregisterObserver removes it again.
     */
    void setEventSubject(GiftEventSubject subject) {
        eventSubject = subject;
        if (eventSubject != null) {
            eventSubject.addObserver(this);
            burstView.setEventSubject(eventSubject);
        }
    }

    /**
     * Also runs on detach, so a pending combo callback fires even when the view goes away.
     */
    public void unregisterObserver() {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        this.cancelRepeatTimer();
    }

    void resetProxyViews() {
        avatarView.setVisibility(View.GONE);
        proxyButton.setVisibility(View.INVISIBLE);
        actionLabel.setText("使用");
        this.cancelRepeatTimer();
    }

    public void setListener(BackpackBottomListener listener) {
        this.listener = listener;
    }

    public void setRepeatBeans(List<GiftCustomRepeatBean> list) {
        // Copies the entries into the view's own list; null leaves it empty.
        repeatBeans.clear();
        if (list != null) {
            repeatBeans.addAll(list);
        }
    }

    /**
     * Amount mode shows the selector and repeat button in place of the plain send area, and resets
     * the selection to the default amount.
     */
    public void setAmountMode(boolean showAmount) {
        if (showAmount) {
            amountContainer.setVisibility(VISIBLE);
            sendButtonArea.setVisibility(GONE);
            selectedRepeatBean.cloneOwner(defaultRepeatBean);
            setNumberText(String.valueOf(defaultRepeatBean.number));
        } else {
            amountContainer.setVisibility(GONE);
            sendButtonArea.setVisibility(VISIBLE);
        }
    }

    /**
     * Showing the proxy defers to updateProxyUi. Hiding it returns the label to "use" and hides
     * the avatar.
     */
    void setProxyState(boolean showProxy,AuchorBean bean,boolean isKeep){
        if (showProxy) {
            proxyButton.setVisibility(View.VISIBLE);
            this.updateProxyUi(bean,isKeep);
        } else {
            avatarView.setVisibility(View.GONE);
            proxyButton.setVisibility(View.INVISIBLE);
            actionLabel.setText("使用");
        }
    }

    public void cancelRepeatTimer(){
        if (this.repeatTimer != null) {
            // onFinish is called directly before cancel, so the server callback, hiding the burst
            // view and resetting the count also happen when the timer is stopped early.
            this.repeatTimer.onFinish();
            this.repeatTimer.cancel();
            this.repeatTimer = null;
        }
    }
    /**
     * With an anchor, its avatar loads and the button reads "cancel". Without one, the labels
     * return to "use" and "proxy". isKeep leaves the button's enabled state as it is instead of
     * disabling it.
     */
    void updateProxyUi(AuchorBean bean,boolean isKeep){
        if (bean != null) {
            GlideImageLoader.Companion.getInstance().loadImage(bean.avatar, this.avatarView);
            this.avatarView.setVisibility(View.VISIBLE);
            actionLabel.setText("代送");
            proxyButton.setText("取消");
            proxyButton.setBackgroundResource(com.bralefen.im.R.drawable.drawable_gift_bottom_proxy);
            proxyButton.setEnabled(true);
            this.proxying = true;
        } else {
            this.proxying = false;
            avatarView.setVisibility(View.GONE);
            actionLabel.setText("使用");
            proxyButton.setText("代送");
            proxyButton.setBackgroundResource(com.bralefen.resources.R.drawable.drawable_gift_bottom_proxyable);
            if (!isKeep) {
                proxyButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onGiftEvent(final GiftEvent event) {
        if (event == null) {
            return;
        }
        // Both handled event types stop the combo timer the same way; other types are ignored.
        switch (event.type) {
            case CLOSE_SEND_BUTTON:{
                this.cancelRepeatTimer();
                break;
            }
            case STOP_REPEAT_TIMER: {
                this.cancelRepeatTimer();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The description always shows the expiry string. It is clickable with an arrow when desc_url
     * is set, clickable without an arrow when use_schema contains "purchase", and not clickable
     * otherwise. The introduction is shown only when it is non-empty.
     */
    void bindItemDetails(BackpackItem item){
        if (item == null) {
            return;
        }

        String model = item.expire_time_str;
        if (!TextUtils.isEmpty(item.desc_url)) {
            descText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.bralefen.gift.R.drawable.selector_gift_right_arrow, 0);
            descText.setVisibility(View.VISIBLE);
            descText.setOnClickListener(this);
        } else if (!TextUtils.isEmpty(item.use_schema) && item.use_schema.contains("purchase")) {
            descText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            descText.setVisibility(View.VISIBLE);
            descText.setOnClickListener(this);
        } else {
            descText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            descText.setVisibility(View.VISIBLE);
            descText.setOnClickListener(null);
        }

        descText.setText(model);
        if (!TextUtils.isEmpty(item.introduction)) {
            introText.setText(item.introduction);
            introText.setVisibility(View.VISIBLE);
        } else {
            introText.setVisibility(View.GONE);
        }

    }

    @Override
    public void handleMessage(final Message msg) {
        // Skips the refresh once the host activity is finishing.
        if (this.isActivityFinished()) {
            return;
        }
        if (msg.what == 1) {
            // Removes queued copies of message 1 before refreshing, so burst refreshes do not pile
            // up.
            this.handler.removeMessages(1);
            this.burstView.refreshBurst();
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // The plain send area sends with a null payload. The repeat-send button sends
        // buildGiftJson(selectedRepeatBean), which can also be null.
        if (id == R.id.backpack_send_area) {
            if(this.listener != null){
                this.listener.onSendGift(v,null);
            }
        } else if(id == R.id.backpack_proxy_button){
            if(this.listener != null){
                this.listener.onProxyClick(v);
            }
        }else if(id == R.id.backpack_desc){
            if(this.listener != null){
                this.listener.onDescClick(v);
            }
        } else if (id == R.id.repeat_selector) {
            requestRepeatList(this.repeatSelector);
        } else if (id == R.id.repeat_send_button) {
            if (this.listener != null) {
                this.listener.onSendGift(v,this.buildGiftJson(selectedRepeatBean));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterObserver();
    }

    /**
     * Returns the bar to its empty state: no proxy, all controls disabled, and the description and
     * introduction hidden.
     */
    void resetViews() {
        avatarView.setVisibility(View.GONE);
        proxyButton.setVisibility(View.INVISIBLE);
        actionLabel.setText("使用");
        disableControls();
        descText.setVisibility(View.INVISIBLE);
        introText.setVisibility(View.GONE);
    }

    /**
     * The host supplies the selected item and the room, gift and proom ids, and handles send,
     * description and proxy clicks.
     */
    public interface BackpackBottomListener {
        void onSendGift(View view,JSONObject json);

        void onDescClick(View view);

        void onProxyClick(View view);

        BackpackItem getBackpackItem();

        String getRoomId();

        String getGiftId();

        String getProomId();

        String getAuthorUid();
    }
}
