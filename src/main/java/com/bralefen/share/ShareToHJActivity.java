package com.bralefen.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bralefen.share.bean.ShareHJBean;

/**
 * The "my feed" target of the share menu: shows the content that is shared to the user's own feed
 * (its picture and id), as the menu hands it over.
 */
public class ShareToHJActivity extends Activity {

    private static final String EXTRA_BEAN = "share_hj_bean";
    private static final String EXTRA_ANCHOR_VIEW = "is_anchor_view";

    public static void start(Activity activity, ShareHJBean bean, boolean isAnchorView) {
        Intent intent = new Intent(activity, ShareToHJActivity.class);
        intent.putExtra(EXTRA_BEAN, bean);
        intent.putExtra(EXTRA_ANCHOR_VIEW, isAnchorView);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(EXTRA_BEAN);
        if (!(extra instanceof ShareHJBean)) {
            finish();
            return;
        }
        ShareHJBean bean = (ShareHJBean) extra;
        TextView view = new TextView(this);
        view.setText(bean.relateId + "\n" + bean.picPath);
        setContentView(view);
    }
}
