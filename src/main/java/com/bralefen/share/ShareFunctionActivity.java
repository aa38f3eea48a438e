package com.bralefen.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the share menu for the ShareInfo that ShareInterfaceImpl.startShare hands over, and
 * closes with the menu. Without a ShareInfo it closes at once.
 */
public class ShareFunctionActivity extends Activity {

    private SharePopupMenu sharePopupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("share_info_extra");
        if (!(extra instanceof ShareInfo)) {
            finish();
            return;
        }
        sharePopupMenu = new SharePopupMenu(this, (ShareInfo) extra);
        sharePopupMenu.setShareDismissListener(new SharePopupMenu.ShareDismissListener() {
            @Override
            public void onShareDismiss() {
                finish();
            }

            @Override
            public void onShareShow() {
            }
        });
        // The menu needs the window attached, so it comes up after the first layout.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    sharePopupMenu.show(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (sharePopupMenu != null) {
            sharePopupMenu.dismiss();
        }
        super.onDestroy();
    }
}
