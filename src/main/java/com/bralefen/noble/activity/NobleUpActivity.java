/*
 * Full-screen screen that plays a noble upgrade effect video and then shows a scaled dialog with a
 * close button over it. onCreate reads the PushNobleBean from the "extra_noble" extra, shows the
 * cached still frame, prepares the video from the path that downloadResFile produced, and runs an
 * enter animation on the still. When the animation ends, the video starts and a message with what
 * 1000, sent showDurationMs later, lays out and reveals the dialog. onStart and onStop toggle
 * VipAndNoblePopManager.nobleUpShowing, and onDestroy posts a VipClubCloseEvent on the event bus.
 */
package com.bralefen.noble.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.manager.EventBusManager;
import com.bralefen.noble.NobleManager;
import com.bralefen.noble.VipAndNoblePopManager;
import com.bralefen.noble.view.NobleDialogView;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.push.bean.PushNobleBean;
import com.bralefen.push.bean.VipClubCloseEvent;

public class NobleUpActivity extends BaseFragmentActivity implements WeakHandler.IHandler {
    /**
     * Default delay in ms before the dialog appears; readIntentBean replaces it with res_show_time
     * when that is positive.
     */
    private long showDurationMs = 2080;  //动画总时长
    /**
     * Both margins are recomputed by layoutDialog from the video view's size.
     */
    private int dialogTopMargin = 0;
    private int dialogLeftMargin = 0;
    private NobleDialogView nobleDialog = null;
    private BralefenPlayView playView = null;
    private ImageView closeView = null;
    private PushNobleBean nobleBean = null;
    private ImageView bgImage = null;
    private Animation enterAnimation = null;
    /**
     * Decoded still frame; recycled and cleared once the video draws its first frame.
     */
    private Bitmap bgBitmap = null;
    /**
     * Runs on the main looper and delivers to handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    public NobleUpActivity() {
    }

    /**
     * 读取Intent中的贵族升级数据
     */
    private void readIntentBean() {
        // Any exception while reading the extra clears nobleBean, so onCreate finishes the screen.
        try {
            if (getIntent() != null) {
                nobleBean = getIntent().getParcelableExtra("extra_noble");
                if (nobleBean != null) {
                    if (nobleBean.res_show_time > 0) {
                        showDurationMs = nobleBean.res_show_time;
                    }
                }
                // Runs even when the extra is absent, passing null to NobleManager.
                NobleManager.getInstance().setNobleInfo(nobleBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            nobleBean = null;
        }
    }

    private void playVideo() {
        // If the jpg is missing, decodeFile yields null and the still view is left unchanged.
        bgBitmap = BitmapFactory.decodeFile(VipAndNoblePopManager.getJpgPath(nobleBean.noble_up_res.res_url));
        if (bgImage != null && bgBitmap != null) {
            bgImage.setImageBitmap(bgBitmap);
        }
        playView.setVideoPath(VipAndNoblePopManager.getResPath(nobleBean.noble_up_res.res_url));
        playView.setPlayMode(1);
        playView.prepare();
        playView.setOnPlayStateListener(new BralefenPlayView.OnPlayStateListener() {
            @Override
            public void onPlayFirstFrame() {
                // The first video frame replaces the still. The view drops the bitmap before it is
                // recycled, so nothing is drawn from a recycled bitmap.
                if (bgImage != null) {
                    bgImage.setVisibility(View.GONE);
                    bgImage.setImageBitmap(null);
                }
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                    bgBitmap.recycle();
                    bgBitmap = null;
                }
            }

            @Override
            public void onPlayCompelete() {
            }

            @Override
            public void onBufferingStart() {
            }

            @Override
            public void onBufferingStop() {
            }

            @Override
            public void onError(int what, int extra) {
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onProgress(int progress, int preCacheProgress) {
            }

            @Override
            public void onPlayStopped() {
            }
        });
    }

    /**
     * 居中排版弹窗
     */
    private void layoutDialog() {

        // Video frames are designed at 1124x2436, and the larger of the two scale factors is used
        // so the video fills the view. The dialog keeps its design position, shifted by half of
        // the cropped overflow. Example: a 1080x1920 view gives scaleX 0.961 and scaleY 0.788, so
        // the width branch applies: top = 624.6 - (2340.6 - 1920)/2, which is 414; left is 170;
        // size is 739x955.
        if (nobleDialog == null) {
            return;
        }

        // Reads the measured size of the video view, so this must run after layout; it is only
        // reached from handleMessage.
        final int width = playView.getWidth();
        final int height = playView.getHeight();
        final float scaleX = width * 1.0f / 1124.0f;
        final float scaleY = height * 1.0f / 2436.0f;

        // The view is narrower than the design's aspect ratio, so height sets the scale and the
        // left margin subtracts half the width that spills past the sides.
        if (scaleY > scaleX) { // 按高度缩放，左右超出部分居中裁掉
            //in 2436*1124, dialog(770x994) offsetY 650, margin left 177
            dialogTopMargin = (int) (650 * scaleY);
            dialogLeftMargin = (int)(177 * scaleY - (1124 * scaleY - width) / 2.0f);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nobleDialog.getLayoutParams();
            layoutParams.topMargin = dialogTopMargin;
            layoutParams.leftMargin = dialogLeftMargin;
            layoutParams.width = (int) (770 * scaleY);
            layoutParams.height = (int) (994 * scaleY);
            nobleDialog.setLayoutParams(layoutParams);
            nobleDialog.setVisibility(View.VISIBLE);
            nobleDialog.setScale(scaleY);

            closeView.setVisibility(View.VISIBLE);
        } else { // 按宽度缩放，上下超出部分居中裁掉
            //in 2436*1124, dialog(770x994) offsetY 650, margin left 177
            dialogTopMargin = (int) (650 * scaleX - (2436 * scaleX - height) / 2.0f);
            dialogLeftMargin = (int) (177 * scaleX);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nobleDialog.getLayoutParams();
            layoutParams.topMargin = dialogTopMargin;
            layoutParams.leftMargin = dialogLeftMargin;
            layoutParams.width = (int) (770 * scaleX);
            layoutParams.height = (int) (994 * scaleX);
            nobleDialog.setLayoutParams(layoutParams);
            nobleDialog.setVisibility(View.VISIBLE);
            nobleDialog.setScale(scaleX);

            closeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition, applied right after finish.
        overridePendingTransition(0, R.anim.n);
    }

    /**
     * Passes the bean under the same "extra_noble" key that readIntentBean reads.
     */
    public static void start(Activity activity, PushNobleBean noble) {
        Intent intent = new Intent(activity, NobleUpActivity.class);
        intent.putExtra("extra_noble", noble);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.m, R.anim.o);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Sent from onAnimationEnd, showDurationMs after the video starts.
        if (msg.what == 1000) {
            layoutDialog();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_noble_up);
        readIntentBean();
        // Without a bean or its resource there is nothing to play, so the screen closes before any
        // view is touched.
        if (nobleBean == null || nobleBean.noble_up_res == null) {
            finish();
            return;
        }
        this.bgImage = (ImageView) findViewById(R.id.noble_up_still);
        this.playView = (BralefenPlayView) findViewById(R.id.noble_up_video);
        this.nobleDialog = (NobleDialogView) findViewById(R.id.noble_up_dialog);
        this.nobleDialog.setData(nobleBean);
        // The dialog and the close button stay hidden until layoutDialog reveals them.
        this.nobleDialog.setVisibility(View.INVISIBLE);
        this.closeView = (ImageView) findViewById(R.id.noble_up_close);
        this.closeView.setVisibility(View.GONE);
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        playVideo();
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.noble_up_enter);
        enterAnimation.setFillEnabled(true);
        // fillAfter keeps the animation's end state on the still until the first frame hides it.
        enterAnimation.setFillAfter(true);
        bgImage.setAnimation(enterAnimation);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (playView != null) {
                    playView.setVisibility(View.VISIBLE);
                    playView.start();
                    handler.sendEmptyMessageDelayed(1000, showDurationMs);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().getEventBus().post(new VipClubCloseEvent());
    }

    @Override
    protected void onStart() {
        // Raised before super.onStart, so showNextPop shows no other pop while this screen is
        // visible.
        VipAndNoblePopManager.nobleUpShowing.set(true);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Cleared on stop; the manager is not called here, so queued pops wait for its next
        // showNextPop call.
        VipAndNoblePopManager.nobleUpShowing.set(false);
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
