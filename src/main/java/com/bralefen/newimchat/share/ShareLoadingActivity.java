package com.bralefen.newimchat.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bralefen.share.ShareInfo;

/**
 * The "contacts" target of the share menu: takes the share and its in-app card (friendsShareInfo,
 * the app link of the content) and shows the friends and groups to send its card to
 * (ShareContactListView).
 */
public class ShareLoadingActivity extends Activity {

    private ShareContactListView contactListView;

    private static final String EXTRA_SHARE = "share_info";
    private static final String EXTRA_FRIENDS_SHARE = "friends_share_info";

    public static void start(Activity activity, ShareInfo shareInfo, ShareInfo friendsShareInfo) {
        Intent intent = new Intent(activity, ShareLoadingActivity.class);
        intent.putExtra(EXTRA_SHARE, shareInfo);
        intent.putExtra(EXTRA_FRIENDS_SHARE, friendsShareInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object share = getIntent().getSerializableExtra(EXTRA_SHARE);
        Object friends = getIntent().getSerializableExtra(EXTRA_FRIENDS_SHARE);
        if (!(share instanceof ShareInfo) || !(friends instanceof ShareInfo)) {
            finish();
            return;
        }
        ShareInfo friendsShareInfo = (ShareInfo) friends;
        contactListView = new ShareContactListView(this, ShareSendCarBean.from(friendsShareInfo), friendsShareInfo);
        // The close button and a sent share both end the page.
        contactListView.setClickListener(code -> finish());
        setContentView(contactListView.getRootView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contactListView != null) contactListView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contactListView != null) contactListView.onPause();
    }

    @Override
    public void onBackPressed() {
        if (contactListView == null || contactListView.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contactListView != null) contactListView.hideKeyboardOnTouch(ev);
        return super.dispatchTouchEvent(ev);
    }
}
