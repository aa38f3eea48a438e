/*
 * Builds an input panel that runs inside a dialog and has three edit modes: a comment mode with an
 * optional paid fly-screen (飞屏) option, a sticker-message mode, and a notice mode. The
 * constructors add a grey background view and inflate the keyboard layout once. `showKeyboard`
 * then opens the dialog, and every close path funnels through `dismissEditor` into `hideEditor`.
 * Send paths clear the field and post `Message` objects to the `targetHandler` set by
 * `attachHandler`; `editMode`, `feipingEnabled` and `inputMode` choose the route, the length
 * filter and the `arg1` value. A private `weakHandler` loop counts seconds down and shares
 * `remainingSeconds`, `countingDown` and `sendReady` with the methods that enable or relabel the
 * send button.
 */
package com.bralefen.views.emojiedit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.detail.Comment.FlyCommentManager.FlyBean;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.keybroad.KeyBroadGlobal;
import com.bralefen.keybroad.KeyBroadLayoutGlobal;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadLayout;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupportChatLayout;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack;
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadDialog;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.HotWordsPopMenu;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;

// 独立的键盘输入UI：评论（含飞屏）、送信息、@ 三种模式
public class EditFragment extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {

    public static final String TAG = "EditFragment";
    /**
     * Limit for normal comments; it is used both as an `InputFilter` length and as the hard cut in
     * the `TextWatcher` set up in `inflateViews`.
     */
    public static final int COMMENT_MAX_LENGTH = 140;
    public static final int NOTICE_MAX_LENGTH = 25;
    /**
     * When fly-screen is on, the length filter allows 20 characters; a hot word or comment longer
     * than `FEIPING_THRESHOLD` is cut back to 20 before sending, so text of 21 to 40 characters is
     * sent unchanged.
     */
    public static final int FEIPING_MAX_LENGTH = 20;
    public static final int FEIPING_THRESHOLD = 40;
    private static final int SHORT_MAX_LENGTH = 20;
    /**
     * The `MSG_*` values below are the `what` codes of messages posted to `targetHandler`.
     */
    public static final int MSG_SEND = 101;
    public static final int MSG_HIDE = 104;
    public static final int MSG_KEYBOARD_SHOWN = 105;
    public static final int MSG_STICKER_SEND = 110;
    public static final int MSG_NOTICE_SEND = 111;
    /**
     * `arg1` of a `MSG_SEND` message when fly-screen is on; `ARG_DEFAULT` is used otherwise.
     */
    public static final int ARG_FEIPING_SEND = 250;
    /**
     * `STATE_ONE` is the `arg1` of a notice message that carries text, and `STATE_THREE` is the
     * `arg1` of the message sent by the confirm button.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 1;
    public static final int MSG_EXTRA_114 = 114;
    public static final int MSG_EXTRA_115 = 115;
    public static final int STATE_THREE = 2;

    /**
     * Computed once when the class loads, from the application context: 220dp in pixels, the
     * starting height of the background view.
     */
    public static final int DEFAULT_HEIGHT = ImChatUitl.dip2px(BaseApplication.getContext(), 220.0F);

    /**
     * Values of `inputMode`. `TYPE_NORMAL` makes `sendText` show the invisibility dialog first,
     * while `TYPE_FEIPING` makes `setSendEnabled` and `startCountdown` return without acting.
     */
    public final static int TYPE_NORMAL = 1;
    public final static int TYPE_FEIPING = 2;

    public final static int ARG_DEFAULT = 233; // 默认

    /**
     * Picks which message `sendComment` posts and which empty-text toast `sendText` shows.
     */
    public static enum EditMode {
        COMMENT,//评论
        STICKER,//送信息
        NOTICE//@
    }

    private int inputMode = TYPE_NORMAL;
    /**
     * Drives the countdown loop with `what == 1` messages, which are delivered back to
     * `handleMessage` of this view.
     */
    private WeakHandler weakHandler = new WeakHandler(this);
    /**
     * True while the countdown loop keeps rescheduling itself; it is cleared when the count
     * reaches zero.
     */
    private boolean countingDown;
    /**
     * Set by `updateSendState`. While it is true, `updateCountdown` leaves the send button alone,
     * so loop ticks cannot overwrite the label.
     */
    private boolean sendReady;
    /**
     * The next count the loop will show. `updateSendState` reads it to label a disabled button.
     */
    private int remainingSeconds;

    private Button sendButton;

    private String statsSource;
    private String statsAnchorId;
    private String statsLiveId;

    // 对应于 表情
    //--------------对接 表情-----------------//
    private LinearLayout emojiPanel;//对应于 Emoji 面板
    private FaceView faceView;//实现 Emoji 面板相关


    /**
     * The `compactScreen` value from the previous `showKeyboard` call; a change between calls
     * resets `faceView`.
     */
    boolean compactMode = false;
    /**
     * True from `showKeyboard` until `hideEditor` runs.
     */
    private boolean dialogShowing = false;
    /**
     * Receiver of every outgoing message; while it is null, sends, hide notices and keyboard-shown
     * notices are dropped.
     */
    Handler targetHandler = null;
    //--------------对接用户信息-----------------//
    private TextView badgeView;
    //-------------对接键盘动画----------//
    private View closeView;
    /**
     * Host listener that gets keyboard height changes, view clicks and the final text when the
     * editor hides.
     */
    LiveRoomKeyBroadCallBack callBack;
    private View backgroundView;
    private Button modeSwitchButton;
    private View feipingPanel;
    RadioButton flyOptionFirst;
    RadioButton flyOptionSecond;
    RadioButton flyOptionThird;
    private TextView hotWordsView;
    private RadioGroup flyOptionGroup;

    //-------------------------------------//

    private KeyBroadMatchingSupportChatLayout keyboardLayout;
    private TextView confirmView;
    private HotWordsPopMenu hotWordsMenu;
    /**
     * Text given to the first fly option by `bindFlyOptions`; it is restored on that button when
     * the user has no fly cards.
     */
    private String flyOptionLabel;
    /**
     * Left padding in pixels (15dp) applied to fly options that are locked by user level.
     */
    private int optionPadding;
    private int pixelPadding;
    /**
     * Flipped by the mode switch button; it chooses the 20 or 140 character limit and the `arg1`
     * of sent comments.
     */
    private boolean feipingEnabled = false;
    /**
     * Holds the `amount` of the chosen fly option, not its `flyId`.
     */
    int selectedFlyId;
    String defaultHint;

    private EditMode editMode = EditMode.COMMENT;
    private View noticeBarView;
    /**
     * Draft text; it is refilled with emoji spans by `restoreDraft` and emptied by `sendComment`,
     * `clearInput` and an empty `setNoticeMode`.
     */
    private String pendingText = "";
    /**
     * Set at the start of `inflateViews`. If layout building fails before that point,
     * `restoreDraft` and `dismissEditor` return without acting.
     */
    private boolean initialized = false;


    BackEditText inputEdit;
    private KeyBroadLayout keyBoardView;
    LiveRoomKeyBroadDialog keyBroadDialog;
    NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private Button keyboardSwitchButton;
    /**
     * Passed to `keyboardLayout.bindModules` in `inflateViews`. It forwards keyboard state to
     * `callBack` and adds `KeyBroadGlobal.heightOffset` to any non-zero height: for example, a
     * 600px keyboard with an offset of 40 is reported as 640, while 0 stays 0.
     */
    private KeyBroadListener keyBroadListener = new KeyBroadListener() {
        @Override
        public void OnSoftKeyboardStateChangedForOther(boolean isopen, int keyBoardHeight) {
            // A fully closed keyboard (not open, height 0) dismisses the dialog, whose dismiss
            // listener then runs `dismissEditor`.
            if (!isopen && keyBoardHeight == 0) {
                keyBroadDialog.dismiss();
            }
            if (callBack != null) {
                if (compactMode) {
                    callBack.OnSoftKeyboardStateChangedForOther(isopen, keyBoardHeight != 0 ? (KeyBroadGlobal.heightOffset + keyBoardHeight) : 0);
                } else {
                    callBack.OnSoftKeyboardStateChangedForOther(isopen, keyBoardHeight != 0 ? (KeyBroadGlobal.heightOffset + keyBoardHeight) : 0);
                }
            }
            // Tells the host that the keyboard has opened, for example so it can react to the new
            // layout.
            if (isopen && targetHandler != null) {
                targetHandler.sendEmptyMessage(MSG_KEYBOARD_SHOWN);
            }
        }

        @Override
        public void OnSoftKeyboardStateChangedForViewMeasure(boolean isopen, int keyBoardHeight) {
            if (!isopen && keyBoardHeight == 0) {
                keyBroadDialog.dismiss();
            }
            if (callBack != null) {
                if (compactMode) {
                    callBack.OnSoftKeyboardStateChangedForViewMeasure(isopen, keyBoardHeight != 0 ? (KeyBroadGlobal.heightOffset + keyBoardHeight) : 0);
                } else {
                    callBack.OnSoftKeyboardStateChangedForViewMeasure(isopen, keyBoardHeight != 0 ? (KeyBroadGlobal.heightOffset + keyBoardHeight) : 0);
                }
            }
            if (isopen && targetHandler != null) {
                targetHandler.sendEmptyMessage(MSG_KEYBOARD_SHOWN);
            }
        }

        @Override
        public void keyBroadOnClick(View view, int type, int keyboardHeight, boolean isSwitch) {
            if (callBack != null) {
                callBack.keyBroadOnClick(view);
            }
        }
    };


    /**
     * Maps the checked radio id to the `FlyBean` stored as that button's tag. A locked option
     * carries no tag from `bindFlyOptions`, so checking it gives a null bean and changes nothing.
     */
    private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {

            FlyBean flyBean = null;
            switch (i) {
                case 2131232045://1
                    flyBean = (FlyBean) flyOptionFirst.getTag();
                    // Only the first option has its label refreshed, because its text depends on
                    // the fly-card count.
                    updateFlyOptionText();
                    break;
                case 2131232047://2
                    flyBean = (FlyBean) flyOptionSecond.getTag();
                    break;
                case 2131232048://3
                    flyBean = (FlyBean) flyOptionThird.getTag();
                    break;
            }

            // Records the chosen amount, makes the bean current in `FlyCommentManager` and resets
            // the hint. `setHintText` may swap that hint for the fly-card hint.
            if (flyBean != null) {
                selectedFlyId = flyBean.amount;
                FlyCommentManager.getInstance().setCurrentFly(flyBean);
                defaultHint = StringUtils.getString(2131299126, new Object[0]);
                setHintText(defaultHint);
            }
        }
    };
    /**
     * One-time guard: once any valid option has been bound, later `bindFlyOptions` calls return at
     * once.
     */
    private boolean flyOptionsBound = false;
    /**
     * Cleared by `showKeyboard`; apart from that it is read and written only through its
     * accessors.
     */
    private boolean autoVisible = true;

    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public boolean isAutoVisible() {
        return autoVisible;
    }

    public void setAutoVisible(boolean autoVisible) {
        this.autoVisible = autoVisible;
    }

    public void setCallBack(LiveRoomKeyBroadCallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Every constructor ends in `initSafely`, so a view built from code or from XML gets the same
     * layout.
     */
    public EditFragment(Context context) {
        super(context);
        initSafely();
    }

    public EditFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSafely();
    }

    public EditFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSafely();
    }

    @RequiresApi(api = 21)
    public EditFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSafely();
    }

    /**
     * Any failure is printed and swallowed. If the context is not an `Activity`, the view keeps
     * only its background view, and nothing is inflated.
     */
    private void initSafely() {
        try {
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background view (full width, since -1 is MATCH_PARENT, and `DEFAULT_HEIGHT` tall, pinned
     * to the bottom) is added before the `Activity` check, so it exists even when inflation is
     * refused. The dialog later needs an `Activity`, which is why a non-Activity context stops the
     * build.
     */
    private void buildLayout() throws Exception {
        backgroundView = new View(getContext());
        backgroundView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                DEFAULT_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(backgroundView, params);
        if (!(getContext() instanceof Activity)) {
            throw new Exception("load is not Activity");
        }
        setBackgroundVisible(false);
        inflateViews();
    }


    /**
     * Ignores zero or negative heights and the current height, so no layout pass is requested when
     * nothing changes.
     */
    public void setBackgroundHeight(int number) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
        if (number > 0 && layoutParams.height != number) {
            layoutParams.height = number;
            backgroundView.setLayoutParams(layoutParams);
        }

    }

    /**
     * The background view and this container are shown or hidden together. Showing also resizes
     * the background to the current keyboard height plus `bottomExtraHeight`.
     */
    public void setBackgroundVisible(boolean isShow) {
        if (isShow) {
            if (backgroundView.getVisibility() != View.VISIBLE) {
                backgroundView.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
            }
            setBackgroundHeight(KeyBroadLayoutGlobal.getCurrentHeight() + KeyBroadGlobal.bottomExtraHeight);
        } else {
            if (backgroundView.getVisibility() != View.GONE) {
                backgroundView.setVisibility(View.GONE);
                setVisibility(View.GONE);
            }
        }

    }


    /**
     * `Color.parseColor` accepts strings such as "#f2f2f2" and throws `IllegalArgumentException`
     * on an unknown format.
     */
    public void setContainerColor(String colorStr) {
        setBackgroundColor(Color.parseColor(colorStr));
    }

    public void setBackgroundViewColor(String colorStr) {
        backgroundView.setBackgroundColor(Color.parseColor(colorStr));
    }

    /**
     * The dialog is created once and reused. Its dismiss listener sends every dialog dismissal
     * through `dismissEditor`. The panel is 126dp tall on a compact screen and 220dp otherwise.
     */
    public void showKeyboard(boolean compactScreen) {
        dialogShowing = true;
        setAutoVisible(false);
        if (null == keyBroadDialog) {
            keyBroadDialog = new LiveRoomKeyBroadDialog((Activity) getContext(), this);
            keyBroadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    EditFragment.this.dismissEditor();
                }
            });
        }
        if (compactScreen) {
            keyBoardView.setCustomHeight(ImChatUitl.dip2px(BaseApplication.getContext(), 126.0F));
        } else {
            keyBoardView.setCustomHeight(ImChatUitl.dip2px(BaseApplication.getContext(), 220.0F));
        }
        // Compares with the previous call's value, which is why `compactMode` is assigned only
        // after the dialog is shown.
        if (compactMode != compactScreen) {
            faceView.reset();
        }
        setVisibility(View.VISIBLE);
        keyBroadDialog.showDialog();
        compactMode = compactScreen;
    }

    /**
     * Opens the soft keyboard on the field, then refills it from `pendingText` with emoji spans
     * rebuilt and the cursor placed at the end.
     */
    public void restoreDraft() {
        if (!initialized) {
            return;
        }
        keyboardLayout.showSoftInput2(inputEdit);

        if (!TextUtils.isEmpty(pendingText)) {
            SpannableString charSequence = EmojiHelper.getInstance().buildEmojiText(pendingText);//转移文字内容
            inputEdit.setText(charSequence);
            inputEdit.setSelection(inputEdit.length());
        }
    }

    public void dismissEditor() {
        if (!initialized) return;
        hideEditor();
    }

    /**
     * Order matters: the host first gets a zero keyboard height and the current text, then the
     * keyboard and dialog are closed, and `MSG_HIDE` is posted last, after this view is gone.
     */
    private void hideEditor() {
        dialogShowing = false;
        if (callBack != null) {
            callBack.OnSoftKeyboardStateChangedForViewMeasure(false, 0);
        }

        if (callBack != null) {
            callBack.onContentChanged(inputEdit.getText().toString());
        }
        //更新状态
        if (keyboardLayout != null) {
            keyboardLayout.dismissKeyBroad(inputEdit, true);
        }

        if (keyBroadDialog != null && keyBroadDialog.isShowing()) {
            keyBroadDialog.cancel();
        }

        if (hotWordsMenu != null) {
            hotWordsMenu.hideMenu();
        }

        // Comment drafts survive a close; sticker and notice text is discarded.
        if (editMode != EditMode.COMMENT) {
            clearInput();
        }


        setVisibility(View.GONE);
        if (targetHandler != null) {
            targetHandler.sendEmptyMessage(MSG_HIDE);
        }
    }

    public void moveCursorToEnd() {
        if (inputEdit != null) {
            inputEdit.setSelection(inputEdit.length());
        }
    }

    public KeyBroadMatchingSupportChatLayout getKeyboardLayout() {
        return keyboardLayout;
    }


    /**
     * Runs at most once. It finds the inflated child views, attaches this view as their click
     * listener, sets up the text and emoji handling, and hands the field plus the emoji panel to
     * `keyboardLayout.bindModules`.
     */
    private void inflateViews() {
        if (initialized) {
            return;
        }

        initialized = true;
        //键盘排版UI布局
        keyboardLayout = (KeyBroadMatchingSupportChatLayout) LinearLayout.inflate(getContext(), 2131428160, null);
        closeView = keyboardLayout.findViewById(2131230981);//关闭布局控制器UI

        hotWordsView = (TextView)keyboardLayout.findViewById(2131232394);
        hotWordsView.setOnClickListener(this);

        keyBoardView = (KeyBroadLayout) keyboardLayout.findViewById(2131232655);//占位符布局

        //评论 飞屏设置
        modeSwitchButton = (Button) keyboardLayout.findViewById(2131231140);
        modeSwitchButton.setOnClickListener(this);

        feipingPanel = keyboardLayout.findViewById(2131231712);
        flyOptionGroup = (RadioGroup) keyboardLayout.findViewById(2131231711);
        flyOptionGroup.setOnClickListener(this);
        flyOptionGroup.setOnCheckedChangeListener(radioListener);//监听选择

        flyOptionFirst = (RadioButton) keyboardLayout.findViewById(2131232045);
        flyOptionFirst.setOnClickListener(this);

        flyOptionSecond = (RadioButton) keyboardLayout.findViewById(2131232047);
        flyOptionSecond.setOnClickListener(this);
        flyOptionThird = (RadioButton) keyboardLayout.findViewById(2131232048);
        flyOptionThird.setOnClickListener(this);

        badgeView = (TextView) keyboardLayout.findViewById(2131232046);//图标
        //处理 设置 背景图
        flyOptionFirst.setBackgroundResource(2131166041);
        flyOptionSecond.setBackgroundResource(2131166042);
        flyOptionThird.setBackgroundResource(2131166043);
        closeView.setOnClickListener(this);


        //点击切换 键盘面板
        keyboardSwitchButton = (Button) keyboardLayout.findViewById(2131231047);
        inputEdit = (BackEditText) keyboardLayout.findViewById(2131231706);//输入框
        noticeBarView = keyboardLayout.findViewById(2131231726);
        confirmView = (TextView) keyboardLayout.findViewById(2131231469);//确认按钮
        confirmView.setOnClickListener(this);

        // Hard cap of 140 characters that applies on top of whatever filter the current mode sets.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //添加匹配
                if (editable.length() > COMMENT_MAX_LENGTH) {//超长
                    // Example: pasting until the text is 150 characters long deletes characters
                    // 140 to 150. The remaining text is rebuilt with emoji spans and the cursor
                    // moves to 140. The `setText` call fires this watcher again, but the length is
                    // now 140, so the branch stops.
                    editable.delete(COMMENT_MAX_LENGTH, editable.length());
                    SpannableString charSequence = EmojiHelper.getInstance().buildEmojiText(editable);
                    inputEdit.setText(charSequence);
                    inputEdit.setSelection(COMMENT_MAX_LENGTH);
                }
            }
        });

        //对接 父拿到到的 草稿值数据
        if (!TextUtils.isEmpty(pendingText)) {
            SpannableString charSequence = EmojiHelper.getInstance().buildEmojiText(pendingText);//转移文字内容
            inputEdit.setText(charSequence);
        }

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Action id 4 is `EditorInfo.IME_ACTION_SEND`, so the keyboard's send key behaves
                // like the send button.
                if (4 == actionId) {
                    sendText();
                    return true;
                }
                return false;
            }
        });//键盘发送键监听
        emojiPanel = (LinearLayout) keyboardLayout.findViewById(2131234641);//Emoji面板
        emojiPanel.setOnClickListener(this);
        faceView = (FaceView) keyboardLayout.findViewById(2131231780);
        faceView.setSendListener(new EmojiOnSendListener() {
            @Override
            public void onEmojiSelected(EmojiModel model) {

            }

            @Override
            public void onEmojiSent(EmojiModel model) {
                if (model == null || TextUtils.isEmpty(model.code)) {
                    return;
                }
                SpannableString spannableString = EmojiHelper.getInstance().buildEmojiFromResource(model.code, model.resId);
                if (spannableString == null) {
                    return;
                }

                int selectionStart = inputEdit.getSelectionStart();
                Editable editable = inputEdit.getEditableText();
                if (editable != null) {
                    editable.insert(selectionStart, spannableString);
                } else {
                    inputEdit.append(spannableString);
                }

            }

            @Override
            public void onEmojiCancelled(EmojiModel model) {
                int index = inputEdit.getSelectionStart();
                String comtent = inputEdit.getText().toString();
                if (index > 0) {
                    if (']' == comtent.charAt(index - 1)) {
                        //非一个字符
                        int beginIndex = comtent.substring(0, index - 1).lastIndexOf("[");
                        if (beginIndex >= 0 && index >= beginIndex)
                            inputEdit.getText().delete(beginIndex, index);
                    } else {
                        inputEdit.getText().delete(index - 1, index);
                    }
                }
            }
        });

        //设置类型
        setCommentMode(false);
        //点击发送按钮 处理 这里只是发送文本内容而已
        sendButton = (Button) keyboardLayout.findViewById(2131231106);
        sendButton.setOnClickListener(this);

        pixelPadding = getContext().getResources().getDimensionPixelSize(2131099880);
        sendButton.setBackgroundResource(2131165473);
        sendButton.setTextColor(getContext().getResources().getColor(2131559113));
        sendButton.setText(StringUtils.getString(2131299255, new Object[0]));
        sendButton.setTextSize(14.0F);

        optionPadding = DisplayUtils.dip2px(15.0F);


        // Pairs `keyboardSwitchButton` with the emoji panel `faceView` and two drawable resources
        // for its states. `bindModules` then connects that pair, the input field and
        // `keyBroadListener` inside the keyboard layout.
        KeyBroadModuleSuitBean keyBroadModuleSuitBean = new KeyBroadModuleSuitBean(keyboardSwitchButton, faceView,
                0,
                2131166543,
                2131166542);
        ArrayList<KeyBroadModuleSuitBean> list = new ArrayList<>();
        list.add(keyBroadModuleSuitBean);
        keyboardLayout.bindModules(inputEdit, keyBroadListener, list);

    }


    //初始化模式为评论状态
    public void setCommentMode(boolean hasContent) {
        if (hasContent) {
            editMode = EditMode.COMMENT;
            if (feipingEnabled) {
                setMaxLength(FEIPING_MAX_LENGTH, FEIPING_MAX_LENGTH);
            } else {
                setMaxLength(COMMENT_MAX_LENGTH, COMMENT_MAX_LENGTH);
            }
            DisplayUtils.refreshScreenSize(getContext());
            if (noticeBarView != null) {
                noticeBarView.setVisibility(View.GONE);
            }
            setModeButtonVisibility(View.VISIBLE);
            if (feipingEnabled) {
                feipingPanel.setVisibility(View.VISIBLE);
                setHintText(defaultHint);
            } else {
                inputEdit.setHint(StringUtils.getString(2131299126, new Object[0]));
            }
            updateBadge();
        } else {
            feipingPanel.setVisibility(View.GONE);
            noticeBarView.setVisibility(View.GONE);
            //失去焦点隐藏处理
            if (hotWordsMenu != null) {
                hotWordsMenu.hideMenu();
            }
        }
    }

    /**
     * Sticker messages use the 20 character limit and hide both the fly panel and the mode switch,
     * so fly-screen cannot be toggled in this mode.
     */
    public void setStickerMode() {
        editMode = EditMode.STICKER;//送信息
        //取消状态按钮
        if (noticeBarView != null) {
            noticeBarView.setVisibility(View.GONE);
        }
        setMaxLength(FEIPING_MAX_LENGTH, FEIPING_MAX_LENGTH);
        if (inputEdit != null) {
            inputEdit.setHint(StringUtils.getString(2131299126, new Object[0]));
        }
        feipingPanel.setVisibility(View.GONE);
        setModeButtonVisibility(View.GONE);
    }


    /**
     * Notice mode allows 25 characters and shows the notice bar. The confirm button is enabled
     * only when a draft is passed in, and this state is set here, not updated as the user types.
     * An empty draft wipes both `pendingText` and the field; any other draft goes through
     * `setDraftText`.
     */
    public void setNoticeMode(String draftText) {
        editMode = EditMode.NOTICE;
        emojiPanel.setVisibility(View.VISIBLE);
        setMaxLength(NOTICE_MAX_LENGTH, NOTICE_MAX_LENGTH);

        feipingPanel.setVisibility(View.GONE);
        setModeButtonVisibility(View.GONE);

        if (noticeBarView != null) {
            noticeBarView.setVisibility(View.VISIBLE);
        }

        if (confirmView != null) {
            if (TextUtils.isEmpty(draftText)) {
                confirmView.setEnabled(false);
            } else {
                confirmView.setEnabled(true);
            }
        }

        inputEdit.setHint(StringUtils.getString(2131299911, new Object[0]));
        if (TextUtils.isEmpty(draftText)) {
            pendingText = "";
            inputEdit.setText("");
        } else {
            setDraftText(draftText);
        }
    }

    //绑定处理草稿
    public void attachHandler(Handler handler, String draft) {
        if (handler != null) {
            targetHandler = handler;//对接处理
        }
        setDraftText(draft);
    }


    /**
     * Sets plain text without building emoji spans. With fly-screen on, the filter becomes the
     * current length plus 20: 12 characters allow 32 in total, and the toast names 20 as the
     * limit.
     */
    public void setInputText(String contentStr) {
        if (!TextUtils.isEmpty(contentStr)) {
            inputEdit.setText(contentStr);
            inputEdit.setSelection(inputEdit.length());
            if (feipingEnabled) {
                setMaxLength(inputEdit.length() + 20, 20);
            }
        }
    }

    /**
     * An empty draft is ignored, so it never clears the field. Before inflation only `pendingText`
     * is stored.
     */
    public void setDraftText(String draft) {
        if (!TextUtils.isEmpty(draft)) {
            pendingText = draft;
            if (inputEdit != null) {
                SpannableString charSequence = EmojiHelper.getInstance().buildEmojiText(draft);//转移文字内容
                inputEdit.setText(charSequence);
                inputEdit.setSelection(inputEdit.length());
            }
        }
    }

    /**
     * When the first fly option is checked and fly cards are available, the fly-card hint replaces
     * whatever was passed in. An empty hint is otherwise ignored, so `setHintText("")` has an
     * effect only in that case.
     */
    public void setHintText(String hint) {
        if (shouldShowFeipingHint()) {
            hint = StringUtils.getString(2131299903, new Object[0]);
        }
        if (!TextUtils.isEmpty(hint) && inputEdit != null) {
            inputEdit.setHint(hint);
        }
    }

    public void setSendText(String sendTxt) {
        if (!TextUtils.isEmpty(sendTxt) && sendButton != null) {
            sendButton.setText(sendTxt);
        }
    }


    /**
     * Replaces every existing filter with a single `LengthFilter`. That filter returns non-null
     * only when it cuts or rejects input, and that is when the toast naming `limit` appears.
     * `length` and `limit` differ only when called from `setInputText`.
     */
    public void setMaxLength(int length, final int limit) {
        if (inputEdit == null) {
            return;
        }
        InputFilter[] filters = {new InputFilter.LengthFilter(length) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered != null) {
                    ToastUtils.showToast(getContext(), StringUtils.getString(2131298481, new Object[]{Integer.valueOf(limit)}));
                }
                return filtered;
            }
        }};
        inputEdit.setFilters(filters);
    }


    /**
     * Text that is empty or only whitespace gets a toast specific to the mode. The text is
     * captured before the dialog opens, so edits made while it is up are not sent. In
     * `TYPE_NORMAL` the invisibility dialog decides the outcome: OK sends and notifies
     * `invisibleCallBack`, ignore just sends, and cancel keeps the text in the field.
     */
    final void sendText() {
        final String text = inputEdit.getText().toString();
        if (text != null && text.trim().length() != 0) {
            if (isCommentInputMode()) {
                NobleInvisibleHelper.getInstance().showDialog(getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                    @Override
                    public void onInvisibleDialogOK() {
                        sendComment(text);
                        if (invisibleCallBack != null) invisibleCallBack.onInvisibleCallBack();
                    }

                    @Override
                    public void onInvisibleDialogIgnore() {
                        sendComment(text);
                    }

                    @Override
                    public void onInvisibleDialogCancel() {
                    }
                });
            } else {
                sendComment(text);
            }
        } else {
            if (editMode == EditMode.COMMENT) {
                ToastUtils.showToast(getContext(), getStringSafe(2131297859));
            } else if (editMode == EditMode.STICKER) {
                ToastUtils.showToast(getContext(), getStringSafe(2131297861));
            } else if (editMode == EditMode.NOTICE) {
                ToastUtils.showToast(getContext(), getStringSafe(2131297862));
            }
        }
    }


    /**
     * Mirrors the comment branch of `sendComment` but leaves the field untouched and ignores
     * `editMode`, so a hot word always goes out as `MSG_SEND`.
     */
    public void sendHotWord(String content) {
        if (feipingEnabled) {
            setMaxLength(FEIPING_MAX_LENGTH, FEIPING_MAX_LENGTH);
        }
        Message msg = new Message();
        msg.what = MSG_SEND;
        msg.arg1 = ARG_DEFAULT;
        if (feipingEnabled) {
            if (isCommentInputMode()) {
                setSendEnabled(false);
            }
            EventAgentWrapper.onRecordFeipingSend(getContext(), statsAnchorId, statsLiveId, statsSource, UserUtils.getUserLevel(), FlyCommentManager.getInstance().getCurrentAmount());
            msg.arg1 = ARG_FEIPING_SEND;
            // Example: a 45 character hot word is sent as its first 20 characters, while a 30
            // character one is sent whole.
            if (content.length() > FEIPING_THRESHOLD) {//长度非法,再次截取
                content = content.substring(0, FEIPING_MAX_LENGTH);
            }
        }
        msg.obj = content;
        if (targetHandler != null) {
            targetHandler.sendMessage(msg);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case 2131230981:
                dismissEditor();//关闭
                break;
            //发送
            case 2131231106:
                //点击发送按钮 处理 这里只是发送文本内容而已
                sendText();
                break;
            // Tests the old value of `feipingEnabled`, which is flipped after the branch. Turning
            // off restores the 140 limit with a plain filter (no toast), marks the button ready
            // and saves the preference as off. Turning on sets the 20 limit, shows the fly panel,
            // puts the button into countdown state and records an open event.
            case 2131231140:
                if (feipingEnabled) {
                    updateSendState(true);
                    modeSwitchButton.setSelected(false);
                    InputFilter[] filters = {new InputFilter.LengthFilter(COMMENT_MAX_LENGTH)};
                    inputEdit.setFilters(filters);
                    inputEdit.setHint(StringUtils.getString(2131299126, new Object[0]));
                    feipingPanel.setVisibility(View.GONE);
                    PreferenceManager.setFeipingOn(false);
                } else {
                    updateSendState(false);
                    modeSwitchButton.setSelected(true);
                    InputFilter[] filters = {new InputFilter.LengthFilter(FEIPING_MAX_LENGTH)};
                    inputEdit.setFilters(filters);
                    feipingPanel.setVisibility(View.VISIBLE);
                    defaultHint = StringUtils.getString(2131299126, new Object[0]);
                    setHintText(defaultHint);
                    EventAgentWrapper.onFeipingOpen(getContext(), statsAnchorId, statsLiveId, statsSource, UserUtils.getUserLevel());
                }
                feipingEnabled = !feipingEnabled;
                break;
            // Posts a bare confirmation with `STATE_THREE` and no text, unlike the text-carrying
            // notice message from `sendComment`.
            case 2131231469:
                if (targetHandler != null) {
                    Message confirm = targetHandler.obtainMessage(MSG_NOTICE_SEND);
                    confirm.arg1 = STATE_THREE;
                    targetHandler.sendMessage(confirm);
                }
                break;
            // The menu is created once and reused. Choosing a word sends it straight away through
            // `sendHotWord`, bypassing the input field.
            case 2131232394:
                if (hotWordsMenu == null) {
                    hotWordsMenu = new HotWordsPopMenu(getContext());
                    hotWordsMenu.setMenuClick(new HotWordsPopMenu.HotWordsPopMenuClick() {
                        @Override
                        public void onWordClick(String content) {
                            sendHotWord(content);
                            EventAgentWrapper.onHitwordSendEvent(getContext(), content);
                        }

                        @Override
                        public void onMenuHide() {
                        }
                    });
                }
                EventAgentWrapper.onEvent(getContext(),"hitword_click");
                hotWordsMenu.showMenu(hotWordsView, 1);
                break;
        }

    }

    //发送评论
    final void sendComment(String content) {
        pendingText = "";
        if (inputEdit.getText() != null) {
            inputEdit.getText().clear();
        }

        if (editMode == EditMode.STICKER) {
            if (targetHandler != null) {
                Message messageBase = targetHandler.obtainMessage(MSG_STICKER_SEND);
                messageBase.obj = content.trim();
                targetHandler.sendMessage(messageBase);
            }
            return;
        } else if (editMode == EditMode.NOTICE) {
            if (targetHandler != null) {
                Message confirm = targetHandler.obtainMessage(MSG_NOTICE_SEND);
                confirm.arg1 = STATE_ONE;//只发文字
                confirm.obj = content.trim();//只发文字
                targetHandler.sendMessage(confirm);
            }
            return;
        }
        if (feipingEnabled) {
            setMaxLength(FEIPING_MAX_LENGTH, FEIPING_MAX_LENGTH);
        }
        Message msg = new Message();
        msg.what = MSG_SEND;
        msg.arg1 = ARG_DEFAULT;
        if (feipingEnabled) {
            // A fly-screen send in `TYPE_NORMAL` disables the send button until something enables
            // it again.
            if (isCommentInputMode()) {
                setSendEnabled(false);
            }
            EventAgentWrapper.onRecordFeipingSend(getContext(), statsAnchorId, statsLiveId, statsSource, UserUtils.getUserLevel(), FlyCommentManager.getInstance().getCurrentAmount());
            msg.arg1 = ARG_FEIPING_SEND;
            if (content.length() > FEIPING_THRESHOLD) {//长度非法,再次截取
                content = content.substring(0, FEIPING_MAX_LENGTH);
            }
        }
        msg.obj = content;
        if (targetHandler != null) {
            targetHandler.sendMessage(msg);
        }
    }

    /**
     * When the user holds fly cards and the saved preference is on, `feipingEnabled` is forced to
     * false and the switch is clicked. That runs the turn-on branch of `onClick`, so fly-screen
     * ends up enabled. The badge shows the card count.
     */
    private void updateBadge() {
        if (UserUtils.getFlyCardCount() > 0) {
            if (PreferenceManager.isFeipingOn()) {
                feipingEnabled = false;
                modeSwitchButton.performClick();
            }
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(getBadgeText());
            setHintText("");
            updateFlyOptionText();
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    //安全的拿到上下文资源
    private String getStringSafe(int resoureId) {
        Context context = getContext();
        if (context != null) {
            return context.getResources().getString(resoureId);
        }
        return "";
    }


    /**
     * List positions 0, 1 and 2 map to the three option buttons; later entries and null or
     * zero-`flyId` entries are skipped. An option unlocks when the user's level is at least
     * `obj.level`: for example, with levels 1, 10 and 20 and a user at level 12, the first two
     * show their amounts and the third shows its level requirement. Only the first option becomes
     * the current fly.
     */
    public void bindFlyOptions(ArrayList<FlyBean> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        if (flyOptionsBound) {
            return;
        }
        final int length = list.size();
        int i = 0;
        while (i < length) {
            FlyBean obj = list.get(i);
            if (obj == null || 0 == obj.flyId) {
                i++;
                continue;
            }
            switch (i) {
                case 0:
                    if (UserUtils.getUserLevel() >= obj.level) {
                        flyOptionFirst.setVisibility(View.VISIBLE);
                        flyOptionLabel = StringUtils.getString(2131299910, new Object[]{Integer.valueOf(obj.amount)});
                        flyOptionFirst.setText(flyOptionLabel);
                        flyOptionFirst.setTag(obj);
                        flyOptionFirst.setPadding(0, 0, 0, 0);
                        flyOptionFirst.setEnabled(true);
                        selectedFlyId = obj.amount;
                        FlyCommentManager.getInstance().setCurrentFly(obj);
                    } else {
                        flyOptionFirst.setPadding(optionPadding, 0, 0, 0);
                        flyOptionFirst.setText(StringUtils.getString(2131299905, new Object[]{Integer.valueOf(obj.level)}));
                        flyOptionFirst.setEnabled(false);
                    }
                    break;
                case 1:
                    if (UserUtils.getUserLevel() >= obj.level) {
                        flyOptionSecond.setVisibility(View.VISIBLE);
                        flyOptionSecond.setText(StringUtils.getString(2131299910, new Object[]{Integer.valueOf(obj.amount)}));
                        flyOptionSecond.setTag(obj);
                        flyOptionSecond.setPadding(0, 0, 0, 0);
                        flyOptionSecond.setEnabled(true);
                        flyOptionSecond.setBackgroundResource(2131166042);
                    } else {
                        flyOptionSecond.setPadding(optionPadding, 0, 0, 0);
                        flyOptionSecond.setText(StringUtils.getString(2131299905, new Object[]{Integer.valueOf(obj.level)}));
                        flyOptionSecond.setEnabled(false);
                        flyOptionSecond.setBackgroundResource(2131166685);
                    }
                    break;
                case 2:
                    if (UserUtils.getUserLevel() >= obj.level) {
                        flyOptionThird.setVisibility(View.VISIBLE);
                        flyOptionThird.setText(StringUtils.getString(2131299910, new Object[]{Integer.valueOf(obj.amount)}));
                        flyOptionThird.setTag(obj);
                        flyOptionThird.setPadding(0, 0, 0, 0);
                        flyOptionThird.setEnabled(true);
                        flyOptionThird.setBackgroundResource(2131166043);
                    } else {
                        flyOptionThird.setPadding(optionPadding, 0, 0, 0);
                        flyOptionThird.setText(StringUtils.getString(2131299905, new Object[]{Integer.valueOf(obj.level)}));
                        flyOptionThird.setEnabled(false);
                        flyOptionThird.setBackgroundResource(2131166685);
                    }
                    break;
            }
            i++;
            // Set only after a valid entry is handled, so a list made entirely of skipped entries
            // leaves binding open for a later call.
            flyOptionsBound = true;
        }
        setModeButtonVisibility(View.VISIBLE);

    }

    /**
     * Null check, because this can run before `modeSwitchButton` is inflated.
     */
    private void setModeButtonVisibility(int visible) {
        if (modeSwitchButton != null) {
            modeSwitchButton.setVisibility(visible);
        }
    }

    //设置打点参数
    public void setStatsParams(String paramsStatsAnchorId, String paramsStatsLiveId, String paramsStatsSource) {
        statsAnchorId = paramsStatsAnchorId;
        statsLiveId = paramsStatsLiveId;
        statsSource = paramsStatsSource;
    }

    //绑定父Padding
    public int getPixelPadding() {
        return pixelPadding;
    }

    //绑定父伴随处理 统一事件
    public void attachScrollController(ScrollController scrollController) {
        if (faceView != null) {
            faceView.setScrollController(scrollController);
        }
    }

    public void setCommentInputMode() {
        inputMode = TYPE_NORMAL;
    }

    public boolean isCommentInputMode() {
        return inputMode == TYPE_NORMAL;
    }

    public void setFeipingInputMode() {
        inputMode = TYPE_FEIPING;
    }

    public boolean isFeipingInputMode() {
        return inputMode == TYPE_FEIPING;
    }

    /**
     * One loop step: show `count`, then repost `count - 1` after one second until zero is shown. A
     * start of 3 displays 3, 2, 1 and 0 about a second apart, then clears `countingDown`.
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            int count = ((Integer) message.obj).intValue();
            this.updateCountdown(count);
            if (count > 0) {
                --count;
                this.remainingSeconds = count;
                this.weakHandler.sendMessageDelayed(this.weakHandler.obtainMessage(1, Integer.valueOf(count)), 1000L);
            } else {
                this.countingDown = false;
            }
        }

    }

    /**
     * Does nothing in `TYPE_FEIPING`. Zero or a negative count enables sending at once. A positive
     * count posts the first step immediately; later steps follow from `handleMessage`.
     */
    public void startCountdown(int countDownNum, String hint) {
        if (isFeipingInputMode()) {
            return;
        }
        if (countDownNum == 0) {
            setSendEnabled(true);
            return;
        }
        if (countDownNum < 0) countDownNum = 0;
        this.remainingSeconds = countDownNum;
        if (countDownNum > 0) {
            //必须在这里开启Handler 第一次 启动 startCountdown
            this.weakHandler.obtainMessage(1, countDownNum).sendToTarget();
            this.countingDown = true;
        } else {
            setSendEnabled(true);
        }
    }


    /**
     * Returns without acting in `TYPE_FEIPING` or when `PreferenceManager.canSend` refuses the
     * current live and anchor ids.
     */
    public void setSendEnabled(boolean enable) {
        if (isFeipingInputMode()) {
            return;
        }
        if (!PreferenceManager.canSend(this.statsLiveId, this.statsAnchorId)) {
            return;
        }
        this.sendButton.setEnabled(enable);
    }

    //更新控件
    private void updateSendState(boolean ready) {
        this.sendReady = ready;
        if (!this.countingDown && this.remainingSeconds == 0) {
            this.sendButton.setEnabled(true);
            this.sendButton.setText(StringUtils.getString(2131299255, new Object[0]));
        } else if (ready) {
            this.sendButton.setEnabled(true);
            this.sendButton.setText(StringUtils.getString(2131299255, new Object[0]));
        } else {
            this.sendButton.setEnabled(false);
            this.sendButton.setText(StringUtils.getString(2131299184, new Object[]{Integer.valueOf(this.remainingSeconds)}));
        }
    }

    //更新进度控件 控制 发送按钮
    private void updateCountdown(int seconds) {
        if (this.sendReady) {
            return;
        }
        if (seconds == 0) {
            this.sendButton.setEnabled(true);
            this.sendButton.setText(StringUtils.getString(2131299255, new Object[0]));
        } else {
            this.sendButton.setEnabled(false);
            this.sendButton.setText(StringUtils.getString(2131299184, new Object[]{Integer.valueOf(seconds)}));
        }
    }


    /**
     * Drops the references to the emoji panel and the invisibility callback.
     */
    public void release() {
        emojiPanel = null;
        invisibleCallBack = null;
    }


    /**
     * Consumes the back press and closes the editor when this view is on screen; otherwise it
     * leaves the press to the caller.
     */
    public boolean onBackPressed() {
        if (this.isShown()) {
            dismissEditor();
            return true;
        }
        return false;
    }


    /**
     * True only when the mode button and fly panel are visible, the user has fly cards and the
     * first option is checked. The null checks allow calls before inflation finishes.
     */
    private boolean shouldShowFeipingHint() {
        return modeSwitchButton.getVisibility() == View.VISIBLE
                && UserUtils.getFlyCardCount() > 0
                && feipingPanel != null
                && feipingPanel.getVisibility() == View.VISIBLE
                && flyOptionFirst != null
                && flyOptionFirst.isChecked();
    }

    /**
     * Holding fly cards replaces the first option's amount label with a fixed string; without
     * cards, the label saved by `bindFlyOptions` comes back.
     */
    final void updateFlyOptionText() {
        if (UserUtils.getFlyCardCount() > 0) {
            flyOptionFirst.setText(StringUtils.getString(2131299946, new Object[0]));
        } else {
            flyOptionFirst.setText(flyOptionLabel);
        }
    }

    public void setHotWordsVisible(boolean isvisible) {
        if (isvisible) {
            hotWordsView.setVisibility(View.VISIBLE);
        } else {
            hotWordsView.setVisibility(View.GONE);
        }
    }

    /**
     * Same badge and hint refresh as `updateBadge`, but it never toggles fly-screen. Without cards
     * it hides the badge as GONE, where `updateBadge` uses INVISIBLE, and restores the default
     * hint.
     */
    public void refreshUserState() {
        if (UserUtils.getFlyCardCount() > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(getBadgeText());
            setHintText("");
            updateFlyOptionText();
        } else {
            badgeView.setVisibility(View.GONE);
            flyOptionFirst.setText(flyOptionLabel);
            setHintText(defaultHint);
        }
    }

    /**
     * Caps the displayed count: 99 shows "99", and 150 shows "99+".
     */
    private String getBadgeText() {
        String badge = String.valueOf(UserUtils.getFlyCardCount());
        if (UserUtils.getFlyCardCount() > 99) {
            badge = "99+";
        }
        return badge;
    }

    /**
     * Empties both the draft and the field, so a later `restoreDraft` has nothing to bring back.
     */
    public void clearInput() {
        pendingText = "";
        if (inputEdit != null && inputEdit.getText() != null) {
            inputEdit.getText().clear();
        }
    }


    /**
     * Called after the user confirms in the invisibility dialog opened by `sendText`.
     */
    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
        this.invisibleCallBack = invisibleCallBack;
    }
}
