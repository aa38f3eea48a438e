package com.bralefen.user;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bralefen.BaseFragmentActivity;
import com.bralefen.R;
import com.bralefen.env.AppEnvLite;

/**
 * Written for the build: the first commit lacks it. The me page's "about" entry: the app's name and
 * the version that runs.
 */
public class ActivityAboutUs extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.app_name) + "\n" + AppEnvLite.getVersionName());
        setContentView(text);
    }
}
