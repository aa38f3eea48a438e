/*
 * Builds a two-mode audio recorder control from an inflated layout: in record mode (state 0) the
 * record button records while held, and in play mode (state 1) clicks drive the play/pause, reset
 * and finish buttons. Touch and click handlers update the shared flags state, recording, playing
 * and touchEnabled, then updateButtonDrawables picks button backgrounds from those flags. Two
 * wheel images spin while recording or playing, in a direction chosen by state. The host must call
 * setOnEventListener before the first touch, because startRecording and finishRecording call the
 * listener directly, and it moves between modes with showPlayState and resetToRecordState.
 */
package com.bralefen.bar.audiorecord.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.effvideo.view.CircleProgress;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.TimeUtils;

public class BarAudioRecordButton extends ConstraintLayout implements View.OnClickListener {

    private static final String TAG = "BarAudioRecordButton";

    /**
     * Length in milliseconds of the animated change in setProgress.
     */
    private static final int PROGRESS_ANIMATION_DURATION = 200;

    /**
     * Background drawables for the record button; updateButtonDrawables shows recordingDrawable
     * while recording is true and recordDrawable otherwise.
     */
    private Drawable recordDrawable;
    private Drawable recordingDrawable;
    private View recordButton;
    private CircleProgress recordProgress;
    private TextView tipText;

    private View playButton;
    /**
     * Both are StateListDrawables built by setupPlayDrawables; playDrawable shows while not
     * playing and playPauseDrawable while playing.
     */
    private Drawable playDrawable;
    private Drawable playPauseDrawable;
    private View resetButton;
    private View finishButton;

    private View resetText;
    private View finishText;

    private TextView timeText;

    private OnEventListener listener;

    // 0: record, 1: play
    private int state = 0;
    /**
     * recording is set by startRecording and cleared by finishRecording, resetToRecordState and
     * showPlayState; playing is set only by startPlayback and cleared by showPlayState.
     */
    private boolean recording = false;
    private boolean playing = false;

    /**
     * Minimum recording length in milliseconds, 5 * 1000 = 5000 by default, replaceable through
     * setMinRecordTime.
     */
    private int minRecordTime = 5 * 1000;
    /**
     * Cleared by finishRecording and set again 500 ms later; while false the record touch listener
     * returns false.
     */
    private boolean touchEnabled = true;

    private ImageView wheelImage1;
    private ImageView wheelImage2;
    /**
     * Kept so a later setProgress call can cancel a running animation before starting or applying
     * a new value.
     */
    ValueAnimator progressAnimator;

    /**
     * The last rotation created by startRecording or startPlayback; both wheels share this one
     * instance, so a single cancel stops both.
     */
    private RotateAnimation rotateAnimation;

    public BarAudioRecordButton(Context context) {
        super(context);
        initView(context);
    }

    public BarAudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BarAudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.bar_audiorecord_button, this, true);

        final ImageView bgImage = (ImageView) findViewById(R.id.bar_audiorecord_bg);
        final String bodyImagPath = BarResManager.getInstance().getResPath("bar_recorder_body");
        // The callback writes the bitmap into the view once BarBitmapHelper delivers it, rather
        // than the bitmap being assigned here.
        BarBitmapHelper.getInstance().loadBitmap(bodyImagPath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(bgImage, bodyImagPath) {
            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                bgImage.setImageBitmap(bitmap);
            }
        });

        // These two bitmaps are loaded directly, unlike the callback-loaded images, because the
        // drawables must exist before the next line sets one as the record button background.
        recordDrawable = new BitmapDrawable(getResources(), BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("btn_audiorecord")));
        recordingDrawable = new BitmapDrawable(getResources(), BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("btn_audiorecord_ing")));
        recordButton = findViewById(R.id.bar_record_btn);
        recordButton.setBackgroundDrawable(recordDrawable);
        recordProgress = (CircleProgress) findViewById(R.id.bar_record_progress);

        recordProgress.setProgressArcStyle(Paint.Style.STROKE);
        recordProgress.setProgressColor(Color.parseColor("#FFF8A5"));
        recordProgress.setMinProgressColor(Color.TRANSPARENT);
        wheelImage1 = (ImageView) findViewById(R.id.bar_audiorecord_img1);
        wheelImage2 = (ImageView) findViewById(R.id.bar_audiorecord_img2);
        final String wheelImagePath = BarResManager.getInstance().getResPath("bar_voicerecord_wheel");
        BarBitmapHelper.getInstance().loadBitmap(wheelImagePath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(wheelImage1, wheelImagePath) {
            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                wheelImage1.setImageBitmap(bitmap);
            }
        });
        BarBitmapHelper.getInstance().loadBitmap(wheelImagePath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(wheelImage2, wheelImagePath) {
            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                wheelImage2.setImageBitmap(bitmap);
            }
        });
        // Press-and-hold recording: DOWN starts and UP or CANCEL finishes. Returning true for
        // every other action keeps the button receiving the rest of the gesture; returning false
        // when not in record mode or while touchEnabled is false leaves the touch unconsumed.
        recordButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (state != 0 || !touchEnabled) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        startRecording(false);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Every release reports isFail as true and isError as false.
                        finishRecording(true, false);
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });
        tipText = (TextView) findViewById(R.id.bar_record_tip);
        playButton = findViewById(R.id.bar_play_btn);
        // setupPlayDrawables must run before the next line, which reads playDrawable; likewise
        // setupResetDrawables and setupFinishDrawables must follow the findViewById of their
        // button, since they set that button's background directly.
        setupPlayDrawables();
        playButton.setBackgroundDrawable(playDrawable);
        playButton.setOnClickListener(this);
        resetButton = findViewById(R.id.bar_play_reset_btn);
        setupResetDrawables();
        resetButton.setOnClickListener(this);
        finishButton = findViewById(R.id.bar_play_finish_btn);
        setupFinishDrawables();
        finishButton.setOnClickListener(this);

        resetText = findViewById(R.id.bar_play_reset_text);
        finishText = findViewById(R.id.bar_play_finish_text);

        timeText = (TextView) findViewById(R.id.bar_audiorecord_time);
        // The typeface is read from the app assets through AppEnvLite's context, not the view's
        // context.
        Typeface typeFace = Typeface.createFromAsset(AppEnvLite.getContext().getAssets(), "fonts/cyrillic.ttf");
        timeText.setTypeface(typeFace);

        final String frontImagePath = BarResManager.getInstance().getResPath("bar_sound_front");
        final ImageView frontImage = (ImageView) findViewById(R.id.bar_sound_front_img);
        BarBitmapHelper.getInstance().loadBitmap(frontImagePath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(frontImage, frontImagePath) {
            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                frontImage.setImageBitmap(bitmap);
            }
        });

        // The same image path is loaded once per view, each callback bound to its own ImageView.
        final ImageView frontImage2 = (ImageView) findViewById(R.id.bar_sound_front_img2);
        BarBitmapHelper.getInstance().loadBitmap(frontImagePath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(frontImage2, frontImagePath) {
            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                frontImage2.setImageBitmap(bitmap);
            }
        });
        final ImageView behindImg1 = (ImageView) findViewById(R.id.bar_sound_behind_1);
        final ImageView behindImg2 = (ImageView) findViewById(R.id.bar_sound_behind_2);
        final String path = BarResManager.getInstance().getResPath("bar_voicerecord_wheelbg");
        BarBitmapHelper.getInstance().loadBitmap(path, new BarBitmapHelper.BarLoadBitmapTaskCallBack(behindImg1, path) {
            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                behindImg1.setImageBitmap(bitmap);
            }
        });
        BarBitmapHelper.getInstance().loadBitmap(path, new BarBitmapHelper.BarLoadBitmapTaskCallBack(behindImg2, path) {
            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                behindImg2.setImageBitmap(bitmap);
            }
        });
    }

    private void setupPlayDrawables() {
        Bitmap pressedBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_play_pause_pressed"));
        Bitmap normalBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_play_pause"));


        Drawable pressedDrawable = new BitmapDrawable(getResources(), pressedBitmap);
        Drawable normalDrawable = new BitmapDrawable(getResources(), normalBitmap);

        // StateListDrawable uses the first entry whose states match, and the empty array matches
        // every state, so the pressed entry must come before it.
        StateListDrawable pausePlayDrawable = new StateListDrawable();
        pausePlayDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        pausePlayDrawable.addState(new int[0], normalDrawable);
        playPauseDrawable = pausePlayDrawable;

        Bitmap pressedBitmap1 = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_play_play_pressed"));
        Bitmap normalBitmap1 = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_play_play"));


        Drawable pressedDrawable1 = new BitmapDrawable(getResources(), pressedBitmap1);
        Drawable normalDrawable1 = new BitmapDrawable(getResources(), normalBitmap1);

        StateListDrawable playDrawable = new StateListDrawable();
        playDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable1);
        playDrawable.addState(new int[0], normalDrawable1);
        this.playDrawable = playDrawable;

    }

    /**
     * The disabled entry is listed first so a disabled button shows the disabled image even while
     * pressed; startPlayback disables this button.
     */
    private void setupResetDrawables() {
        Bitmap disableBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_audio_reset_disable"));
        Bitmap pressedBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_audio_reset_pressed"));
        Bitmap normalBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_audio_reset"));

        Drawable disableDrawable = new BitmapDrawable(getResources(), disableBitmap);
        Drawable pressedDrawable = new BitmapDrawable(getResources(), pressedBitmap);
        Drawable normalDrawable = new BitmapDrawable(getResources(), normalBitmap);

        StateListDrawable resetDrawable = new StateListDrawable();
        resetDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        resetDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        resetDrawable.addState(new int[0], normalDrawable);
        resetButton.setBackgroundDrawable(resetDrawable);
    }

    /**
     * Same entry order as the reset button, so the disabled image wins while startPlayback has the
     * button disabled.
     */
    private void setupFinishDrawables() {
        Bitmap disableBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_audio_finish_disable"));
        Bitmap pressedBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_audio_finish_pressed"));
        Bitmap normalBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("bar_btn_audio_finish"));

        Drawable disableDrawable = new BitmapDrawable(getResources(), disableBitmap);
        Drawable pressedDrawable = new BitmapDrawable(getResources(), pressedBitmap);
        Drawable normalDrawable = new BitmapDrawable(getResources(), normalBitmap);

        StateListDrawable finishDrawable = new StateListDrawable();
        finishDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
        finishDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        finishDrawable.addState(new int[0], normalDrawable);
        finishButton.setBackgroundDrawable(finishDrawable);
    }

    /**
     * Turns the wheels 360 degrees in record state and -360 in play state, one turn per 3000 ms at
     * constant speed, repeating until cancelled. Each call creates a new animation and replaces
     * rotateAnimation, so stopRotation cancels only the latest one.
     */
    public void startRotation() {
        float k = 360f;
        if (state == 0) {
            k = 360f;
        } else {
            k = -360f;
        }
        rotateAnimation = new RotateAnimation(0, k,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true);
        //设置动画持续的时间，以毫秒为单位
        rotateAnimation.setDuration(3000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        wheelImage1.startAnimation(rotateAnimation);
        wheelImage2.startAnimation(rotateAnimation);

    }

    /**
     * The null check covers a view whose wheels never started, such as resetToRecordState right
     * after construction.
     */
    public void stopRotation() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    public void setMinRecordTime(int minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    /**
     * Passes isError as the first argument and isFail as the second to onRecordStop. touchEnabled
     * stays false for 500 ms, so a press right after release is ignored instead of starting a new
     * recording. state and tip text are left unchanged; the host switches mode with showPlayState
     * or resetToRecordState.
     */
    public void finishRecording(boolean isFail, boolean isError) {
        touchEnabled = false;
        recording = false;
        listener.onRecordStop(isError, isFail);
        stopRotation();
        updateButtonDrawables();
        recordButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                touchEnabled = true;
            }
        }, 500);
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /**
     * GONE rather than INVISIBLE, so the ring also gives up its layout space.
     */
    public void setRecordProgressVisible(boolean visible) {
        recordProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * The running animator is cancelled first so it cannot overwrite the new value. When animated,
     * the value goes from the current progress to the target over 200 ms, e.g. from 0.3 to 0.5;
     * otherwise it is set at once.
     */
    public void setProgress(float progress, boolean aimate) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (aimate) {
            progressAnimator = ValueAnimator.ofFloat(recordProgress.getProgress(), progress);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    recordProgress.setProgress((float) valueAnimator.getAnimatedValue());
                }
            });
            progressAnimator.setDuration(PROGRESS_ANIMATION_DURATION);
            progressAnimator.start();
        } else {
            recordProgress.setProgress(progress);
        }


    }

    /**
     * Only the button for the current mode gets a new background; the other button was hidden by
     * resetToRecordState or showPlayState.
     */
    private void updateButtonDrawables() {
        if (state == 0) {
            if (recording) {
                recordButton.setBackgroundDrawable(recordingDrawable);
            } else {
                recordButton.setBackgroundDrawable(recordDrawable);
            }
        } else {
            if (playing) {
                playButton.setBackgroundDrawable(playPauseDrawable);
            } else {
                playButton.setBackgroundDrawable(playDrawable);
            }
        }
    }

    /**
     * Notifies the listener first with false and the test flag, then resets progress to 0 without
     * animation and starts the wheels. The return value is always false and the touch listener
     * ignores it.
     */
    private boolean startRecording(boolean test) {
        listener.onRecordStart(false, test);
        recording = true;
        setProgress(0, false);
        startRotation();
        tipText.setText(R.string.bar_audio_recording);
        updateButtonDrawables();
        return false;
    }

    /**
     * state is set before updateButtonDrawables so the record drawable is chosen. Reset and finish
     * buttons become INVISIBLE, keeping their layout space, while their labels become GONE.
     */
    public void resetToRecordState() {
        state = 0;
        recording = false;
        setRecordProgressVisible(false);
        stopRotation();
        timeText.setText("00:00");
        setProgress(0, false);
        tipText.setText(R.string.bar_audio_record);
        recordButton.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        resetButton.setVisibility(INVISIBLE);
        resetText.setVisibility(GONE);
        finishText.setVisibility(GONE);
        finishButton.setVisibility(INVISIBLE);
        updateButtonDrawables();
    }

    /**
     * Returns to idle play mode: clears playing and re-enables reset and finish, which
     * startPlayback disabled. pausePlayback and the finish click both go through here.
     */
    public void showPlayState() {
        state = 1;
        recording = false;
        playing = false;
        setRecordProgressVisible(false);
        stopRotation();
        setProgress(0, false);
        tipText.setText(R.string.bar_audio_play);
        recordButton.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        resetButton.setVisibility(VISIBLE);
        resetButton.setEnabled(true);
        resetText.setVisibility(View.VISIBLE);
        finishText.setVisibility(View.VISIBLE);
        finishButton.setVisibility(VISIBLE);
        finishButton.setEnabled(true);
        updateButtonDrawables();
    }

    /**
     * Expects milliseconds; integer division truncates, e.g. 65900 becomes 65 seconds before
     * TimeUtils.formatDuration.
     */
    public void setTime(long time) {
        timeText.setText(TimeUtils.formatDuration(time / 1000));
    }


    /**
     * The boolean results of onRecordStart and onRecordStop are not read by this view.
     */
    public interface OnEventListener {
        boolean onRecordStart(boolean isFetchStart, boolean isModifyPosition);

        boolean onRecordStop(boolean isFetchEnd, boolean isModifyPosition);

        void onPlayStart();

        void onPlayPause();

        void onReset();

        void onFinish();
    }

    /**
     * Ignored outside play mode. For each button the view changes its own state first and then
     * notifies the listener, if one is set.
     */
    @Override
    public void onClick(View v) {
        if (state != 1) {
            return;
        }
        int id = v.getId();
        if (id == R.id.bar_play_btn) {
            if (playing) {
                pausePlayback();
                if (listener != null) {
                    listener.onPlayPause();
                }
            } else {
                startPlayback();
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        } else if (id == R.id.bar_play_reset_btn) {
            resetToRecordState();
            if (listener != null) {
                listener.onReset();
            }
        } else if (id == R.id.bar_play_finish_btn) {
            showPlayState();
            if (listener != null) {
                listener.onFinish();
            }
        }


    }


    /**
     * Disables reset and finish while playing so they can't be clicked mid-playback; their
     * drawables then show the disabled images.
     */
    public void startPlayback() {
        playing = true;
        startRotation();
        resetButton.setEnabled(false);
        finishButton.setEnabled(false);
        tipText.setText(R.string.bar_audio_play_pause);
        updateButtonDrawables();
    }

    /**
     * Pausing goes through showPlayState, which clears playing, stops the wheels and re-enables
     * reset and finish.
     */
    public void pausePlayback() {
        showPlayState();
    }


}
