/*
 * A RelativeLayout that holds a bottom filler view sized to the soft keyboard and owns an input
 * dialog. The input view and dialog are created lazily on show(). setBottomViewShowOrHide toggles
 * this layout together with its filler and resizes the filler from the global keyboard height.
 * show() wires the input view's keyboard callbacks through to the registered
 * LiveRoomKeyBroadCallBack. hide() collapses the layout, cancels the dialog and hides the input.
 * Construction expects an Activity context, and show() casts the context to Activity.
 */
package com.bralefen.main.liveroomkeybroaddialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.base.BaseApplication;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.keybroad.KeyBroadGlobal;
import com.bralefen.keybroad.KeyBroadLayoutGlobal;
import com.bralefen.views.emojiedit.EditInputView;

public class LiveRoomKeyBroadBackGroundView extends RelativeLayout {

    /**
     * 220 dp converted to pixels with the application context once, when the class loads; this is
     * the filler's starting height.
     */
    public static final int KEY_BROAD_HEIGHT = ImChatUitl.dip2px(BaseApplication.getContext(), 220.0f);

    private View bottomView;

    public EditInputView inputView;

    private LiveRoomKeyBroadDialog dialog;

    private LiveRoomKeyBroadCallBack callBack;

    public void setLiveRoomKeyBroadCallBack(LiveRoomKeyBroadCallBack callBack) {
        this.callBack = callBack;
    }

    public LiveRoomKeyBroadBackGroundView(Context context) {
        super(context);
        init();
    }

    public LiveRoomKeyBroadBackGroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveRoomKeyBroadBackGroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveRoomKeyBroadBackGroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Exceptions from initView are printed and swallowed, so construction never fails even with a
     * non-Activity context.
     */
    private void init() {
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() throws Exception {
        bottomView = new View(getContext());
        bottomView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        RelativeLayout.LayoutParams params_bottom = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                KEY_BROAD_HEIGHT);
        params_bottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottomView, params_bottom);

        // With an Activity context the layout starts hidden. Otherwise the exception is thrown
        // after the filler was added, so the layout stays visible.
        if (getContext() instanceof Activity)
            setBottomViewShowOrHide(false);
        else
            throw new Exception("load is not Activity");

    }

    /**
     * Heights of zero or less are ignored, and an unchanged height is not reapplied, which avoids
     * a needless layout pass.
     */
    public void setBottomViewHeight(int height) {
        RelativeLayout.LayoutParams params = (LayoutParams) bottomView.getLayoutParams();
        if (height > 0 && params.height != height) {
            params.height = height;
            bottomView.setLayoutParams(params);
        }
    }

    /**
     * Showing resizes the filler on every call, even when already visible, to the current keyboard
     * height plus the bottom extra height; for example 600 and 30 give 630 px. Hiding only touches
     * visibility.
     */
    public void setBottomViewShowOrHide(boolean is_show) {
        if (is_show) {
            if (bottomView.getVisibility() != View.VISIBLE) {
                bottomView.setVisibility(View.VISIBLE);
                LiveRoomKeyBroadBackGroundView.this.setVisibility(View.VISIBLE);
            }
            int keyBroadHeight = KeyBroadLayoutGlobal.getCurrentHeight();
            setBottomViewHeight(keyBroadHeight + KeyBroadGlobal.bottomExtraHeight);
        } else {
            if (bottomView.getVisibility() != View.GONE) {
                bottomView.setVisibility(View.GONE);
                LiveRoomKeyBroadBackGroundView.this.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setBackColor(String color) {
        LiveRoomKeyBroadBackGroundView.this.setBackgroundColor(Color.parseColor(color));
    }

    public void setBottomViewColor(String color) {
        bottomView.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * The view and dialog are created only when either is missing. The callback wrapper is set
     * again on every show, and it reads callBack when an event arrives, so a callback set after
     * show still receives events.
     */
    public void show() {
        if (inputView == null || dialog == null) {
            inputView = new EditInputView(getContext());
            dialog = new LiveRoomKeyBroadDialog((Activity) getContext(), inputView);
        }
        inputView.setKeyboardCallback(new LiveRoomKeyBroadCallBack() {
            @Override
            public void onContentChanged(String content) {
                if (callBack != null)
                    callBack.onContentChanged(content);
            }

            @Override
            public void OnSoftKeyboardStateChangedForViewMeasure(boolean isOpenKeyBroad, int keyBroadHeight) {
                if (callBack != null)
                    callBack.OnSoftKeyboardStateChangedForViewMeasure(isOpenKeyBroad, keyBroadHeight);
            }

            @Override
            public void OnSoftKeyboardStateChangedForOther(boolean isOpenKeyBroad, int keyBroadHeight) {
                if (callBack != null)
                    callBack.OnSoftKeyboardStateChangedForOther(isOpenKeyBroad, keyBroadHeight);
            }

            @Override
            public void keyBroadOnClick(View view) {
                if (callBack != null)
                    callBack.keyBroadOnClick(view);
            }

            @Override
            public void onSwitchAccount() {
                if (callBack != null)
                    callBack.onSwitchAccount();
            }

            @Override
            public void onSend(String content) {
                // The dialog is cancelled before the send is forwarded, so the callback runs with
                // the input already closed.
                dialog.cancel();
                if (callBack != null)
                    callBack.onSend(content);
            }
        });
        dialog.showDialog();
    }

    /**
     * Safe to call before show: the dialog and input view are only touched when they exist.
     */
    public void hide() {
        LiveRoomKeyBroadBackGroundView.this.setVisibility(View.GONE);
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.cancel();
        }
        if (inputView != null) {
            inputView.hideInput();
        }
    }
}
