/*
 * Keeps one shared registry of do-not-disturb scenes and uses it to hold back or show push
 * activity dialogs. Scene ids live in three stores: disturbCases holds preset ordinary scenes,
 * disturbCasesEx holds stronger scenes, and three H5 sets are reported together to listeners as
 * scene 22. saveDialogBean either shows a dialog at once or queues it in pendingDialogs. Clearing
 * a scene, unblocking, or calling scheduleDialogCheck posts message 102 to a main-looper handler,
 * and handleMessage then pops and shows one queued dialog if nothing holds it back. One listener
 * list hears per-scene changes; a second hears an aggregate on/off watcher state.
 */
package com.bralefen.base.disturb;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.event.FansGroupEventBus;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.FourChoseOneManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DialogDisturbWatcher implements WeakHandler.IHandler {
    public static final String TAG = "DialogDisturbWatcher";

    /**
     * The single shared watcher, created on the first getInstance call.
     */
    private static DialogDisturbWatcher instance;

    /**
     * Maps scene id to on/off for the ordinary scenes. updateDisturbState compares against the
     * stored value, so it expects the id to be one of the keys preset in the static block.
     */
    private static volatile HashMap<Integer, Boolean> disturbCases = new HashMap<>();

    /**
     * Stronger scenes. Any true entry makes isExDisturbing true, which holds back queued dialogs
     * in all three is*Disturbing checks and sends runnow dialogs to the queue.
     * updateDisturbStateEx may add keys at runtime.
     */
    private static volatile HashMap<Integer, Boolean> disturbCasesEx = new HashMap<>();

    /**
     * H5 scenes that hold back queued dialogs through isDisturbing but, unlike the other two H5
     * sets, never drive the watcher state.
     */
    private static volatile Set<Integer> h5DisturbCases = new HashSet<>();

    /**
     * H5 full scenes. Every is*Disturbing check and updateWatcherState read this set.
     */
    private static volatile Set<Integer> h5FullDisturbCases = new HashSet<>();
    /**
     * H5 dialog scenes. These drive the watcher state, isDialogCaseDisturbing and isAnyDisturbing,
     * but isDisturbing does not read this set, so they do not stop the queue from draining.
     */
    private static volatile Set<Integer> h5DialogDisturbCases = new HashSet<>();

    //是否是直播间
    private volatile boolean liveRoomVisible = true;

    /**
     * Queued dialogs, popped from the head. Guarded by its own monitor rather than the watcher's,
     * because saveDialogBean and handleMessage are not synchronized methods.
     */
    private final LinkedList<PushActiveDialogBean> pendingDialogs = new LinkedList<>();

    /**
     * Bound to the main looper, so every message 102, and thus showDialog for queued items, runs
     * on the UI thread whichever thread posted it.
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Per-scene listeners. Guarded by the watcher's monitor and copied before each notify.
     */
    private final List<DialogDisturbStateChangedListener> stateListeners = new ArrayList<>();
    /**
     * Aggregate listeners, told true or false when dialog or H5 disturbance turns on or off.
     */
    public List<DisturbWatcherStateChangedListener> watcherListeners = new ArrayList<>();
    /**
     * Last state sent by updateDialogDisturbState; h5DisturbActive is the last state sent by
     * updateWatcherState. The two are tracked independently.
     */
    private boolean dialogDisturbActive = false;
    private boolean h5DisturbActive = false;

    static {
        // 各免打扰场景默认关闭
        disturbCases.put(0, false);
        disturbCases.put(1, false);
        disturbCases.put(2, false);
        disturbCases.put(3, false);
        disturbCases.put(4, false);
        disturbCases.put(7, false);
        disturbCases.put(9, false);
        disturbCases.put(10, false);
        disturbCases.put(11, false);
        disturbCases.put(12, false);
        disturbCases.put(13, false);
        disturbCases.put(14, false);
        disturbCases.put(15, false);
        disturbCases.put(16, false);
        disturbCases.put(18, false);
        disturbCases.put(19, false);
        disturbCases.put(20, false);
        disturbCases.put(21, false);

        // Scene 17 is the only preset strong scene, and it starts off.
        disturbCasesEx.put(17, false);
    }

    /**
     * Double-checked creation under the class lock; later calls return the same object.
     */
    public static DialogDisturbWatcher getInstance() {
        if (instance == null) {
            synchronized (DialogDisturbWatcher.class) {
                if (instance == null) {
                    instance = new DialogDisturbWatcher();
                }
            }
        }
        return instance;
    }

    // 更新免打扰的状态
    public synchronized void updateDisturbState(int disturb, boolean state) {
        LogManagerLite.getInstance().logWithTag(TAG,
                getCaseDescription(disturb) + " updateDisturbState disturb: " + disturb + " state: " + state);

        // Unboxes the stored value, so disturb must be a preset key. A real change notifies
        // per-scene listeners, and turning a scene off posts message 102 after 1000 ms so a
        // held-back dialog can get its turn.
        boolean disturbState = disturbCases.get(disturb);
        if (disturbState != state) {
            disturbCases.put(disturb, state);
            notifyStateListeners(disturb, state);
            // 免打扰解除后延迟检查待弹出的弹窗
            if (!state) {
                Message msg = Message.obtain();
                msg.what = 102;
                handler.sendMessageDelayed(msg, 1000);
            }
            // Recomputes the aggregate dialog state, which only acts when disturb is one of the
            // dialog scenes 2, 7, 19, 20 or 21.
            updateDialogDisturbState(disturb);
        }
    }

    /**
     * 免打扰扩展，判断那些地方不可以弹运营弹窗
     *
     * @param disturb 场景
     * @param state   状态
     */
    public synchronized void updateDisturbStateEx(int disturb, boolean state) {
        LogManagerLite.getInstance().logWithTag(TAG, getCaseDescription(disturb) + " updateDisturbStateEx disturb: " + disturb + " state: " + state);

        // For a known key, it acts only on a real change. An unknown key is stored and announced
        // unconditionally, so a first call with false still notifies listeners and schedules a
        // check.
        if (disturbCasesEx.containsKey(disturb)) {
            boolean disturbState = disturbCasesEx.get(disturb);
            if (disturbState != state) {
                disturbCasesEx.put(disturb, state);
                notifyStateListeners(disturb, state);
                // Unlike updateDisturbState, no watcher state is recomputed on this path.
                if (!state) {
                    Message msg = Message.obtain();
                    msg.what = 102;
                    handler.sendMessageDelayed(msg, 1000);
                }
            }
        } else {
            disturbCasesEx.put(disturb, state);
            notifyStateListeners(disturb, state);
            if (!state) {
                Message msg = Message.obtain();
                msg.what = 102;
                handler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    //是否是直播间
    public void setLiveRoomVisible(boolean isVisible) {
        // showDialog reads this together with AppEnvLite.isInLiveRoom before showing type 178
        // dialogs.
        liveRoomVisible = isVisible;
    }

    // 注册监听时补发当前已生效的免打扰场景
    public synchronized void addDisturbStateListener(DialogDisturbStateChangedListener l) {
        // Ignores null and duplicate listeners. A new listener is immediately replayed every scene
        // that is on, including the strong ones, plus scene 22 when any H5 set is non-empty.
        // Scenes that are off are not replayed.
        if (l != null && !stateListeners.contains(l)) {
            stateListeners.add(l);
            for (Map.Entry<Integer, Boolean> entry : disturbCases.entrySet()) {
                if (entry.getValue()) {
                    l.onDisturbStateChanged(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<Integer, Boolean> entry : disturbCasesEx.entrySet()) {
                if (entry.getValue()) {
                    l.onDisturbStateChanged(entry.getKey(), true);
                }
            }
            if (hasAnyH5Case()) {
                l.onDisturbStateChanged(22, true);
            }
        }
    }

    /**
     * This combined non-emptiness is the state reported as scene 22.
     */
    private boolean hasAnyH5Case() {
        return !h5DisturbCases.isEmpty() || !h5DialogDisturbCases.isEmpty() || !h5FullDisturbCases.isEmpty();
    }

    /**
     * The scenes that updateDialogDisturbState and isAnyDisturbing count. isDialogCaseDisturbing
     * uses the narrower list 19, 7 and 2.
     */
    synchronized private boolean isDialogCase(int caseId) {
        return (caseId == 19
                || caseId == 7
                || caseId == 20
                || caseId == 21
                || caseId == 2
        );

    }

    private void notifyStateListeners(int disturb, boolean state) {
        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without breaking the loop.
        List<DialogDisturbStateChangedListener> tempList = new ArrayList<>(stateListeners);
        for (DialogDisturbStateChangedListener listener : tempList) {
            listener.onDisturbStateChanged(disturb, state);
        }
    }

    // H5场景整体状态变化时以场景22通知
    private void notifyH5Change(boolean originState) {
        // Callers capture originState before changing a set, and scene 22 is sent only when the
        // combined emptiness flips. For example, adding a second case while one is already present
        // sends nothing.
        boolean currentState = hasAnyH5Case();
        if (originState != currentState) {
            notifyStateListeners(22, currentState);
        }
    }

    /**
     * A new id recomputes the watcher state. A duplicate id changes nothing, and notifyH5Change
     * then sends nothing either.
     */
    synchronized public void addH5DialogDisturbCase(int disturb) {
        boolean originState = hasAnyH5Case();
        if (!h5DialogDisturbCases.contains(disturb)) {
            h5DialogDisturbCases.add(disturb);
            updateWatcherState();
        }
        notifyH5Change(originState);
    }

    /**
     * Unlike the dialog and full sets, changes here never touch the watcher state.
     */
    synchronized public void addH5DisturbCase(int disturb) {
        boolean originState = hasAnyH5Case();
        if (!h5DisturbCases.contains(disturb)) {
            h5DisturbCases.add(disturb);
        }
        notifyH5Change(originState);
    }

    synchronized public void addH5FullDisturbCase(int disturb) {
        boolean originState = hasAnyH5Case();
        if (!h5FullDisturbCases.contains(disturb)) {
            h5FullDisturbCases.add(disturb);
            updateWatcherState();
        }
        notifyH5Change(originState);
    }

    /**
     * Removal matches by equals; a listener that is not present is ignored.
     */
    synchronized public void removeDisturbStateListener(DialogDisturbStateChangedListener l) {
        if (l != null) {
            stateListeners.remove(l);
        }
    }

    /**
     * A real removal recomputes the watcher state but, unlike the other two H5 removals, schedules
     * no queue check, matching the fact that this set never holds back the queue.
     */
    synchronized public void removeH5DialogDisturbCase(int disturb) {
        boolean originState = hasAnyH5Case();
        boolean result = h5DialogDisturbCases.remove(disturb);
        if (result) {
            updateWatcherState();
        }
        notifyH5Change(originState);
    }

    /**
     * A real removal posts a check after 1000 ms, because this set holds back queued dialogs
     * through isDisturbing.
     */
    synchronized public void removeH5DisturbCase(int disturb) {
        boolean originState = hasAnyH5Case();
        boolean result = h5DisturbCases.remove(disturb);
        if (result) {
            Message msg = Message.obtain();
            msg.what = 102;
            handler.sendMessageDelayed(msg, 1000);
        }
        notifyH5Change(originState);
    }

    /**
     * A real removal both schedules the delayed check and recomputes the watcher state.
     */
    synchronized public void removeH5FullDisturbCase(int disturb) {
        boolean originState = hasAnyH5Case();
        boolean result = h5FullDisturbCases.remove(disturb);
        if (result) {
            Message msg = Message.obtain();
            msg.what = 102;
            handler.sendMessageDelayed(msg, 1000);
            updateWatcherState();
        }
        notifyH5Change(originState);
    }

    /**
     * 将push弹窗新增到列表中，以便在合适的时机被弹出
     */
    public void saveDialogBean(PushActiveDialogBean dialog) {
        // dialog must not be null, since its fields are read first. A mode other than discard,
        // runnow or append passes all three branches and the dialog is neither shown nor queued.
        LogManagerLite.getInstance().logWithTag(TAG, "saveDialogBeans dialogBean scheme " + dialog.scheme);
        //补充默认值
        if (TextUtils.isEmpty(dialog.mode)) {
            dialog.mode = "append";
        }
        if (TextUtils.equals("discard", dialog.mode)) {
            LogManagerLite.getInstance().logWithTag(TAG, "免打扰模式：MODE_DISCARD，丢弃");
            return;
        }

        // Ordinary scenes do not stop runnow. Only a strong scene, the blocked flag or background
        // state send the dialog to the head of the queue with an immediate check, and that check
        // shows it later once all of those have cleared.
        if (TextUtils.equals("runnow", dialog.mode)) {
            //是否处于免打扰
            boolean forceRunnow = isExDisturbing();
            LogManagerLite.getInstance().logWithTag(TAG, "免打扰模式：MODE_RUNNOW，立即显示 强力免打扰=" + forceRunnow);
            if (forceRunnow || blocked || AppEnvLite.isBackground()) {
                synchronized (pendingDialogs) {
                    //立即插入并验证
                    pendingDialogs.add(0, dialog);
                }
                Message msg = Message.obtain();
                msg.what = 102;
                handler.sendMessage(msg);
            } else {
                // Runs on the caller's thread, not through the handler.
                showDialog(dialog);
            }
        }

        // Append only queues and posts nothing, so the dialog waits for the next message 102. A
        // start-up dialog goes to the head unless another start-up dialog is already queued, in
        // which case it goes to the tail.
        if (TextUtils.equals("append", dialog.mode)) {
            LogManagerLite.getInstance().logWithTag(TAG, "免打扰模式：MODE_APPEND，追加");
            synchronized (pendingDialogs) {
                if (dialog.fromStartUp && !hasStartUpDialog()) {
                    pendingDialogs.add(0, dialog);
                } else {
                    pendingDialogs.add(dialog);
                }
            }
        }
    }

    /**
     * 直接显示push的弹窗
     */
    private void showDialog(PushActiveDialogBean dialogBean) {
        // endtime is compared in seconds. An expired dialog is skipped and a fresh check is posted
        // so the next one gets its turn. After a successful show, no further check is posted from
        // here.
        long curTime = System.currentTimeMillis() / 1000;
        if (curTime > dialogBean.endtime) {
            LogManagerLite.getInstance().logWithTag(TAG, "免打扰模式showAcitivtDialogFromDisturbMode 弹窗过期，下一个,curtime:" + curTime + ",endtime:" + dialogBean.endtime);
            Message msg = Message.obtain();
            msg.what = 102;
            handler.sendMessage(msg);
            return;
        }
        // Type 888888 is not displayed here; an event carrying the author id is posted on the
        // event bus instead.
        if (dialogBean.mType == 888888) {
            FansGroupEventBus eventBus = new FansGroupEventBus(dialogBean.mAuthorId);
            EventBusManager.getInstance().getBus().post(eventBus);
        } else if (dialogBean.mType == 178) {
            // Type 178 needs both the setLiveRoomVisible flag and the environment's live-room
            // check. Otherwise it is dropped and only logged, not requeued. A blank or invalid
            // scheme is dropped without a log.
            if (liveRoomVisible && AppEnvLite.isInLiveRoom()) {
                if (!TextUtils.isEmpty(dialogBean.scheme) && StringUtilsLite.isValidUrl(dialogBean.scheme)) {
                    JumpUtils.H5Dialog.build(dialogBean.scheme).setInLiveRoom(true).setAuthorId(dialogBean.mAuthorId).setRelateId(dialogBean.mRelateId).show();
                }
            } else {
                synchronized (pendingDialogs) {
                    LogManagerLite.getInstance().logWithTag(TAG, "免打扰模式下弹178消息，但是不在直播间");
                    return;
                }

            }
        } else {
            // All other types are routed by method: inner opens a full H5 page, half_inner opens a
            // half-screen transparent one, and anything else opens an H5 dialog.
            if (TextUtils.equals(dialogBean.method, "inner")) {
                JumpUtils.H5Inner.withUrl(dialogBean.scheme).open();
            } else if (TextUtils.equals(dialogBean.method, "half_inner")) {
                JumpUtils.H5Inner halfWindow = JumpUtils.SubscriptH5Inner.create(dialogBean.scheme);
                halfWindow.setHalfScreen(true);
                halfWindow.setLandscape(DisplayUtils.isLandscape());
                HashMap<String, Object> cardMap = dialogBean.postcard;
                if (cardMap != null) {
                    // Defaults to 0.5 and stays there if the stored value is not a Float or is
                    // null, because the cast or unboxing then throws and the catch resets it.
                    float H5_DIALOG_RATIO = 0.5f;
                    try {
                        if (cardMap.containsKey("dialog_ratio")) {
                            H5_DIALOG_RATIO = (Float) cardMap.get("dialog_ratio");
                        }
                    } catch (Exception e) {
                        H5_DIALOG_RATIO = 0.5f;
                    }
                    halfWindow.setDialogRatio(H5_DIALOG_RATIO);
                    // Applied only when the key exists; a value that fails to cast leaves it true.
                    if (cardMap.containsKey("is_hwratio")) {
                        boolean H5_HEIGHT_RATIO = true;
                        try {
                            H5_HEIGHT_RATIO = (Boolean) cardMap.get("is_hwratio");
                        } catch (Exception e) {
                            // 取值失败时保持默认值
                        }
                        halfWindow.setHwRatio(H5_HEIGHT_RATIO);
                    }
                }
                halfWindow.setShowTitle(false);
                halfWindow.setTransparent(true);
                halfWindow.setOption(true);
                halfWindow.open();
            } else {
                // Type 314 is gated by FourChoseOneManager: skipped when canShow is false,
                // otherwise marked as shown before opening.
                if (dialogBean.mType == 314) {
                    if (!FourChoseOneManager.canShow()) {
                        return;
                    }
                    FourChoseOneManager.markShown();
                }
                // extendsData is set by parse when the push had a url, and the whole push JSON
                // then goes along with the scheme.
                if (!TextUtils.isEmpty(dialogBean.extendsData)) {
                    JumpUtils.H5Dialog.buildWithData(dialogBean.scheme, dialogBean.extendsData).showIn(AppEnvLite.getContext());
                } else {
                    JumpUtils.H5Dialog.build(dialogBean.scheme).showIn(AppEnvLite.getContext());
                }
            }
        }
    }

    /**
     * 队列中是否已有启动弹窗
     */
    private boolean hasStartUpDialog() {
        // Called under the pendingDialogs lock from saveDialogBean; null entries are skipped.
        for (PushActiveDialogBean dialog : pendingDialogs) {
            if (dialog != null && dialog.fromStartUp) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports only transitions of h5DisturbActive: false when both the dialog and full sets are
     * empty, true when either has an entry. For example, adding a first full case while off sends
     * true, and adding a second sends nothing. h5DisturbCases is not read.
     */
    public synchronized void updateWatcherState() {
        if (h5DialogDisturbCases.isEmpty() && h5FullDisturbCases.isEmpty()) {
            for (int i = 0; i < watcherListeners.size(); i++) {
                if (h5DisturbActive) {
                    watcherListeners.get(i).onWatcherStateChanged(false);
                }
            }
            h5DisturbActive = false;
            return;
        }
        if (!h5DialogDisturbCases.isEmpty()) {
            for (int i = 0; i < watcherListeners.size(); i++) {
                if (!h5DisturbActive) {
                    watcherListeners.get(i).onWatcherStateChanged(true);
                }
            }
            h5DisturbActive = true;
            return;
        }
        if (!h5FullDisturbCases.isEmpty()) {
            for (int i = 0; i < watcherListeners.size(); i++) {
                if (!h5DisturbActive) {
                    watcherListeners.get(i).onWatcherStateChanged(true);
                }
            }
            h5DisturbActive = true;
            return;
        }


    }

    /**
     * Not synchronized, does not filter duplicates, and does not replay the current state, so a
     * late listener hears nothing until the next transition.
     */
    public void addDisturbWatcherListener(DisturbWatcherStateChangedListener l) {
        if (l != null) {
            watcherListeners.add(l);
        }
    }

    /**
     * Only dialog scenes trigger a recompute, but the recomputed state counts every scene that is
     * on in disturbCases, not only dialog scenes.
     */
    synchronized public void updateDialogDisturbState(int disturb) {
        if (isDialogCase(disturb)) {
            for (Map.Entry<Integer, Boolean> entry : disturbCases.entrySet()) {
                if (entry.getValue()) {
                    for (int i = 0; i < watcherListeners.size(); i++) {
                        if (!dialogDisturbActive) {
                            watcherListeners.get(i).onWatcherStateChanged(true);
                            dialogDisturbActive = true;
                            return;
                        }
                    }
                }
            }
            for (int i = 0; i < watcherListeners.size(); i++) {
                if (dialogDisturbActive) {
                    watcherListeners.get(i).onWatcherStateChanged(false);
                    dialogDisturbActive = false;
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Holds the queue lock while checking and showing, so saveDialogBean waits meanwhile. Each
        // message shows at most one dialog.
        int what = msg.what;
        synchronized (pendingDialogs) {
            if (102 == what) {
                if (canShowPendingDialog()) {
                    PushActiveDialogBean pendingDialog = pendingDialogs.pop();
                    showDialog(pendingDialog);
                }
            }
        }
    }

    /**
     * Requires a non-empty queue, no block, no disturbance according to isDisturbing, and the app
     * in the foreground.
     */
    private boolean canShowPendingDialog() {
        if (pendingDialogs.size() <= 0) return false;
        if (blocked) return false;
        if (isDisturbing()) return false;
        return !AppEnvLite.isBackground();
    }

    /**
     * Messages already posted afterwards find an empty queue and do nothing.
     */
    public void clearPendingDialogs() {
        synchronized (pendingDialogs) {
            pendingDialogs.clear();
        }
    }

    /**
     * On when any strong scene, any ordinary scene, or any entry in h5DisturbCases or
     * h5FullDisturbCases is on.
     */
    synchronized public boolean isDisturbing() {
        if(isExDisturbing()){
            return true;
        }
        for (Map.Entry<Integer, Boolean> entry : disturbCases.entrySet()) {
            if (entry.getValue()) {
                return true;
            }
        }
        if (!h5DisturbCases.isEmpty()) {
            return true;
        }
        return !h5FullDisturbCases.isEmpty();
    }

    /**
     * A narrower view: strong scenes, only ordinary scenes 19, 7 and 2, and the H5 dialog and full
     * sets.
     */
    synchronized public boolean isDialogCaseDisturbing() {
        if(isExDisturbing()){
            return true;
        }
        for (Map.Entry<Integer, Boolean> entry : disturbCases.entrySet()) {
            if (entry.getValue() && (entry.getKey() == 19
                    || entry.getKey() == 7
                    || entry.getKey() == 2)) {
                return true;
            }
        }
        if (!h5DialogDisturbCases.isEmpty()) {
            return true;
        }
        return !h5FullDisturbCases.isEmpty();
    }

    /**
     * Same as isDialogCaseDisturbing but uses every scene from isDialogCase, so scenes 20 and 21
     * also count.
     */
    synchronized public boolean isAnyDisturbing() {
        if(isExDisturbing()){
            return true;
        }
        for (Map.Entry<Integer, Boolean> entry : disturbCases.entrySet()) {
            if (entry.getValue() && isDialogCase(entry.getKey())) {
                return true;
            }
        }
        if (!h5DialogDisturbCases.isEmpty()) {
            return true;
        }
        return !h5FullDisturbCases.isEmpty();
    }

    /**
     * True when any strong scene is on; an empty map gives false.
     */
    public boolean isExDisturbing() {
        if (!disturbCasesEx.isEmpty()) {
            for (Map.Entry<Integer, Boolean> entry : disturbCasesEx.entrySet()) {
                if (entry.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts an immediate check to the main-looper handler; can be called from any thread.
     */
    public void scheduleDialogCheck() {
        Message msg = Message.obtain();
        msg.what = 102;
        handler.sendMessage(msg);
    }

    /**
     * Used only for log text. Ids without a case, such as 17 and 18, print as unknown.
     */
    private static String getCaseDescription(int key) {
        switch (key) {
            case 0:
                return "房间内（包含语音房、派对房等)键盘弹起";
            case 1:
                return "房间内（包含语音房、派对房等）礼物面板弹起";
            case 2:
                return "房间内（包含语音房、派对房等）充值面板（半屏）";
            case 3:
                return "房间内（包含语音房、派对房等）mini卡弹出";
            case 4:
                return "房间内（包含语音房、派对房等）真爱团半屏弹出页";
            case 7:
                return "充值面板全屏";
            case 9:
                return "开播准备键盘弹起";
            case 10:
                return "开播准备直播时选择标签";
            case 11:
                return "开播准备设置开播美颜";
            case 12:
                return "开播准备设置直播频道";
            case 13:
                return "私信半屏弹出页";
            case 14:
                return "骑士团半屏框";
            case 15:
                return "迷你卡点击打招呼显示";
            case 16:
                return "未成年模式弹窗显示";
            case 19:
                return "开播准备页所有场景";
            case 20:
                return "直播结束页";
            case 21:
                return "直播简小窗模式";
            case 22:
                return "H5 全屏、半屏或 Dialog 页面";
            default:
                return "key:" + key + " " + "未知类型";
        }
    }

    // ---- The legacy room (LiveBase) calls this. ----

    private volatile boolean blocked;

    /** While blocked the room's dialogs wait; a room opening lifts it. */
    public void setBlocked(boolean blocked) {
        // Unblocking posts an immediate check so dialogs queued while blocked can show. Blocking
        // keeps the queue intact and only stops runnow dialogs from showing directly and the queue
        // from draining.
        this.blocked = blocked;
        if (!blocked) {
            scheduleDialogCheck();
        }
    }
}
