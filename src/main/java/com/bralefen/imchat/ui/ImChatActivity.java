/*
 * Hosts a full-screen chat page: it leaves at once when a child-mode password is set, or else asks
 * for permissions and, once they are granted, builds an ImChatView from the launching intent's
 * extras. The same intent-reading path runs again from onNewIntent, which swaps in a new view and
 * destroys the one it replaced. Lifecycle callbacks forward to whichever view is current. Each is
 * guarded against null because a view exists only after permission is granted and a known show
 * type arrives.
 */
package com.bralefen.imchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.im.R;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.ToastUtils;

public class ImChatActivity extends BaseFragmentActivity {

    private ImChatView chatView;

    /**
     * Read from the intent's "showType" extra: 0 and 1 build the view from an anchor bean, 2 to 4
     * from a receiver uid, and -1 (extra missing) or any other value builds nothing.
     */
    private int showType = 0;

    /**
     * Passed as the fourth ImChatView argument and never changed here, so every view built by this
     * activity gets 0 in that slot.
     */
    private int chatFlag = 0;

    private AuchorBean anchorBean;

    private String receiverUid;

    private boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (PreferenceManagerLite.hasChildModePassword()) {
            // The toast and finish are posted to the main thread's queue, so they run after
            // onCreate returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getApplicationContext(), R.string.childmode_unsupport_this_tip);
                    finish();
                }
            });
        } else {
            pageStyle = defaultPageStyle;
            new PermissionManager().requestPermission(this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onPermissionGranted() {
                    // On first launch a chat view is built only here; until this callback fires,
                    // chatView stays null.
                    openChatFromIntent(getIntent());
                }

                @Override
                public void onDenied() {
                    finish();
                }
            });
        }
    }

    private void openChatFromIntent(Intent data) {
        if (data != null) {
            showType = data.getIntExtra("showType", -1);
            if (showType == 0) {
                anchorBean = data.getParcelableExtra("mAuchorBean");
                chatView = new ImChatView(showType, this.anchorBean, this, chatFlag, false, false, 0);
            } else if (showType == 1) {
                anchorBean = data.getParcelableExtra("mAuchorBean");
                chatView = new ImChatView(showType, this.anchorBean, this, chatFlag, false, false, 0);
            } else if (showType == 2) {
                receiverUid = data.getStringExtra("receiverUid");
                chatView = new ImChatView(showType, this.receiverUid, this, chatFlag, false, false, 0);
            } else if (showType == 3) {
                receiverUid = data.getStringExtra("receiverUid");
                chatView = new ImChatView(showType, this.receiverUid, this, chatFlag, false, false, 0);
            } else if (showType == 4) {
                receiverUid = data.getStringExtra("receiverUid");
                chatView = new ImChatView(showType, this.receiverUid, this, chatFlag, false, false, 0);
            }
        } else {
            finish();
        }

        // Reached even when the intent was null; with no view built (null intent, or an unknown
        // showType and no earlier view), the activity finishes instead of showing an empty page.
        if (chatView != null) {
            setContentView(chatView.getRootLayout());
            chatView.setClickListener(new ChatClickListerner() {
                @Override
                public void onChatClick(int eventType) {
                    // Event type 1 closes the page; other event types are ignored here.
                    if (eventType == 1) {
                        finish();
                    }
                }
            });

            if (chatView != null) {
                chatView.onShow(); // 显示聊天界面
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Kept so it is destroyed only if openChatFromIntent replaced it; if the new intent
            // builds nothing, chatView still refers to this view and it stays alive.
            ImChatView oldView = chatView;
            openChatFromIntent(intent);
            if (oldView != null && oldView != chatView) {
                oldView.onDestroy();
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (isFinishing()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 标识用户自己正在跟对方聊天
        MessageUtils.setChattingUid(this.receiverUid);
    }

    @Override
    protected void onResume() {
        if (chatView != null) {
            chatView.reportCurrentUser();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {

        if (chatView != null) {
            // Saving on every pause, the earliest point the page loses the foreground, keeps the
            // draft even when the page is not resumed afterwards.
            chatView.saveDraft(); // 保存草稿
        }
        super.onPause();
    }

    @Override
    protected void onStop() {

        if (chatView != null) {
            chatView.stopPlayback();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (chatView != null) {
            chatView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
