package com.bralefen.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseActivity;
import com.bralefen.checkin.bean.CheckinOpenGiftResultData;
import com.bralefen.checkin.bean.CheckinResultData;
import com.bralefen.checkin.bean.CheckinRewardBean;
import com.bralefen.checkin.view.CheckinFloatView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Shows the answer to a check-in or an opened gift bag: its message and the rewards received. */
public class CheckinResultActivity extends BaseActivity {
    public static final String KEY_TEXT = "checkin_result_text";
    public static final String KEY_REWARDS = "checkin_result_rewards";

    public static void start(Activity activity, CheckinResultData data) {
        if (data != null) {
            start(activity, data.text, data.reward);
        }
    }

    public static void start(Activity activity, CheckinOpenGiftResultData data) {
        if (data != null) {
            start(activity, data.text, data.reward);
        }
    }

    private static void start(Activity activity, String text, List<CheckinRewardBean> rewards) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CheckinResultActivity.class);
        intent.putExtra(KEY_TEXT, text);
        intent.putExtra(KEY_REWARDS, rewards == null ? new ArrayList<CheckinRewardBean>() : new ArrayList<>(rewards));
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_result);
        ((TextView) findViewById(R.id.checkin_result_text)).setText(getIntent().getStringExtra(KEY_TEXT));
        Serializable rewards = getIntent().getSerializableExtra(KEY_REWARDS);
        ((CheckinFloatView) findViewById(R.id.checkin_result_rewards)).setRewards((List<CheckinRewardBean>) rewards);
        findViewById(R.id.checkin_result_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
