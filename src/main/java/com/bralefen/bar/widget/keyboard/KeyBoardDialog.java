/*
 * Hosts a full-screen text input dialog with an optional emoji panel and a danmaku view of
 * suggested texts, and reports keyboard height, sends and dismissal through KeyboardCallback.
 * Callers build arguments with BundleBuilder and pass them to showDialog. onCreate reads the
 * arguments, onCreateView wires the views in initViews, and onStart sizes the window and sets the
 * soft-input mode. Keyboard changes arrive through keyBroadListener into handleKeyboardChange,
 * which sets hasSent, reports the height and starts the danmaku topic for TYPE_DANMU. onStop
 * reports onDismiss only when hasSent was set, then clears it.
 */
package com.bralefen.bar.widget.keyboard;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.widget.danmaku.BarDanmuTopicHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiOnSendListener;
import com.bralefen.imchat.face.faceview.FaceView;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.imchatview.BackEditText;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;
import com.bralefen.keybroad.keybroadlayout.KeyBroadLayout2;
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupportChatLayout;
import com.bralefen.network.HttpUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 *
 * 弹幕键盘 or 普通键盘
 */

public class KeyBoardDialog extends DialogFragment implements View.OnClickListener {


    private static final String TAG = "KeyBoardDialog";

    /**
     * sendType is passed back unchanged to onSend and also decides whether the danmaku topic
     * starts when the keyboard appears.
     */
    public static final int TYPE_NORMAL = 0;     //普通键盘
    public static final int TYPE_DANMU = 1;      //弹幕键盘

    public static final int MODE_NORMAL = 0;
    public static final int MODE_DANMU = 1;


    /**
     * Argument keys written by BundleBuilder and read in onCreate; an absent key falls back to the
     * default given there.
     */
    private static final String KEY_SUPPORT_EMOJI = "support_emoji";    //允许表情输入
    private static final String KEY_MAX_LENGTH = "max_length";          //输入最大长度
    private static final String KEY_TOAST_LENGTH = "toast_length";      //toast 限制 最大长度
    private static final String KEY_SEND_TYPE = "send_type";            //输入类型
    private static final String KEY_SEND_TEXT = "send_text";            //发送按钮 文字
    private static final String KEY_EDIT_HINT = "edit_hint";            //输入框的hint
    private static final String KEY_EMPTY_TIP = "empty_tip";            //空文字tip


    private KeyBroadMatchingSupportChatLayout matchingLayout;             //root view
    private KeyBroadLayout2 keyBoardLayout;                              //输入键盘
    private BackEditText editText;
    private Button faceButton;
    private FaceView faceView;      //表情


    private boolean supportEmoji = true;
    /**
     * 0 means no length limit, and then no filter is installed.
     */
    private int maxLength = 0;
    /**
     * Used only in the over-length toast. It defaults to maxLength but can differ from the real
     * limit: lengths(40, 20) cuts input at 40 characters and the toast names 20.
     */
    private int toastLength = 0;
    private int sendType = TYPE_NORMAL;
    /**
     * Holds the sendType from the previous onCreate on this instance, so onStart can tell whether
     * the type changed.
     */
    private int lastSendType = TYPE_NORMAL;
    private String sendText; //发送按钮文字
    private String editHint;
    private String emptyTip;

    private BarDanmuTopicHelper danmuTopicHelper = new BarDanmuTopicHelper();
    /**
     * Only ever assigned MODE_DANMU in this class, so onStart always takes the branch that
     * requests a visible keyboard.
     */
    private int inputMode = MODE_DANMU;


    /**
     * Set when the soft keyboard reports a positive height; it gates both onDismiss and the
     * danmaku pause in onStop.
     */
    private boolean hasSent = false;

    public KeyBoardDialog() {

    }


    public static class BundleBuilder {
        Bundle bundle;

        public BundleBuilder() {
            bundle = new Bundle();
        }

        public BundleBuilder supportEmoji(boolean support) {
            bundle.putBoolean(KEY_SUPPORT_EMOJI, support);
            return this;
        }

        public BundleBuilder lengths(int maxLength, int toastLength) {
            bundle.putInt(KEY_MAX_LENGTH, maxLength);
            bundle.putInt(KEY_TOAST_LENGTH, toastLength);
            return this;
        }

        public BundleBuilder sendType(int type) {
            bundle.putInt(KEY_SEND_TYPE, type);
            return this;
        }

        public BundleBuilder sendText(String text) {
            bundle.putString(KEY_SEND_TEXT, text);
            return this;
        }

        public BundleBuilder editHint(String text) {
            bundle.putString(KEY_EDIT_HINT, text);
            return this;
        }

        public BundleBuilder emptyTip(String tip) {
            bundle.putString(KEY_EMPTY_TIP, tip);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }

    public interface KeyboardCallback {
        void onKeyboardShow(int height);

        void onDismiss();

        void onSend(int type, String data);
    }

    private KeyboardCallback callback;

    public void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    /**
     * Arguments are replaced before the fragment is added, so onCreate sees them. An instance that
     * is already added is not added again, and commit exceptions are printed, not thrown.
     */
    public void showDialog(FragmentManager fragmentManager, Bundle bundle) {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (bundle != null) {
            setArguments(bundle);
        }
        if (!this.isAdded()) {
            ft.add(this, TAG);
        }
        try {
            ft.commitAllowingStateLoss();
            ft.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Hides the keyboard through the layout first, then dismisses the dialog if it is showing.
     * State loss is allowed, so this can run after the host has saved its state.
     */
    public void dismissKeyboard() {
        if (matchingLayout != null && editText != null) {
            try {
                matchingLayout.dismissKeyBroad(editText, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        // Reset on every creation so a reused instance does not keep them from a previous show.
        // Other fields keep their last values when no arguments are set.
        hasSent = false;
        maxLength = 0;

        Bundle bundle = getArguments();
        if (bundle != null) {
            supportEmoji = bundle.getBoolean(KEY_SUPPORT_EMOJI, true);
            if (!supportEmoji) {
                inputMode = MODE_DANMU;
            }

            maxLength = bundle.getInt(KEY_MAX_LENGTH, 0);
            // Read after maxLength so that it can default to the limit just read.
            toastLength = bundle.getInt(KEY_TOAST_LENGTH, maxLength);

            // Copied before being overwritten so the previous type survives for the check in
            // onStart.
            lastSendType = sendType;
            sendType = bundle.getInt(KEY_SEND_TYPE, TYPE_NORMAL);

            sendText = bundle.getString(KEY_SEND_TEXT);
            editHint = bundle.getString(KEY_EDIT_HINT);
            emptyTip = bundle.getString(KEY_EMPTY_TIP);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Fill the screen in both dimensions; ADJUST_RESIZE shrinks the window when the
                // soft keyboard opens.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                if (inputMode == MODE_NORMAL) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        }
        super.onStart();
        // clear leftover text when the input type changed
        if (lastSendType != sendType && editText != null){
            editText.setText("");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The danmaku pause sits inside this branch, so it only happens when the keyboard had been
        // shown. hasSent is reset either way for the next show.
        if (hasSent && callback != null) {
            callback.onDismiss();
            if (danmuTopicHelper != null) {
                danmuTopicHelper.pause();
            }
        }
        hasSent = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // hideDanmaku runs on every destroy, whether or not hasSent was set.
        if (danmuTopicHelper != null) {
            danmuTopicHelper.hideDanmaku();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_board_layout, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        matchingLayout = (KeyBroadMatchingSupportChatLayout) view.findViewById(R.id.keyboard_dialog_root);
        keyBoardLayout = (KeyBroadLayout2) view.findViewById(R.id.dialog_keyboardlayout);

        DanmakuView danmakuView = (DanmakuView) view.findViewById(R.id.bar_danmaku_view);
        // The danmaku view is bound to the helper on each view creation. A plain tap on it closes
        // the dialog, and a tap on a text fills the input.
        danmuTopicHelper.bindView(danmakuView);
        danmuTopicHelper.setListener(new BarDanmuTopicHelper.BarDanmakuListener() {
            @Override
            public void onClick() {
                dismissKeyboard();
            }

            @Override
            public void onTextClick(CharSequence text) {
                int selectIndex = text.length();
                // Text longer than maxLength is cut before setText, so the length filter has
                // nothing left to remove and shows no toast. For example, with maxLength 20 a
                // 30-character text gives its first 20 characters with the cursor at 20.
                if (maxLength > 0 && text.length() > maxLength) {
                    //截取文字
                    selectIndex = maxLength;
                    editText.setText(text.subSequence(0, maxLength));
                } else {
                    editText.setText(text);
                }
                // Guarded because a selection index beyond the final text length throws.
                try {
                    editText.setSelection(selectIndex);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        editText = (BackEditText) view.findViewById(R.id.dialog_board_edit);
        faceButton = (Button) view.findViewById(R.id.dialog_btn_face);

        TextView sendButton = (TextView) view.findViewById(R.id.dialog_btn_send);
        sendButton.setOnClickListener(this);
        matchingLayout.setOnClickListener(this);
        if (supportEmoji) {
            faceButton.setVisibility(View.VISIBLE);
        } else {
            faceButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(sendText)) {
            sendButton.setText(sendText);
        }

        if (!TextUtils.isEmpty(editHint)) {
            editText.setHint(editHint);
        }

        if (maxLength > 0 && editText != null) {
            // LengthFilter returns null when the input fits whole and otherwise returns the part
            // that is kept, so the toast appears whenever typed or pasted text is cut. For
            // example, with maxLength 20 and 18 characters present, pasting 5 keeps 2 and shows
            // the toast.
            InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    CharSequence cs = super.filter(source, start, end, dest, dstart, dend);
                    if (cs != null) {
                        ToastUtils.showToast(getContext(), StringUtilsLite.getString(R.string.bar_most_input_character, new Object[]{Integer.valueOf(toastLength)}));
                    }
                    return cs;
                }
            };
            InputFilter[] filters = {lengthFilter};
            editText.setFilters(filters);
        }

        faceView = (FaceView) matchingLayout.findViewById(R.id.emoji_viewpager);
        faceView.setSendListener(new EmojiOnSendListener() {
            @Override
            public void onEmojiSelected(EmojiModel model) {
            }

            @Override
            public void onEmojiSent(EmojiModel model) {
                //表情点击
                if (model != null && !TextUtils.isEmpty(model.code)) {
                    // Null when the code cannot be built into an emoji span; nothing is inserted
                    // then.
                    SpannableString string = EmojiHelper.getInstance().buildEmojiFromResource(model.code, model.resId);
                    if (string == null) {
                        return;
                    }
                    // Inserts at the start of the selection; append is the fallback when there is
                    // no editable buffer.
                    int start = editText.getSelectionStart();
                    Editable et = editText.getEditableText();
                    if (et != null) {
                        et.insert(start, string);
                    } else {
                        editText.append(string);
                    }
                }
            }

            @Override
            public void onEmojiCancelled(EmojiModel model) {
                //删除点击
                int start = editText.getSelectionStart();
                String result = editText.getText().toString();
                // A ']' before the cursor deletes back to the nearest '[' as one unit. For
                // 'hi[smile]' with the cursor at 9, '[' is found at 2, range 2..9 is deleted and
                // 'hi' is left. With no '[' nothing is deleted. Otherwise one character is
                // removed, and at position 0 nothing happens.
                if (start > 0) {
                    if (']' == result.charAt(start - 1)) {
                        String old = result.substring(0, start - 1);
                        int lastIndex = old.lastIndexOf("[");
                        if (lastIndex >= 0 && start >= lastIndex) {
                            editText.getText().delete(lastIndex, start);
                        }
                        return;
                    }
                    editText.getText().delete(start - 1, start);
                }
            }
        });


        // Registers the face button and the emoji panel as a module of the layout, together with
        // editText and keyBroadListener.
        KeyBroadModuleSuitBean keybroadSuitBean = new KeyBroadModuleSuitBean(faceButton,
                faceView,
                0,
                R.drawable.keybroad_facebutton,
                R.drawable.keyboard_back);

        ArrayList<KeyBroadModuleSuitBean> keybroadSuitBeans = new ArrayList<>();
        keybroadSuitBeans.add(keybroadSuitBean);
        matchingLayout.bindModules(editText, keyBroadListener, keybroadSuitBeans);

    }


    /**
     * Both state callbacks feed handleKeyboardChange. Only the view-measure one passes true, so
     * only it can set hasSent and report the height.
     */
    private KeyBroadListener keyBroadListener = new KeyBroadListener() {
        @Override
        public void OnSoftKeyboardStateChangedForViewMeasure(boolean isIME, int height) {
            handleKeyboardChange(isIME, height, true);
        }

        @Override
        public void keyBroadOnClick(View view, int type, int keyboardHeight, boolean isSwitch) {

        }

        @Override
        public void OnSoftKeyboardStateChangedForOther(boolean isIME, int height) {
            handleKeyboardChange(isIME, height, false);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Whitespace-only text counts as empty and is not sent. The trim is only for this check,
        // so sent text keeps its surrounding spaces.
        if (id == R.id.dialog_btn_send) {
            if (editText != null && editText.getText() != null) {
                String text = editText.getText().toString();
                if (text == null || "".equals(text.trim())) {
                    if (TextUtils.isEmpty(emptyTip)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), R.string.bar_chat_send_msg_tips);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), emptyTip);
                    }
                } else if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
                    ToastUtils.showToast(AppEnvLite.getContext(), R.string.world_rpkg_tip_noline);
                } else {
                    // The text was already read into text, so onSend still receives it. The field
                    // is cleared even when there is no callback.
                    editText.getText().clear();
                    if (callback != null) {
                        callback.onSend(sendType, text);
                    }
                }
            }
        } else if (id == R.id.keyboard_dialog_root) {
            dismissKeyboard();
        }
    }

    private void handleKeyboardChange(boolean isKeyboardShow, int keyboardHeight, boolean imeSHow) {

        // A hide with zero height from either listener path closes the whole dialog, not just the
        // keyboard.
        if (!isKeyboardShow && keyboardHeight == 0) {
            dismissKeyboard();
        }


        // Independent of the check above. Each positive-height report from the view-measure path
        // calls onKeyboardShow again, and calls start again for TYPE_DANMU.
        if (imeSHow && keyboardHeight > 0) {
            hasSent = true;

            if (callback != null) {
                callback.onKeyboardShow(keyboardHeight);
            }
            if (sendType == TYPE_DANMU && danmuTopicHelper != null) {
                danmuTopicHelper.start();
            }
        }
    }
}
