/*
 * Hosts a stack of topic cards above a record button and passes their events on to an
 * onRecordViewListener. stackMode, set by setStackData, decides whether cards may be dragged:
 * dragging comes back after recording or a reset only in mode 1. While guideAnimating is set, a
 * card plays a guide animation three seconds after data arrives, and its end turns dragging on.
 * The button's play, pause, reset and finish events reach the listener as long-press, slide-up,
 * slide-down and release.
 */
package com.bralefen.bar.audiorecord.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.VoiceTopicBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.stackcard.StackLayout;
import com.bralefen.views.stackcard.transformer.AlphaTransformer;
import com.bralefen.views.stackcard.transformer.AngleTransformer;
import com.bralefen.views.stackcard.transformer.StackPageTransformer;

import java.util.List;

public class AudioRecordView extends ConstraintLayout {

    private StackLayout stackLayout;
    private BarStackAdapter stackAdapter;
    private BarAudioRecordButton recordButton;
    private onRecordViewListener viewListener;

    /**
     * Defaults to 2; only mode 1 lets setState(0) and onRecordStop unlock the stack.
     */
    private int stackMode = 2;

    /**
     * Set from outside before setStackData to request the card hint animation; cleared when the
     * animation ends.
     */
    public boolean guideAnimating = false;

    public AudioRecordView(Context context) {
        super(context);
        init(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bar_audiorecrod, this, true);
        setClipChildren(false);

        stackLayout = findViewById(R.id.bar_audiorecord_stacklayout);
        // Dragging starts off; setState, the record-stop callback or the guide animation turn it
        // on.
        stackLayout.setCanDrag(false);
        stackAdapter = new BarStackAdapter();
        // The adapter's refresh signal is passed on to the listener as onStackEmpty.
        stackAdapter.setListener(new BarStackAdapter.BarStackListener() {
            @Override
            public void onRefresh() {
                if (viewListener != null) {
                    viewListener.onStackEmpty();
                }
            }
        });
        stackLayout.setAdapter(stackAdapter);
        stackLayout.addPageTransformer(new StackPageTransformer(0.8f, 0.9f, 3),
                new AlphaTransformer(),
                new AngleTransformer());
        stackLayout.setOnSwipeListener(new StackLayout.OnSwipeListener() {

            @Override
            public void onSwiped(View view, int position, boolean toRight, int remaining) {
                // The topic reported is the one at the current item after the swipe; addTopic then
                // refills the stack at the swiped position.
                VoiceTopicBean topicBean = stackAdapter.getTopic(stackLayout.getCurrentItem());
                if (viewListener != null) {
                    viewListener.onTopicSwiped(topicBean);
                }
                stackAdapter.addTopic(position);

                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_RecordingPage_TopicCardSliding");
            }
        });

        recordButton = findViewById(R.id.bar_audiorecord_btn);
        recordButton.setOnEventListener(eventListener);
    }

    public void setStackData(int mode, List<VoiceTopicBean> topics) {
        stackMode = mode;

        if (stackAdapter != null) {
            // Only mode 1 replaces the topic list, while every mode is passed on as the adapter's
            // state.
            if (mode == 1) {
                stackAdapter.setTopics(topics);
            }
            stackAdapter.setState(mode);
        }

        if (guideAnimating) {
            // The last child gets the animation; with no children, nothing is scheduled.
            View v = stackLayout.getChildAt(stackLayout.getChildCount() - 1);
            if (v != null) {
                final View child = v;
                // The hint starts 3000 ms later on the child captured now, even if the stack
                // changes in the meantime.
                stackLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playGuideAnimation(child);
                    }
                }, 3000);
            }
        }
    }

    public void setCanDrag(boolean canDrag) {
        if (stackLayout != null) {
            stackLayout.setCanDrag(canDrag);
        }
    }

    private void playGuideAnimation(View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bar_stackcat_guide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dragging is allowed only once the guide animation has finished.
                setCanDrag(true);
                guideAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * State 0 puts the button back into recording mode and re-enables dragging in mode 1 only;
     * state 1 locks the stack and shows playback controls; any other value does nothing.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                if (stackMode == 1) {
                    setCanDrag(true);
                }
                recordButton.setRecordProgressVisible(false);
                recordButton.resetToRecordState();
                break;
            case 1:
                setCanDrag(false);
                recordButton.setRecordProgressVisible(false);
                recordButton.showPlayState();
                break;
        }
    }

    public void setTime(long time) {
        recordButton.setTime(time);
    }

    public void setProgress(float progress) {
        recordButton.setProgress(progress, true);
    }

    public void setOnRecordViewListener(onRecordViewListener listener) {
        viewListener = listener;
    }

    private BarAudioRecordButton.OnEventListener eventListener
            = new BarAudioRecordButton.OnEventListener() {

        @Override
        public void onPlayStart() {
            if (viewListener != null) {
                viewListener.onLongPress();
            }
        }

        @Override
        public void onPlayPause() {
            if (viewListener != null) {
                viewListener.onSlideUp();
            }
        }

        @Override
        public void onReset() {
            if (viewListener != null) {
                viewListener.onSlideDown();
            }
        }

        @Override
        public void onFinish() {
            if (viewListener != null) {
                viewListener.onRelease();
            }
        }

        // Starting a recording shows its progress and locks the stack before the listener is told;
        // true is returned to the button.
        @Override
        public boolean onRecordStart(boolean foreground, boolean duetLive) {
            recordButton.setRecordProgressVisible(true);
            setCanDrag(false);
            if (viewListener != null) {
                viewListener.onRecordStart();
            }
            return true;
        }

        // Stopping hides the progress and, as in setState(0), unlocks the stack only in mode 1.
        @Override
        public boolean onRecordStop(boolean foreground, boolean duetLive) {
            recordButton.setRecordProgressVisible(false);
            if (stackMode == 1) {
                setCanDrag(true);
            }
            if (viewListener != null) {
                viewListener.onRecordStop();
            }
            return true;
        }
    };

    public interface onRecordViewListener {
        void onRecordStart();

        void onTopicSwiped(VoiceTopicBean topicBean);

        void onRecordStop();

        void onLongPress();

        void onSlideUp();

        void onSlideDown();

        void onRelease();

        void onStackEmpty();
    }
}
