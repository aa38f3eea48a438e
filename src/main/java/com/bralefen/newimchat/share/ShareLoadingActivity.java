package com.bralefen.newimchat.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bralefen.share.ShareInfo;

/**
 * The "contacts" target of the share menu: takes the share and its in-app card (friendsShareInfo,
 * the app link of the content) and shows the card that goes to the chosen friends.
 */
public class ShareLoadingActivity extends Activity {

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
        TextView view = new TextView(this);
        view.setText(((ShareInfo) share).title + "\n" + ((ShareInfo) friends).url);
        setContentView(view);
    }
}
