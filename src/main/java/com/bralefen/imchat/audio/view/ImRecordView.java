/*
 * A hold-to-record button for voice messages, driven by touch and long-click callbacks on one
 * touch view. On press it records the view's bounds on screen and calls actionDown. A long click
 * switches to the recording UI and starts recording. While recording, moves outside the bounds
 * call actionMove, and leaving past the top edge arms a cancel. Release or cancel returns the UI
 * to idle and calls either actionCancel or actionUp. setTime maps elapsed milliseconds onto a
 * 60-second text and ring. setAudioActionListener must be called first, because a long click
 * starts nothing while the listener is null.
 */
package com.bralefen.imchat.audio.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bralefen.im.R;
import com.bralefen.imchat.audio.ImAudioActionListener;
import com.bralefen.imchat.bean.VoicePauseBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.views.ImCircleProgress;

public class ImRecordView extends ConstraintLayout{
    private TextView timeText;
    private TextView tipsText;
    private View idleView;
    private ImCircleProgress progressView;
    private View pressView;
    private View touchView;
    /**
     * Screen-coordinate bounds of touchView, captured on each ACTION_DOWN; ACTION_MOVE tests
     * getRawX/getRawY against it, so both sides use screen space.
     */
    private RectF touchRect = new RectF();
    private ImAudioActionListener audioActionListener;
    /**
     * Set while the finger is outside touchRect and above its top edge; on ACTION_UP/CANCEL it
     * chooses actionCancel over actionUp and is then cleared.
     */
    private boolean cancelPending = false;
    /**
     * True only from a long click that found a listener until the next ACTION_UP or ACTION_CANCEL;
     * moves outside that window are ignored.
     */
    private boolean recording = false;
    private Float lastProgress = 0.0f;

    public ImRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.q0, this);
        this.timeText = (TextView) this.findViewById(R.id.A3);
        this.tipsText = (TextView) this.findViewById(R.id.B3);
        this.idleView = this.findViewById(R.id.y3);
        this.progressView = (ImCircleProgress) this.findViewById(R.id.z3);
        this.pressView = this.findViewById(R.id.x3);
        this.touchView = this.findViewById(R.id.C3);
        // Every action returns false so the view's own touch handling still runs, which is what
        // detects the long press that starts recording.
        this.touchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null) {
                    return false;
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Bounds are re-read on every press, so a layout change between presses does
                    // not leave a stale rectangle.
                    int[] location = new int[2];
                    touchView.getLocationOnScreen(location);
                    touchRect.set(location[0], location[1], location[0] + touchView.getWidth(), location[1] + touchView.getHeight());
                    if (audioActionListener != null) {
                        audioActionListener.actionDown();
                    }
                } break;

                case MotionEvent.ACTION_CANCEL :
                // ACTION_CANCEL is handled like a release: the UI goes back to idle, the time
                // resets, and the listener gets cancel or up depending on where the finger last
                // was.
                case MotionEvent.ACTION_UP: {
                    showRecording(false);
                    setTime(0);
                    if (audioActionListener != null) {
                        if (cancelPending) {
                            audioActionListener.actionCancel();
                        } else {
                            audioActionListener.actionUp();
                        }
                    }
                    cancelPending = false;
                    recording = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!recording) {
                        // 长按开始录音后才处理移动
                        return false;
                    }
                    // Back inside the button: if a cancel was armed, the normal pressed look and
                    // hint come back before the flag is cleared.
                    if (touchRect.contains(event.getRawX(), event.getRawY())) {
                        if (cancelPending) {
                            if (audioActionListener != null) {
                                pressView.setPressed(true);
                                pressView.setBackgroundResource(com.bralefen.baseui.R.drawable.D2);
                                tipsText.setText(R.string.x);
                                tipsText.setTextColor(Color.parseColor("#FF333333"));
                            }
                        }
                        cancelPending = false;
                    } else if (audioActionListener != null) {
                        audioActionListener.actionMove(true);
                        if (event.getRawY() < touchRect.top) {
                            showCancelTips(true);
                            cancelPending = true;
                        } else {
                            showCancelTips(false);
                            cancelPending = false;
                        }
                    }
                    break;
                }
                default:
                    break;
                }
                return false;
            }
        });
        // The long press is the real start of recording; with no listener nothing changes, yet
        // returning true still consumes the click.
        this.touchView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (audioActionListener != null) {
                    showRecording(true);
                    audioActionListener.actionLongClick();
                    recording = true;
                }
                return true;
            }
        });
        // The view starts in the idle state.
        showRecording(false);
    }
    
    /**
     * 时长进度条
     */
    public void setTime(long current) {
        // Negative times are ignored. For 12500 ms, p is 0.208, showNum is 12, the text is "12s"
        // and the ring animates to 0.208. For 500 ms, showNum is 0 and the text is blank. At 60000
        // ms or more the text stays "60s" and the ring is set full without animation.
        if (current < 0) {
            return;
        }
        if (current >= 60 * 1000) {
            this.timeText.setText("60s");
            setProgress(1.0f, false);
        } else {
            float p = current * 1.0f / (60 * 1000);
            int showNum = (int) (p * 60);
            setProgress(p, true);
            if (showNum < 1) {
                this.timeText.setText("");
            } else {
                this.timeText.setText(showNum + "s");
            }
        }
    }
    
    private void setProgress(float p, boolean anim) {
        if (anim) {
            // Animates from the ring's current value to p over 200 ms; each call starts a separate
            // animator, so calls closer together than that overlap.
            ValueAnimator anim2 = ValueAnimator.ofFloat(progressView.getProgress(), p);
            anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressView.setProgress((Float) animation.getAnimatedValue());
                }
            });
            anim2.setDuration(200);
            anim2.start();
        } else {
            progressView.setProgress(p);
        }
    }
    
    /**
     * 显示录制UI状态
     */
    public void showRecording(boolean show) {
        if (show) {
            // Only entering the recording state posts a VoicePauseBean on the shared event bus,
            // and it does so before any view changes.
            EventBusManager.getInstance().getEventBus().post(new VoicePauseBean());
        }
        if (show) {
            this.timeText.setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.VISIBLE);
            this.pressView.setVisibility(View.VISIBLE);
            this.pressView.setBackgroundResource(com.bralefen.baseui.R.drawable.D2);
            this.idleView.setVisibility(View.GONE);

            this.tipsText.setText(R.string.x);
            this.tipsText.setTextColor(Color.parseColor("#FF333333"));
        } else {
            this.timeText.setVisibility(View.GONE);
            this.progressView.setVisibility(View.GONE);
            this.pressView.setVisibility(View.GONE);
            // Idle resets both backgrounds, so the pressed or cancel background from the last
            // gesture does not carry over.
            this.pressView.setBackgroundResource(com.bralefen.baseui.R.drawable.a0);
            this.idleView.setBackgroundResource(com.bralefen.baseui.R.drawable.a0);
            this.idleView.setVisibility(View.VISIBLE);

            this.tipsText.setText(R.string.C);
            this.tipsText.setTextColor(Color.parseColor("#FF333333"));
        }
    }

    private void showCancelTips(boolean show) {
        if (show) {
            // While the hint still shows the idle text that showRecording(false) sets, the cancel
            // hint is skipped and nothing changes.
            if (tipsText.getText() != null && tipsText.getText().toString().equals(getResources().getString(R.string.C))) {
                return;
            }
            tipsText.setText(R.string.y);
            tipsText.setTextColor(Color.parseColor("#FF5353"));
            pressView.setBackgroundResource(com.bralefen.baseui.R.drawable.o3);
        } else {
            tipsText.setText(R.string.x);
            tipsText.setTextColor(Color.parseColor("#FF333333"));
            pressView.setBackgroundResource(com.bralefen.baseui.R.drawable.D2);
        }
    }
    
    public void setAudioActionListener(ImAudioActionListener l) {
        audioActionListener = l;
    }
}
