/*
 * Shows an AIExplainDreamChatView under a fixed title once a permission request is settled, and
 * forwards lifecycle events to that view. The view is built in showChatView from onCreate's
 * permission callback and rebuilt on each onNewIntent. onPause makes the view send its draft or
 * typing state. onDestroy destroys the view and then clears a Samsung clipboard manager's context.
 * Back presses are ignored while the view reports its keyboard as shown.
 */
package com.bralefen.main.message.aiexplaindream;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.privacy.PrivacyConfig;

import java.lang.reflect.Field;

@Route( path = "/message/AIExplainDreamChatActivity")
public class AIExplainDreamChatActivity extends BaseFragmentActivity {
    private String title = "\u661f\u8fb0\u89e3\u68a6";
    private AIExplainDreamChatView chatView;

    /**
     * Only runs when Build.MANUFACTURER is exactly "samsung". It fetches the SemClipboardManager
     * system service by class and uses reflection to set its private mContext field to null. Any
     * failure, such as the class or field being absent, is caught and only printed.
     */
    private void clearClipboardContext(Activity ctx) {
        try {
            if (Build.MANUFACTURER.equals("samsung")) {
                Class c = Class.forName("com.samsung.android.content.clipboard.SemClipboardManager");
                Object manager = ctx.getSystemService(c);
                Field mContex = manager.getClass().getDeclaredField("mContext");
                mContex.setAccessible(true);
                mContex.set(manager, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The template id comes from AIExplainDreamTipsModel, not from the intent; the intent only
     * decides whether a view is built. Any previous view is destroyed first, so only one chat view
     * is live at a time.
     */
    private void showChatView(Intent intent) {

            if (intent != null ){
                if (chatView != null) {
                    chatView.onDestroy();
                }
                chatView = new AIExplainDreamChatView(AIExplainDreamTipsModel.Companion.getTemplateId(),title,this);
            }else{
                finish();
            }
            if (chatView != null) {
                setContentView(chatView.getView());
                if (chatView != null) {
                    chatView.onResume();
                }
            } else {
                finish();
            }
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()){
            return;
        }
        if (chatView != null){
            // While the keyboard is up the press is swallowed.
            if (chatView.isKeyboardShown()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionManager mPermissionManager = new PermissionManager();
        mPermissionManager.requestPermission(this, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
               showChatView(getIntent());
            }

            @Override
            public void onFail() {
                // A refusal after the privacy terms were agreed closes the screen. Before
                // agreement, the base application is initialised and the view is shown as if
                // permission had been granted.
                if (PrivacyConfig.isPrivacyAgreed()) {
                    finish();
                } else {
                    BaseApplication.getInstance().initBaseApplication();
                    onSuccess();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (chatView != null) {
            chatView.onDestroy();
        }
        // Runs after the chat view is torn down and before the superclass destroy.
        clearClipboardContext(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {

            // Rebuilds the chat view, so a reused activity starts a fresh chat view.
            showChatView(intent);
        }
    }

    @Override
    protected void onPause() {
        if (chatView != null) {
            chatView.sendDraftOrTyping();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public boolean getShowSnackBarByScene(int scene_type) {
        // Tests bit value 2 of the scene type. For example, 3 gives true and 4 gives false.
        return (scene_type & 2) == 2;
    }

    public boolean isShowSnackBarByServer() {
        return true;
    }

}
