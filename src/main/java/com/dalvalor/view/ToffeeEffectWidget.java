/*
 * Runs a video-effect picker panel with three parts: a horizontal list of visual effects that play
 * while an item is held, a tab of time effects that toggle on tap, and a thumbnail strip above a
 * seek bar widget. The constructor inflates the layout and builds both effect lists.
 * loadThumbnails must be called next, because it generates the strip and, through initViews, wires
 * the tabs and RecyclerView. Touches post a delayed start message that handleMessage turns into
 * startEffect, and releases stop it. Starts, stops, selections, confirmations and mode changes go
 * to the ToffeeEffectActionListener, and the mode field picks which adapter the shared
 * RecyclerView shows.
 */
package com.dalvalor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.toffee.ToffeeFileUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.LogUtils;
import com.qihoo.visualeffect.VideoEffectBean;
import com.dalvalor.R;
import com.dalvalor.thumb.ToffeeThumbMaker;
import com.dalvalor.thumb.ToffeeThumbMakerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IHandler so the WeakHandler delivers delayed messages back into handleMessage here,
 * and OnClickListener so one onClick serves the confirm button and both tab views.
 */
public class ToffeeEffectWidget extends LinearLayout implements View.OnClickListener, WeakHandler.IHandler {

    private static final String TAG = "EffectWidget";
    /**
     * MSG_START_EFFECT is posted with a ToffeeEffect as obj and can be withdrawn by removeMessages
     * before it fires.
     */
    private static final int MSG_START_EFFECT = 1;
    private static final int MSG_STOP_EFFECT = 2;
    /**
     * Tip shown in effect mode; switchMode swaps in TIP_BUTTON_USE for time-effect mode.
     */
    private static final String TIP_LONG_CLICK = "长按添加视觉特效";
    private static final String TIP_BUTTON_USE = "点击下方使用或取消";
    /**
     * Milliseconds a touch on an item must last before the start message fires, and also the hold
     * time the move handler compares against downTime.
     */
    private static final int TOUCH_DELAY = 300;
    /**
     * Limit in pixels on summed horizontal travel; past it a touch counts as a scroll and the
     * pending start is withdrawn. For example, moves of 12, 10 and 9 px sum to 31, which exceeds
     * 30.
     */
    private static final int TOUCH_SCROLL = 30;
    /**
     * MODE_NORMAL is the starting value, so the first switchMode(MODE_EFFECT) in setupRecyclerView
     * passes the same-mode check.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_EFFECT = 1;
    private static final int MODE_TIME_EFFECT = 2;
    /**
     * Set by startEffect to the effect last started; every stop report uses it, and stopping does
     * not clear it.
     */
    public ToffeeEffect currentEffect;
    private WeakHandler handler = new WeakHandler(this);
    private RecyclerView recyclerView;
    private View effectTab;
    private View effectPanel;
    private View timeTab;
    private View timePanel;
    private TextView effectTabText;
    private TextView timeTabText;
    private ToffeeEffectSeekBarWidget seekBarWidget;
    private ToffeeEffectActionListener listener;
    private List<ToffeeEffect> effects;
    private List<ToffeeEffect> timeEffects;
    ToffeeEffectAdapter effectAdapter;
    ToffeeTimeEffectAdapter timeEffectAdapter;
    /**
     * Set when a listener-backed start happens and cleared by the touch listener's stop, so a
     * release can still stop an effect after movement has cleared longPressed.
     */
    private boolean effectRunning = false;
    /**
     * Stored by setTimeEffectDefaultSelected and read only when the time adapter is first created,
     * so it must be set before the time tab is first opened.
     */
    private boolean timeEffectDefaultSelected = false;
    private int mode = MODE_NORMAL;
    private boolean previewing = false;
    /**
     * First visible adapter positions, saved by switchMode for the mode being left.
     */
    private int effectScrollPosition = 0;
    private int timeScrollPosition = 0;
    RelativeLayout effectContainer;
    private TextView tipText;
    private View confirmButton;

    /**
     * Inflates the layout into this LinearLayout and builds the effect lists. The tabs and the
     * list stay unwired until loadThumbnails runs initViews.
     */
    public ToffeeEffectWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.toffee_effect_widget, this, true);
        effectContainer = findViewById(R.id.toffee_effect_thumbs);
        seekBarWidget = findViewById(R.id.toffee_effect_seek_bar);
        tipText = findViewById(R.id.toffee_effect_tip);
        confirmButton = findViewById(R.id.toffee_effect_confirm);
        confirmButton.setOnClickListener(this);
        initEffects();
    }

    /**
     * Adds ten visual effects and one time effect. Each has an effect type, a thumbnail URL loaded
     * by the adapters, a display name and an ARGB color parsed from hex, all with alpha 0x99 (153
     * of 255). The lists are created only when null, but entries are appended every time, so a
     * second call would duplicate every entry.
     */
    private void initEffects() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        ToffeeEffect effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.ZOOM_BLUR,
                "http://static.video.example/Object.access/video/ZWZmZWN0Ny56aXA=", "空间隧道", Color.parseColor("#998B572A"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.AFTER_IMAGE,
                "http://static.video.example/Object.access/video/ZWZmZWN0OC56aXA=", "凌波微步", Color.parseColor("#9925C740"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.TRIPLE_SCALE,
                "http://static.video.example/Object.access/video/ZWZmZWN0MS56aXA=", "灵魂摆动", Color.parseColor("#99FF6016"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.COLOR_FLASH,
                "http://static.video.example/Object.access/video/ZWZmZWN0MTAuemlw", "燥起来", Color.parseColor("#992100B1"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.MOVE_PATTEN,
                "http://static.video.example/Object.access/video/ZWZmZWN0Ni56aXA=", "炫酷转动", Color.parseColor("#99FF1515"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.PATTEN,
                "http://static.video.example/Object.access/video/ZWZmZWN0NC56aXA=", "动感分屏", Color.parseColor("#994A4A4A"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.MIRROR_LR,
                "http://static.video.example/Object.access/video/ZWZmZWN0Mi56aXA=", "虚拟镜像", Color.parseColor("#99BD0FE1"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.RGB_SHIFT,
                "http://static.video.example/Object.access/video/ZWZmZWN0My56aXA=", "终极变色", Color.parseColor("#99FFC300"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.ROTZOOM,
                "http://static.video.example/Object.access/video/ZWZmZWN0NS56aXA=", "Stretch", Color.parseColor("#994990E2"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.EDGE_GLOW,
                "http://static.video.example/Object.access/video/ZWZmZWN0OS56aXA=", "Eglow", Color.parseColor("#9922FFDB"));
        effects.add(effect);

        //Time Effects
        if (timeEffects == null) {
            timeEffects = new ArrayList<>();
        }
        // The only time effect. When default selection is on, the time adapter checks it at
        // position 0.
        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.INVERSE,
                "http://static.video.example/Object.access/video/dGltZUVmZmVjdC56aXA=", "时光逆转", Color.parseColor("#992269FF"));
        timeEffects.add(effect);
    }

    /**
     * effectTab doubles as the initialized flag, so repeated loadThumbnails calls do not add a
     * second item decoration or touch listener to the list.
     */
    private void initViews() {
        if (effectTab == null) {
            effectTab = findViewById(R.id.toffee_effect_tab);
            effectPanel = findViewById(R.id.toffee_effect_tab_mark);
            effectTabText = findViewById(R.id.toffee_effect_tab_text);
            timeTab = findViewById(R.id.toffee_time_tab);
            timePanel = findViewById(R.id.toffee_time_tab_mark);
            timeTabText = findViewById(R.id.toffee_time_tab_text);
            effectTab.setOnClickListener(this);
            timeTab.setOnClickListener(this);
            setupRecyclerView();
        }
    }

    /**
     * Adds one ImageView for each thumbnail not yet shown, placed by left margin in the
     * RelativeLayout. When the list size equals the current child count, every view is removed and
     * rebuilt, so a final list as long as the strip replaces the images instead of being skipped.
     */
    private void showThumbnails(List<Bitmap> thumbnails) {
        if (thumbnails == null) {
            return;
        }
        if (thumbnails.size() == effectContainer.getChildCount()) {
            effectContainer.removeAllViews();
        }
        int index = 0;
        DisplayMetrics metrics = AppEnvLite.getContext().getResources().getDisplayMetrics();
        // Step between thumbnails: screen width minus 20 dp, split into 15 gaps, so indices 0 to
        // 15 reach across. For example, at 1080 px wide with 20 dp = 60 px, the step is (1080 -
        // 60) / 15 = 68 px.
        int itemWidth = (int) ((metrics.widthPixels - DeviceUtils.dpToPx(getContext(), 20.0F)) / 15);
        for (Bitmap thumb : thumbnails) {
            // Views already shown are kept, only new thumbnails are appended
            if (index < effectContainer.getChildCount()) {
                index++;
                continue;
            }
            // Each image has a fixed size of 20.25 x 36 dp that does not depend on itemWidth, so
            // the overlap or gap between neighbours varies with screen width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 20.25f),
                    DeviceUtils.dpToPx(getContext(), 36.0F));
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(thumb);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            params.setMargins(index * itemWidth, 0, 0, 0);
            effectContainer.addView(imageView, params);
            index++;
        }
    }

    /**
     * Asks ToffeeThumbMaker for count thumbnails of the given paths, decodes each file as it is
     * reported and pushes snapshots to the UI thread. It returns early when the strip already
     * holds count views, so reloading a filled strip does nothing. loadThumbnails passes the
     * duration in ms as thumbWidth.
     */
    private void generateThumbnails(ArrayList<String> paths,
                                    int thumbWidth, int count, int targetWidth, int targetHeight) {
        if (effectContainer != null && effectContainer.getChildCount() == count) {
            return;
        }
        // Only the parent directory of the thumb path is used: the maker writes into it, and each
        // reported name is joined onto it for decoding.
        File file = new File(ToffeeFileUtils.getThumbFilePath(getContext()));
        final String parent = file.getParent();
        // One-element array, so the anonymous listener can count callbacks with a local captured
        // from this method.
        final int[] frameCount = {0};
        final ArrayList<Bitmap> thumbnails = new ArrayList<>();
        ToffeeThumbMaker thumbMaker = new ToffeeThumbMaker();
        thumbMaker.setListener(new ToffeeThumbMakerListener() {
            @Override
            public void onThumbCreated(String thumbPath) {
                // decodeFile returns null for a file it cannot decode, and that null is still
                // added to the list.
                Bitmap bitmap = BitmapFactory.decodeFile(parent + File.separator + thumbPath);
                thumbnails.add(bitmap);
                // Refresh the strip every third thumbnail
                if (frameCount[0] % 3 == 0) {
                    // Copies the list before posting, so the UI thread gets a fixed snapshot while
                    // later callbacks keep appending. Callbacks 0, 3, 6 and so on refresh the
                    // strip, so after the first callback it shows one image.
                    ArrayList<Bitmap> paths = new ArrayList<>(thumbnails);
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showThumbnails(paths);
                        }
                    });
                }
                frameCount[0]++;
            }

            @Override
            public void onFinished(boolean success) {
                // Runs whether success is true or false. Padding repeats the last bitmap: a run
                // that produced 10 of 16 thumbnails fills slots 10 to 15 with the tenth.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pad with the last thumbnail up to the expected count
                        while (!thumbnails.isEmpty() && thumbnails.size() < count) {
                            thumbnails.add(thumbnails.get(thumbnails.size() - 1));
                        }
                        // If a snapshot has already drawn all 16, the equal size makes
                        // showThumbnails clear and redraw them from this final list.
                        showThumbnails(thumbnails);
                    }
                });
            }
        });
        thumbMaker.makeThumbs(paths, parent, thumbWidth, count, targetWidth, targetHeight);
    }


    /**
     * Builds the effect adapter, a horizontal layout manager, the item spacing and the touch
     * listener. switchMode(MODE_EFFECT) must follow the effectAdapter assignment, because
     * switchMode returns early while it is null; here it also sets the tab styling and the tip
     * text.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.toffee_effect_list);
        effectAdapter = new ToffeeEffectAdapter();
        effectAdapter.setData(effects);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        switchMode(MODE_EFFECT);
        recyclerView.setAdapter(effectAdapter);
        final int spacing = DeviceUtils.dpToPx(getContext(), 10.0F);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The same 10 dp on all four sides, so adjacent items sit 20 dp apart.
                outRect.set(spacing, spacing, spacing, spacing);
                LogUtils.debug(TAG, "getItemOffsets: outRect =" + outRect.toString());
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        // A long press on an item starts its effect, releasing stops it; scrolling cancels the pending start
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // State for one gesture, reset on ACTION_DOWN and updated on each move.
            boolean touchingEffect = false;
            boolean longPressed = false;
            float lastX;
            boolean multiTouch = false;
            float downX, downY;
            int scrollDistance = 0;
            long downTime = 0;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Time effects are picked by tapping in their adapter, so the whole hold-to-play
                // path is skipped in that mode.
                if (MODE_TIME_EFFECT == mode) {
                    return false;
                }
                multiTouch = e.getPointerCount() > 1;
                View childView = rv.findChildViewUnder(e.getX(), e.getY());
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.debug(TAG, "onInterceptTouchEvent: down");
                        downTime = System.currentTimeMillis();
                        touchingEffect = (childView != null);
                        if (touchingEffect) {
                            downX = e.getX();
                            lastX = downX;
                            downY = e.getY();
                            scrollDistance = 0;
                            longPressed = true;
                            // Passes the down event on to the RecyclerView itself so it can still
                            // start a scroll, since this listener returns false and never claims
                            // the gesture.
                            rv.onTouchEvent(e);
                            // Indexes the data of the attached adapter. The cast to the effect
                            // adapter holds because time mode returned above.
                            int position = rv.getChildAdapterPosition(childView);
                            ToffeeEffectAdapter adapter = (ToffeeEffectAdapter) rv.getAdapter();
                            ToffeeEffect effect = (ToffeeEffect) adapter.getData().get(position);
                            Message msg = Message.obtain();
                            msg.what = MSG_START_EFFECT;
                            msg.obj = effect;
                            LogUtils.debug(TAG, "onInterceptTouchEvent: sendMessage");
                            // The start fires only if the finger stays down for TOUCH_DELAY ms; a
                            // release, a cancel or a scroll past TOUCH_SCROLL before then removes
                            // the message and nothing starts.
                            handler.sendMessageDelayed(msg, TOUCH_DELAY);
                        } else {
                            // A touch outside any item stores -1 as its down position and clears
                            // longPressed.
                            downX = -1;
                            downY = -1;
                            longPressed = false;
                        }
                        break;
                    // Release and cancel both run stopEffect, which also withdraws a start that
                    // has not fired yet.
                    case MotionEvent.ACTION_UP:
                        LogUtils.debug(TAG, "onInterceptTouchEvent: up");
                        stopEffect();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopEffect();
                        LogUtils.debug(TAG, "onInterceptTouchEvent: cancel");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Travel is summed as absolute deltas, so back-and-forth motion adds up:
                        // right 20 then left 15 gives 35, which is past the limit.
                        scrollDistance += Math.abs(e.getX() - lastX);
                        lastX = e.getX();
                        // A hold past the delay with under 30 px of travel keeps the press long.
                        // More than 30 px withdraws the pending start. Anything else, such as an
                        // early move or exactly 30 px, clears longPressed but leaves the message
                        // queued.
                        if (System.currentTimeMillis() - downTime > TOUCH_DELAY && scrollDistance < TOUCH_SCROLL && touchingEffect) {
                            longPressed = true;
                        } else if (scrollDistance > TOUCH_SCROLL) {
                            LogUtils.debug(TAG, "onInterceptTouchEvent: removeMessage");
                            handler.removeMessages(MSG_START_EFFECT);
                            longPressed = false;
                        } else {
                            longPressed = false;
                        }
                        break;
                }
                // Returning false leaves the gesture with the RecyclerView; this listener only
                // watches the events.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only touches that began on an item are handled; a release then stops the effect.
                if (!touchingEffect) {
                    return;
                }
                switch (e.getAction()) {
                    case MotionEvent.ACTION_UP:
                        LogUtils.debug(TAG, "onTouchEvent: up");
                        stopEffect();
                        break;
                }
            }

            // Withdraws any pending start, then reports a stop for currentEffect if this touch was
            // a long press on an item or an effect is flagged running. effectRunning is cleared
            // only when both a listener and a current effect exist.
            private void stopEffect() {
                LogUtils.debug(TAG, "stopEffect: ");
                handler.removeMessages(MSG_START_EFFECT);
                if ((touchingEffect && longPressed) || effectRunning) {
                    if (listener != null && currentEffect != null) {
                        effectRunning = false;
                        listener.onEffectStopped(currentEffect);
                    }
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

    }

    /**
     * Saves the first visible position of the mode being left, puts the target adapter on the
     * shared list, and restyles the tabs, the confirm button and the tip. It returns before
     * notifying while effectAdapter is unset or the mode is unchanged, so onModeSwitching fires
     * once per real change. Inactive tab text uses #b2ffffff, which is white at alpha 0xb2.
     */
    private void switchMode(int targetMode) {
        if (effectAdapter == null) {
            return;
        }
        if (targetMode == mode) {
            return;
        }
        if (listener != null) {
            listener.onModeSwitching();
        }
        // Leaving MODE_NORMAL saves neither position.
        if (mode == MODE_TIME_EFFECT) {
            timeScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } else if (mode == MODE_EFFECT) {
            effectScrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        mode = targetMode;
        if (targetMode == MODE_TIME_EFFECT) {
            // Created on first entry and reused afterwards, so its selection survives switching
            // tabs.
            if (timeEffectAdapter == null) {
                timeEffectAdapter = new ToffeeTimeEffectAdapter();
                timeEffectAdapter.setData(timeEffects);
                timeEffectAdapter.setDefaultSelected(timeEffectDefaultSelected);
            }
            recyclerView.setAdapter(timeEffectAdapter);
            timePanel.setVisibility(VISIBLE);
            timeTabText.setTextColor(Color.WHITE);
            effectPanel.setVisibility(INVISIBLE);
            effectTabText.setTextColor(Color.parseColor("#b2ffffff"));
            // Time mode hides confirm; time effects report through onTimeEffectSelected instead.
            confirmButton.setVisibility(INVISIBLE);
            tipText.setText(TIP_BUTTON_USE);
        } else if (targetMode == MODE_EFFECT) {
            recyclerView.setAdapter(effectAdapter);
            effectPanel.setVisibility(VISIBLE);
            effectTabText.setTextColor(Color.WHITE);
            timePanel.setVisibility(INVISIBLE);
            confirmButton.setVisibility(VISIBLE);
            tipText.setText(TIP_LONG_CLICK);
            timeTabText.setTextColor(Color.parseColor("#b2ffffff"));
        }
    }

    /**
     * Called from handleMessage once the hold delay has passed. currentEffect is recorded even
     * without a listener, but effectRunning is set only when one exists, and the listener's
     * boolean result is ignored.
     */
    private void startEffect(ToffeeEffect effect) {
        LogUtils.debug(TAG, "startEffect: ");
        currentEffect = effect;
        if (listener != null) {
            effectRunning = true;
            listener.onEffectStarted(effect);
        }
    }

    public void resetSeekBar() {
        seekBarWidget.reset();
    }

    /**
     * Returns the action list held by the seek bar widget.
     */
    public ArrayList<ToffeeEffectSeekBgView.Action> getActions() {
        return seekBarWidget.getActions();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_EFFECT:
                startEffect((ToffeeEffect) msg.obj);
                break;
            case MSG_STOP_EFFECT:
                if (listener != null && currentEffect != null) {
                    listener.onEffectStopped(currentEffect);
                }
                break;
        }
    }

    /**
     * Callbacks from the widget to its host. Here the booleans returned by onEffectStarted and
     * onEffectStopped are ignored, while onTimeEffectSelected with selected true decides whether
     * the tapped time effect gets checked.
     */
    public interface ToffeeEffectActionListener {
        boolean onEffectStarted(ToffeeEffect effect);

        boolean onEffectStopped(ToffeeEffect effect);

        boolean onTimeEffectSelected(ToffeeEffect effect, boolean selected);

        void onReset();

        void onPanelClosed();

        void onSeekConfirmed(int seek);

        void onModeSwitching();
    }

    /**
     * Hands the position, the total time and the source flag to the seek bar widget for display.
     */
    public void previewProgress(int current, int time, boolean fromUser) {
        if (seekBarWidget != null) {
            seekBarWidget.previewProgress(current, time, fromUser);
            previewing = false;
        }
    }

    public void commitProgress(int current, int time, boolean fromUser) {
        if (seekBarWidget != null) {
            seekBarWidget.commitProgress(current, time, fromUser);
            previewing = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toffee_effect_confirm) {
            if (seekBarWidget != null) {
                int progress = seekBarWidget.getProgress();
                if (listener != null) {
                    listener.onSeekConfirmed(progress);
                }
            }
        } else if (v.getId() == R.id.toffee_effect_tab) {
            switchMode(MODE_EFFECT);
        } else if (v.getId() == R.id.toffee_time_tab) {
            switchMode(MODE_TIME_EFFECT);
        }
    }

    /**
     * Passes a list of actions and the current seek time in ms to the seek bar widget.
     */
    public void setSeekBarActions(List<ToffeeEffectSeekBgView.Action> actions, int currentSeekTimeMs) {
        seekBarWidget.setActions(actions, currentSeekTimeMs);
    }

    public void setListener(ToffeeEffectActionListener listener) {
        this.listener = listener;
    }

    public void setTimeEffectDefaultSelected(boolean timeEffectDefaultSelected) {
        this.timeEffectDefaultSelected = timeEffectDefaultSelected;
    }

    /**
     * Attaches straight to the inner SeekBar, replacing any listener set on it before.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarWidget.seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Moves the SeekBar first, then lets the widget update its own state, with fromEffect marking
     * where the change came from.
     */
    public void setSeekBarProgress(int progress, boolean fromEffect) {
        seekBarWidget.seekBar.setProgress(progress);
        seekBarWidget.updateProgress(progress, fromEffect);
    }

    /**
     * The entry point after construction: it sets the duration, requests 16 thumbnails at 90 x
     * 160, and then wires the tabs and the list. The 16 matches the 15 steps used for spacing in
     * showThumbnails.
     */
    public void loadThumbnails(ArrayList<String> paths, int durationMs) {
        seekBarWidget.setDuration(durationMs);
        generateThumbnails(paths, durationMs, 16, 90, 160);
        initViews();
    }

    /**
     * Plain holder with public mutable fields. equals is not overridden, so instances compare by
     * identity.
     */
    public static class ToffeeEffect {
        public VideoEffectBean.EFFECT_TYPE type;
        public String url;
        public String name;
        /**
         * ARGB color; for example #99FF6016 has alpha 0x99, which is 153 of 255.
         */
        public int color;

        public ToffeeEffect(VideoEffectBean.EFFECT_TYPE type, String url, String name, int color) {
            this.type = type;
            this.url = url;
            this.name = name;
            this.color = color;
        }
    }

    /**
     * Binds each effect's name and URL image. It keeps the list by reference, so it is the
     * widget's own list object, and getItemCount throws if setData was never called.
     */
    public class ToffeeEffectAdapter<ViewHolder> extends RecyclerView.Adapter {
        private List<ToffeeEffect> effects;

        @Override
        public int getItemCount() {
            return effects.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ToffeeEffect effect = effects.get(position);
            ((ViewHolder) holder).title.setText(effect.name);
            GlideImageLoader.Companion.getInstance().loadImage(effect.url, ((ViewHolder) holder).thumbnail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout_ attributes on the item root are not
            // applied as RecyclerView layout params.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.toffee_effect_item, null);
            return new ViewHolder(itemView);
        }

        public void setData(List<ToffeeEffect> effects) {
            this.effects = effects;
            notifyDataSetChanged();
        }

        /**
         * Read by the touch listener to turn an adapter position into its effect.
         */
        public List<ToffeeEffect> getData() {
            return effects;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView thumbnail;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.toffee_effect_item_name);
                thumbnail = itemView.findViewById(R.id.toffee_effect_item_thumb);
            }
        }
    }

    /**
     * Single-selection list: selectedPosition is the checked item, or -1 when nothing is checked.
     */
    public class ToffeeTimeEffectAdapter<ViewHolder> extends RecyclerView.Adapter {
        private List<ToffeeEffect> effects;
        private int selectedPosition = -1;

        @Override
        public int getItemCount() {
            return effects.size();
        }

        /**
         * Passing true preselects position 0 without calling the listener.
         */
        public void setDefaultSelected(boolean timeEffectDefaultSelected) {
            if (timeEffectDefaultSelected) {
                selectedPosition = 0;
            } else {
                selectedPosition = -1;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ToffeeEffect effect = effects.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.title.setText(effect.name);
            GlideImageLoader.Companion.getInstance().loadImage(effect.url, viewHolder.thumbnail);
            viewHolder.checkMark.setVisibility(position == selectedPosition ? VISIBLE : GONE);
            // The click listener captures the bound position and is set again on every bind, so a
            // recycled row gets the position it now shows.
            viewHolder.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a different item first unselects the old one, refreshing its row and
                    // reporting false, and then asks the listener; only a true answer checks the
                    // new item. Tapping the checked item clears the selection and reports false.
                    if (selectedPosition != position) {
                        // Deselect the previous item before selecting this one
                        if (selectedPosition > -1) {
                            // Schedules a rebind of the old row so its check mark is redrawn from
                            // selectedPosition.
                            notifyItemChanged(selectedPosition);
                            if (listener != null) {
                                listener.onTimeEffectSelected(effects.get(selectedPosition), false);
                            }
                        }
                        boolean success = false;
                        if (listener != null) {
                            success = listener.onTimeEffectSelected(effect, true);
                        }
                        if (success) {
                            selectedPosition = position;
                            // Sets the mark directly, so the tapped row updates at once without a
                            // rebind.
                            viewHolder.checkMark.setVisibility(position == selectedPosition ? VISIBLE : GONE);
                        }
                    } else {
                        selectedPosition = -1;
                        viewHolder.checkMark.setVisibility(position == selectedPosition ? VISIBLE : GONE);
                        if (listener != null) {
                            listener.onTimeEffectSelected(effect, false);
                        }
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.toffee_effect_item, null);
            return new ViewHolder(itemView);
        }

        public void setData(List<ToffeeEffect> effects) {
            this.effects = effects;
            notifyDataSetChanged();
        }

        /**
         * container is the item root and serves as the click target for selection.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView thumbnail;
            public View checkMark;
            public View container;

            public ViewHolder(View itemView) {
                super(itemView);
                container = itemView;
                checkMark = itemView.findViewById(R.id.toffee_effect_item_check);
                title = itemView.findViewById(R.id.toffee_effect_item_name);
                thumbnail = itemView.findViewById(R.id.toffee_effect_item_thumb);
            }
        }
    }
}
