/*
 * Screen for choosing a send time on today or tomorrow with hour and minute wheels, with an
 * optional photo and optional Weibo sharing. onCreate restores the CONTENTS text and creates the
 * Weibo share handler only for "sina" logins, then initView builds the wheels and uses that
 * handler to decide whether the share checkbox row is shown. The camera button starts
 * ActivityPhotoSourceChoose, and its result comes back through onActivityResult, which loads the
 * chosen file on a background task.
 */
package com.bralefen.main.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.BaseFragmentActivity;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.main.home.util.ProgressDialogFragment;
import com.bralefen.main.home.util.WeiboAuthUtil;
import com.bralefen.user.ActivityPhotoSourceChoose;
import com.bralefen.wheel.widget.WheelView;
import com.bralefen.wheel.widget.adapters.ArrayWheelAdapter;
import com.bralefen.wheel.widget.adapters.FormattedNumericWheelAdapter;
import com.bralefen.wheel.widget.adapters.NumericWheelAdapter;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.net.i;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class PickToTimeImgActivity extends BaseFragmentActivity {
    /**
     * Request code shared by onClickCameraListener and onActivityResult, where a parameter with
     * the same name hides it, hence the this. prefix there.
     */
    private final int requestCode = 1003;
    private NumericWheelAdapter hourAdapter;//时
    private FormattedNumericWheelAdapter minsAdapter;//分
    private ArrayWheelAdapter<String> dayAdapter;//天
    String contents;
    private ProgressDialogFragment progressDialog;
    Bitmap previewBitmap;

	WheelView hourWheel;
	WheelView minsWheel;
	WheelView dayWheel;
    ImageView photoAddImage;
    CheckBox cameraCheckBox;
    public TextView submitButton;
    private View checkboxLayout;
    com.sina.weibo.sdk.e.e weiboShareHandler;
    /**
     * Weibo auth callback bound to this activity when the field is initialized.
     */
    i weiboListener = new SinaAuthListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the photo chooser are handled; other request codes fall through after
        // super.
        if (this.requestCode == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String mCurrentPhotoPath = data.getStringExtra("file");
                if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                    File file = new File(mCurrentPhotoPath);
                    if (file.exists()) {
                        LoadPhotoTask loadPhotoTask = new LoadPhotoTask(
                                PickToTimeImgActivity.this);
                        // The load runs on the shared thread pool, so it can run alongside other
                        // AsyncTasks instead of waiting behind them on the serial executor.
                        loadPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentPhotoPath);
                    }
                }
            }
        }
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Must come before setContentView, because window features cannot be requested once
    	// content is set.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_time_photo_view);
        if (savedInstanceState == null) {
		        Intent intent = getIntent();
		        contents = intent.getStringExtra("CONTENTS");
		} else {
		        // Same key that onSaveInstanceState writes, so the text survives recreation.
		        contents = savedInstanceState.getString("CONTENTS");
		}

        if ("sina".equals(new AccountManager(this).getLoginType())) {
            AuthInfo authInfo =  WeiboAuthUtil.getAuthInfo(this);
            // Stays null for other login types, and initView relies on that to hide the share row;
            // initView must therefore run after this.
            weiboShareHandler = new com.sina.weibo.sdk.e.e(this, "YOUR_WEIBO_APP_KEY", authInfo);
        }
        initView();
	}
	
    public TextView submitTitleView;

    public void initView() {
        // init actionbar
    	initTopBar();
        // init day wheel
    	dayWheel = (WheelView) findViewById(R.id.ampm);
    	// Two entries, index 0 for today and index 1 for tomorrow; the default time below picks
    	// one of them.
    	dayAdapter = new ArrayWheelAdapter<String>(this, new String[]{"今天", "明天"});
    	dayAdapter.setItemResource(R.layout.wheel_text_item_right);
    	dayAdapter.setItemTextResource(R.id.text_right);
    	dayWheel.setViewAdapter(dayAdapter);
        // init hour wheels
        hourWheel = (WheelView) findViewById(R.id.hour);
        // Hours 0 to 23, so the wheel index equals the hour.
        hourAdapter = new NumericWheelAdapter(this, 0, 23);
        hourAdapter.setItemResource(R.layout.wheel_text_item_center);
        hourAdapter.setItemTextResource(R.id.text_center);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCyclic(true);

        // init every mins wheels
        minsWheel = (WheelView) findViewById(R.id.mins);
        // Indexes 0 to 5; the code below picks the index from the current minute.
        minsAdapter = new FormattedNumericWheelAdapter(this, 0, 5, "%02d");
        minsAdapter.setItemResource(R.layout.wheel_text_item_left);
        minsAdapter.setItemTextResource(R.id.text_left);
        minsWheel.setViewAdapter(minsAdapter);
        minsWheel.setCyclic(true);

        photoAddImage = (ImageView) findViewById(R.id.pick_time_photoadd_imageview);
        checkboxLayout = findViewById(R.id.edit_send_checkbox_layout);
        cameraCheckBox = (CheckBox) PickToTimeImgActivity.this
                .findViewById(R.id.edit_send_camera_checkbox);
        if (weiboShareHandler == null) {
            checkboxLayout.setVisibility(View.GONE);
        } else {
            checkboxLayout.setVisibility(View.VISIBLE);
        }
        // The locale only sets calendar conventions, and hour and minute are read in the default
        // time zone.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        // index of the next ten-minute slot
        int minsIndex = minutes / 10 + 1;
        // Example: minute 25 gives 2 + 1 = 3, and the remainder 5 raises it to 4; minute 50 gives
        // 6 with no remainder.
        minsIndex = minutes % 10 > 0 ? minsIndex + 1 : minsIndex;
        if (minsIndex >= 6) {
        	// Example: minute 45 gives 4 + 1 + 1 = 6, which becomes index 0 of the next hour.
        	minsIndex = minsIndex - 6;
        	hour++;
        }
        // Wrapping past hour 23 moves the default to tomorrow at hour 0; late in hour 23 it moves
        // to tomorrow at hour 0, index 1.
        if (hour >= 24) {
        	hour = 0;
        	dayWheel.setCurrentItem(1);
        } else if(hour==23&&minsIndex>4){
        	hour = 0;
        	minsIndex = 1;
        	dayWheel.setCurrentItem(1);
        }else{
        	dayWheel.setCurrentItem(0);
        }
        
        hourWheel.setCurrentItem(hour);
        minsWheel.setCurrentItem(minsIndex);
    }

    /**
     * onSaveInstanceState 保存页面回收前的状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CONTENTS", contents);
    }
    
    /**
     * Dismisses the dialog this activity holds, and removes any fragment tagged "progress" in the
     * same transaction that shows the new one, so only one such dialog is left.
     */
    protected void showProgressDialog(int msgId) {
        dismissProgressDialog();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag("progress");
        if (prev != null) {
            ft.remove(prev);
        }
        progressDialog=ProgressDialogFragment.newInstance(msgId);
        // show adds the dialog to the given transaction and commits it.
        progressDialog.show(ft, "progress");
    }

    protected void dismissProgressDialog() {
        // Null before the first showProgressDialog call, and then nothing is dismissed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    
    public void initTopBar(){
    	submitTitleView = (TextView) findViewById(R.id.top_bar_center_top_tv);
    	submitTitleView.setText(R.string.text_picktime_actionbar_submit);
        this.submitButton = (TextView) findViewById(R.id.top_bar_right_btn);
        // Submission is handled by SubmitClickListener, which gets this activity.
        this.submitButton.setOnClickListener(new SubmitClickListener(this));
    }
  //拍照监听
    public void onClickCameraListener(View v) {
		Intent intent = new Intent(PickToTimeImgActivity.this,
				ActivityPhotoSourceChoose.class);
		// The chosen photo path is returned to onActivityResult under the "file" extra.
		startActivityForResult(intent,requestCode);
    }
    //分享到新浪
    public void onClickCheckBoxTextListener(View v) {
        // Flips the checkbox, so tapping the label text acts like tapping the box.
        if (cameraCheckBox.isChecked()) {
            cameraCheckBox.setChecked(false);
        } else {
            cameraCheckBox.setChecked(true);
        }
    }

    //左边返回
    public void onClickTopLeftListener(View v) {
        finish();
    }
}
