/*
 * Runs the settings screen. Two image toggles show and flip two per-account switches kept by
 * AccountManager. Logout signs out, rebuilds the application's managers and opens the mobile login
 * screen under request code 1016. onActivityResult then closes this screen with RESULT_OK, and the
 * overridden finish plays the exit animation; each stop also runs a BindChecker check.
 */
package com.bralefen.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.BaseFragmentActivity;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.bind.BindChecker;
import com.bralefen.login.MobileLoginActivity;
import com.stats.Analytics;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView troubleToggle;
    private ImageView focusToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTransition transition = new ActivityTransition(this);
        transition.apply(this, R.anim.push_up_in, R.anim.push_down_out);
        setContentView(R.layout.activity_setting);
        initToggles();
    }

    @Override
    public void onStop() {
        // The check runs on every stop, before super.onStop, with a callback that holds this
        // activity.
        BindChecker checker = new BindChecker(this);
        checker.check(new ReleaseCallback(this));
        super.onStop();

    }

    private void initToggles() {
        troubleToggle = (ImageView) findViewById(R.id.toggle_trouble);
        focusToggle = (ImageView) findViewById(R.id.toggle_focus);
        // The icons show the state read from the shared AccountManager instance at creation; after
        // that only clicks change them.
        if (AccountManager.getInstance().isFocusToggleOn()) {
            focusToggle.setImageResource(R.drawable.icon_toggle_on);
        } else {
            focusToggle.setImageResource(R.drawable.icon_toggle_off);
        }

        if (AccountManager.getInstance().isTroubleToggleOn()) {
            troubleToggle.setImageResource(R.drawable.icon_toggle_on);
        } else {
            troubleToggle.setImageResource(R.drawable.icon_toggle_off);
        }

        troubleToggle.setOnClickListener(this);
        focusToggle.setOnClickListener(this);
    }

    /**
     * Nothing in this class calls it; the public (View) signature is the form Android requires for
     * handlers named in a layout's onClick attribute.
     */
    public void onClickcloseListener(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the leaving screen uses push_up_out and the screen coming
        // back gets no animation (0); this also covers the finish after login returns.
        overridePendingTransition(0, R.anim.push_up_out);
    }

    public void onClickLogoutListener(View v) {
        // The session is cleared and the managers rebuilt before the login screen starts, and then
        // analytics logs the event and sets the user id to "0".
        AccountManager.getInstance().logout();
        MyApplication app = MyApplication.getInstance();
        app.reinitManagers();
        Intent intent = new Intent(this, MobileLoginActivity.class);
        startActivityForResult(intent, 1016);
        Analytics.onEvent(app, "user_logout_succ");
        Analytics.setUserId(app, "0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // returning from the login screen opened on logout
            case 1016:
                // Any result code from the login screen, a cancel included, reaches this branch,
                // so after a logout this screen always closes with RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toggle_focus: {
                // The click reads and writes state through a new AccountManager built on this
                // activity, not the shared instance used in initToggles; each click flips the
                // stored flag and the icon together.
                AccountManager manager = new AccountManager(this);
                if (manager.isFocusToggleOn()) {
                    manager.setFocusToggleOn(false);
                    focusToggle.setImageResource(R.drawable.icon_toggle_off);
                } else {
                    manager.setFocusToggleOn(true);
                    focusToggle.setImageResource(R.drawable.icon_toggle_on);
                    manager.isFocusToggleOn();
                }
            }
            break;
            case R.id.toggle_trouble: {
                AccountManager manager = new AccountManager(this);
                if (manager.isTroubleToggleOn()) {
                    manager.setTroubleToggleOn(false);
                    troubleToggle.setImageResource(R.drawable.icon_toggle_off);
                } else {
                    manager.setTroubleToggleOn(true);
                    troubleToggle.setImageResource(R.drawable.icon_toggle_on);
                }
            }
            break;
            default:
                break;
        }
    }
}
