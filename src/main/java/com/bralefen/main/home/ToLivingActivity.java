/*
 * Full-screen intro image that the user leaves with a single tap. The tap stores the first-tips
 * flag as "false", returns RESULT_OK to the caller and logs an analytics event. The image is sized
 * to the screen width and to a whole number of screen heights.
 */
package com.bralefen.main.home;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.stats.Analytics;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;

public class ToLivingActivity extends FragmentActivity {

    /**
     * Empty override, so the back key neither finishes this screen nor reaches super.
     */
    @Override
    public void onBackPressed() {

    }

    public void onClickToLivingListener(View view) {
        AccountManager accountManager = AccountManager.getInstance();
        accountManager.setFirstTips("false");
        // RESULT_OK tells the caller that the intro was completed.
        setResult(Activity.RESULT_OK);
        finish();
        // The event is logged through the application context after finish(), which does not stop
        // the rest of the method.
        Analytics.onEvent(MyApplication.getInstance(),"first_tips_start");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.to_living_view);
        ImageView toLivingImage = (ImageView) findViewById(R.id.to_living_iv);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        //取得图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        //只读边
        options.inJustDecodeBounds = true;
        // Decodes only the bounds, so outWidth is filled without loading the pixels.
        BitmapFactory.decodeResource(getResources(), R.drawable.phone, options);
        int ivWidth = options.outWidth;
        // 图片实际高度
        options.inJustDecodeBounds = false;
        // Art narrower than the screen still takes one screen's height.
        int ivHeight = Math.max(ivWidth / screenWidth, 1) * screenHeight;
        android.view.ViewGroup.LayoutParams layoutParams=toLivingImage.getLayoutParams();
        layoutParams.height=ivHeight;
        layoutParams.width=screenWidth;
        toLivingImage.setImageResource(R.drawable.phone);
    }

}
