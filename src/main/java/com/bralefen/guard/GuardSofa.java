/*
 * Drives the views of one guard sofa seat: three stacked icons, a side icon, a flag, an avatar and
 * an optional video gift view. While no guard type is shown, a timer posts refresh to the UI
 * thread every 60 seconds, resetting the default images and playing an idle animation. updateSofa
 * with types 1 to 3 stops that timer and shows type-specific images, side icon and avatar. The
 * playing flag is shared by refresh, the animation callbacks and showCachedViews and decides
 * whether a finishing animation may reset the views. pinned and the away argument keep updateViews
 * from restarting the timer.
 */
package com.bralefen.guard;

import android.view.View;
import android.widget.ImageView;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.embroidered.views.VideoGiftPlayView;
import com.bralefen.utils.JobWorker;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class GuardSofa {

    /**
     * Atomic because it is set from animation callbacks as well as from UI code, and getAndSet
     * must test and clear in one step.
     */
    private AtomicBoolean playing = new AtomicBoolean(false);
    /**
     * When true, updateViews still restores the defaults but does not start the refresh timer.
     */
    private boolean pinned = false;

    final ImageView topIcon;
    final ImageView bottomIcon;
    final ImageView middleIcon;

    final GoldBorderRoundedView avatarView;
    final ImageView sideIcon;
    final ImageView flagIcon;

    final VideoGiftPlayView giftPlayView;

    private Timer timer = null;
    private TimerTask timerTask = null;

    GuardSofa(ImageView topIcon, ImageView bottomIcon, ImageView middleIcon,
              GoldBorderRoundedView avatarView, ImageView sideIcon, ImageView flagIcon, VideoGiftPlayView videoGiftPlayView) {
        this.topIcon = topIcon;
        this.bottomIcon = bottomIcon;
        this.middleIcon = middleIcon;
        this.avatarView = avatarView;
        this.sideIcon = sideIcon;
        this.flagIcon = flagIcon;
        this.giftPlayView = videoGiftPlayView;
    }

    /**
     * Timer and task are created only when absent, so repeated calls never schedule twice.
     */
    private void startRefreshTimer() {
        if (timer == null) {
            timer = ShadowTimer.newTimer("\u200bcom.bralefen.guard.GuardSofa");
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object data) {
                            refresh();
                        }
                    });
                }
            };
            // Fixed rate with zero delay: refresh runs at once and then every 60000 ms, always
            // posted through JobWorker onto the UI thread.
            timer.scheduleAtFixedRate(timerTask, 0, 60000);
        }
    }

    /**
     * Both are nulled after cancel because a cancelled Timer or TimerTask cannot be scheduled
     * again; startRefreshTimer then builds new ones.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Clearing playing makes a running animation's completion or error callback return early, so
     * it cannot overwrite the type images set next.
     */
    void showCachedViews() {
        stopTimer();
        playing.set(false);
        if (topIcon != null && topIcon.getVisibility() != View.VISIBLE) {
            topIcon.setVisibility(View.VISIBLE);
        }
        if (middleIcon != null && middleIcon.getVisibility() != View.VISIBLE) {
            middleIcon.setVisibility(View.VISIBLE);
        }
        if (bottomIcon != null && bottomIcon.getVisibility() != View.VISIBLE) {
            bottomIcon.setVisibility(View.VISIBLE);
        }
        if (giftPlayView != null && bottomIcon.getVisibility() != View.GONE) {
            giftPlayView.setVisibility(View.GONE);
        }
    }

    public void stop() {
        stopTimer();
    }

    /**
     * With a video view, marks playing, resets the default images and plays the animation.
     * Completion or error clears playing and restores the default views on the UI thread, unless a
     * sofa type was shown meanwhile (showCachedViews has cleared playing). Side icon, flag and
     * avatar are hidden in both branches.
     */
    void refresh() {
        if (giftPlayView != null) {
            playing.set(true);
            topIcon.setImageResource(R.drawable.asi);
            middleIcon.setImageResource(R.drawable.asj);
            bottomIcon.setImageResource(R.drawable.ask);
            topIcon.setVisibility(View.VISIBLE);
            middleIcon.setVisibility(View.VISIBLE);
            bottomIcon.setVisibility(View.VISIBLE);
            if (giftPlayView != null)
                giftPlayView.setVisibility(View.VISIBLE);
            giftPlayView.playVideo("http://static.s3.media.example/Object.access/media-video/c2hvdWh1Xy56aXA=", "ea8f075c649a82a9fe1507c2e48abef7", 3, 86, 86);
            // The same listener handles completion and error; getAndSet lets only the first of
            // them, after one refresh, restore the views.
            giftPlayView.setVideoGiftStateListener(new VideoGiftPlayView.IVideoGiftStateListener() {
                @Override
                public void onFirstFrame() {
                }

                @Override
                public void onComplete() {
                    if (!playing.getAndSet(false)) return;
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object data) {
                            updateViews(false);
                        }
                    });
                }

                @Override
                public void onError() {
                    if (!playing.getAndSet(false)) return;
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object data) {
                            updateViews(false);
                        }
                    });
                }
            });
        } else {
            topIcon.setImageResource(R.drawable.asi);
            middleIcon.setImageResource(R.drawable.asj);
            bottomIcon.setImageResource(R.drawable.ask);
        }
        // The side icon, flag and avatar are hidden whether or not a video view exists.
        sideIcon.setVisibility(View.GONE);
        flagIcon.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
    }

    /**
     * play=true restores the defaults and returns, skipping flag and avatar. A type other than 1
     * to 3 also restores the defaults, but then the flag and avatar rules below still apply. For
     * example, type 0 with an author ends with default icons and a visible avatar.
     */
    void updateSofa(int sofaType, boolean play, boolean noArk, AuchorBean author) {
        if (play) {
            updateViews(false);
            return;
        }
        if (sofaType == 1) {
            showCachedViews();
            topIcon.setImageResource(R.drawable.asi);
            middleIcon.setImageResource(R.drawable.asj);
            bottomIcon.setImageResource(R.drawable.ask);
            sideIcon.setImageResource(R.drawable.asm);

            sideIcon.setVisibility(View.VISIBLE);

            avatarView.setVisibility(View.VISIBLE);
        } else if (sofaType == 2) {
            showCachedViews();
            topIcon.setImageResource(R.drawable.aso);
            middleIcon.setImageResource(R.drawable.asj);
            bottomIcon.setImageResource(R.drawable.asp);
            sideIcon.setImageResource(R.drawable.asn);
            sideIcon.setVisibility(View.VISIBLE);

            avatarView.setVisibility(View.VISIBLE);
        } else if (sofaType == 3) {
            showCachedViews();
            topIcon.setImageResource(R.drawable.asr);
            middleIcon.setImageResource(R.drawable.asj);
            bottomIcon.setImageResource(R.drawable.ass);
            sideIcon.setImageResource(R.drawable.asq);

            avatarView.setVisibility(View.VISIBLE);
            sideIcon.setVisibility(View.VISIBLE);
        } else {
            updateViews(false);
        }
        // noArk alone decides the flag, whatever the sofa type.
        if (noArk) {
            flagIcon.setVisibility(View.VISIBLE);
        } else {
            flagIcon.setVisibility(View.GONE);
        }
        // The author decides the avatar last, overriding the setVisibility calls in the type
        // branches.
        if (author == null) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setAvatar(null, author.avatar, 0, 0);
            avatarView.setVisibility(View.VISIBLE);
        }
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * The default images are restored only when no animation is playing, or when pinned or away is
     * set. With playing true and neither pinned nor away, the images stay as they are, but the
     * refresh timer is still started if none exists.
     */
    void updateViews(boolean away) {
        if (!playing.get() || pinned || away) {
            topIcon.setImageResource(R.drawable.asi);
            middleIcon.setImageResource(R.drawable.asj);
            bottomIcon.setImageResource(R.drawable.ask);
            if (topIcon != null && topIcon.getVisibility() != View.VISIBLE) {
                topIcon.setVisibility(View.VISIBLE);
            }
            if (middleIcon != null && middleIcon.getVisibility() != View.VISIBLE) {
                middleIcon.setVisibility(View.VISIBLE);
            }
            if (bottomIcon != null && bottomIcon.getVisibility() != View.VISIBLE) {
                bottomIcon.setVisibility(View.VISIBLE);
            }

            sideIcon.setVisibility(View.GONE);
            flagIcon.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
        }
        if (timer != null || pinned || away) {
            return;
        }
        startRefreshTimer();
    }

    /**
     * Returns the window x of the video view's horizontal centre and its top y, e.g. left 100 and
     * width 86 give 143; without a video view the result is null.
     */
    public int[] getAnchorPosition() {
        int[] location = new int[2];
        if (giftPlayView != null) {
            int width =  giftPlayView.getWidth();
            giftPlayView.getHeight();
            giftPlayView.getLocationInWindow(location);
            location[0] += width / 2;
            return location;
        }
        return null;
    }
}
