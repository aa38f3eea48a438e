/*
 * Lets the user paint particle effects over a playing render view with a finger, and marks each
 * painted stretch as a colored span on a seek bar. attachToCamera must run first: it sizes the
 * seek bar, starts a background thumbnail strip, fills the horizontal effect list and installs a
 * touch listener on the render view. Picking a list item sets currentEffect, and touches then pass
 * through startEffect, updateEffect and endEffect. These call FingerEffectActionListener and open
 * or close a seek-bar span at the view's current play time. The effectActive and playing flags
 * link these steps, and release or the back button remove the touch listener.
 */
package com.dalvalor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.toffee.ToffeeFileUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LogUtils;
import com.dalvalor.R;
import com.dalvalor.cameraview.CameraRenderGLSurfaceView;
import com.dalvalor.info.ToffeeParticleEffectBean;
import com.dalvalor.manager.ToffeeAndroidUtilsCompat;
import com.dalvalor.manager.ToffeeConfig;
import com.dalvalor.thumb.ToffeeThumbMaker;
import com.dalvalor.thumb.ToffeeThumbMakerListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ToffeeFingerEffectWidget extends FrameLayout implements View.OnClickListener, WeakHandler.IHandler, ToffeeCustomDragLinearLayout.OnPositionChangeListener {

    private RelativeLayout frameContainer;
    private TextView playPauseView;
    private View confirmButton;
    private ToffeeEffectSeekBarWidget seekBarWidget;
    /**
     * True only between an accepted touch-down and its matching up or cancel. updateEffect and
     * endEffect act only while it is set, so stray move or up events do not reach the listener.
     */
    private boolean effectActive = false;
    /**
     * Set by startPlayback and cleared by stopEffect; restartEffect reads it to decide whether an
     * open span must be closed.
     */
    private boolean playing = false;
    TextView hintText;
    ToffeeCustomDragLinearLayout dragLayout;
    private RecyclerView effectRecycler;
    EffectAdapter effectAdapter;
    /**
     * Panel mode: 1 is the effect-list mode that showEffectList and isEffectListMode check for.
     * Under mode 2, updatePlayButton shows the seek bar only while playing.
     */
    private int mode = 1;
    private List<ToffeeEffect> effects;
    public ToffeeEffect currentEffect;
    private FingerEffectActionListener actionListener;
    /**
     * Shared ACTION_UP event used when an effect has to be ended without a real touch, as
     * restartEffect does.
     */
    public static MotionEvent dummyEvent;
    /**
     * Weak so the widget does not keep the render view alive; it is null until attachToCamera has
     * run past its early-return branch.
     */
    WeakReference<CameraRenderGLSurfaceView> cameraView;

    /**
     * Inflates the panel layout into this frame, wires the buttons to onClick and this widget to
     * drag-position changes, and builds the effect data. The effect hint is shown only until a
     * first effect pick records that it was seen.
     */
    public ToffeeFingerEffectWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.toffee_finger_effect_widget, this, true);
        frameContainer = findViewById(R.id.toffee_finger_frames);
        seekBarWidget = findViewById(R.id.toffee_finger_seek_bar);
        confirmButton = findViewById(R.id.toffee_finger_confirm);
        playPauseView = findViewById(R.id.toffee_finger_play);
        hintText = findViewById(R.id.toffee_finger_hint);
        dragLayout = findViewById(R.id.toffee_finger_drag);
        dragLayout.setOnPositionChangeListener(this);

        confirmButton.setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        findViewById(R.id.toffee_finger_back).setOnClickListener(this);
        findViewById(R.id.toffee_finger_close).setOnClickListener(this);

        initEffects();
        initListeners();

        if (!ToffeeConfig.isEffectHintShown()) {
            hintText.setText(R.string.toffee_finger_effect_hint);
            hintText.setVisibility(VISIBLE);
        }
    }


    /**
     * Returns the panel to its starting state, which here is the effect list.
     */
    private void resetPanel() {
        showEffectList();
    }

    /**
     * Ignores touches while the render view is stopped. Without a listener nothing is marked
     * active, so later move and up events are dropped as well. The seek-bar span opens at the
     * view's current play time in the effect's color.
     */
    private void startEffect(ToffeeEffect effect, MotionEvent event) {
        if (cameraView.get().isStopped()) {
            return;
        }
        LogUtils.log("EffectWidget", "startEffect: ");
        currentEffect = effect;
        if (actionListener != null) {
            effectActive = true;
            actionListener.onEffectDown(effect, event);
            startPlayback(cameraView.get().getCurrentPlayTime(), effect.color, false);
        }
        // The first real drawing touch hides the hint and stores that it has been seen, so it
        // stays hidden on later sessions.
        if (!ToffeeConfig.isDrawHintShown()) {
            hintText.setVisibility(GONE);
            ToffeeConfig.setDrawHintShown(true);
        }
    }

    /**
     * In list mode, hides the drag area, clears and shows the seek bar, and reattaches the adapter
     * so the effect list is redrawn.
     */
    private void showEffectList() {
        if (mode == 1) {
            dragLayout.setVisibility(GONE);
            seekBarWidget.reset();
            seekBarWidget.setVisibility(VISIBLE);
            effectRecycler.setAdapter(effectAdapter);
        }
    }


    /**
     * Forwards a finger move only while a touch-down has been accepted by startEffect.
     */
    private void updateEffect(ToffeeEffect effect, MotionEvent event) {
        LogUtils.log("EffectWidget", "updateEffect: ");
        if (actionListener != null && effectActive) {
            effectActive = true;
            actionListener.onEffectMove(effect, event);
        }
    }

    /**
     * Clears effectActive before calling onEffectUp, so a second up or cancel for the same touch
     * is ignored. It then closes the seek-bar span at the current play time.
     */
    private void endEffect(ToffeeEffect effect, MotionEvent event) {
        LogUtils.log("EffectWidget", "endEffect: ");
        if (actionListener != null && effectActive) {
            effectActive = false;
            actionListener.onEffectUp(effect, event);
            if (cameraView != null) {
                stopEffect(cameraView.get().getCurrentPlayTime(), effect.color, false);
            }
        }
    }

    private void initListeners() {
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Builds the fixed effect catalog in the order the list shows it. Each entry pairs a particle
     * bean, made of a name and asset path prefixes, with a thumbnail address, a display name, a
     * span color and an id. Every color shares the 0x99 alpha byte, so spans on the seek bar are
     * partly transparent.
     */
    private void initEffects() {
        // A single up event at time 0 and point (0, 0), reused by restartEffect.
        dummyEvent = MotionEvent.obtain(0, 0,
                MotionEvent.ACTION_UP, 0f, 0f, 0);
        // Keeps an existing list; a second call would append the same effects again.
        if (effects == null) {
            effects = new ArrayList<>();
        }

        ToffeeEffect fireEffect = new ToffeeEffect(
                new ToffeeParticleEffectBean("fire", new String[]{
                        "peffect/fire/fire_smoke.",
                        "peffect/fire/fire.",
                }),
                "http://cdn.example/t011c759315ece59ff1.gif",
                "火焰", Color.parseColor("#99fff000"), 60011);
        effects.add(fireEffect);
        ToffeeEffect magicEffect = new ToffeeEffect(
                new ToffeeParticleEffectBean("magic", new String[]{
                        "peffect/magic/magic.",
                        "peffect/magic/shine.",
                }),
                "http://cdn.example/t0164b7cac2da8a4821.gif",
                "七彩光石", Color.parseColor("#9925C740"), 60008
        );
        effects.add(magicEffect);

        ToffeeEffect fallfireEffect = new ToffeeEffect(
                new ToffeeParticleEffectBean("fallfire", new String[]{
                        "peffect/fallfire/fallfire.",
                }),
                "http://cdn.example/t0131ff378bc22d20de.gif",
                "璀璨之星", Color.parseColor("#99ff228a"), 60012
        );
        effects.add(fallfireEffect);

        ToffeeEffect heartEffect = new ToffeeEffect(
                new ToffeeParticleEffectBean("heart", new String[]{
                        "peffect/heart/heart2.",
                        "peffect/heart/heart1.",
                }),
                "http://cdn.example/t01f4ff2df7cfc185e3.gif", "小心心", Color.parseColor("#992100B1"), 60010);
        effects.add(heartEffect);
        ToffeeEffect flareEffect = new ToffeeEffect(new ToffeeParticleEffectBean("flare", new String[]{
                "peffect/flare/flarehead.",
                "peffect/flare/flaretail.",
        }),
                "http://cdn.example/t01033bf97ef04f68bf.gif",
                "炫彩烟雾", Color.parseColor("#99FF1515"), 60006);
        effects.add(flareEffect);
        ToffeeEffect burnEffect = new ToffeeEffect(new ToffeeParticleEffectBean("burn", new String[]{
                "peffect/burn/fog.",
                "peffect/burn/burn.",
                "peffect/burn/burn2.",
        }),
                "http://cdn.example/t01842fea8c967c1238.gif",
                "燃烧", Color.parseColor("#994A4A4A"), 60004);
        effects.add(burnEffect);
        ToffeeEffect kissEffect = new ToffeeEffect(new ToffeeParticleEffectBean("kiss", new String[]{
                "peffect/kiss/kiss.",
        }),
                "http://cdn.example/t01475189942699f205.gif",
                "香吻", Color.parseColor("#99FFC300"), 60003);
        effects.add(kissEffect);

        ToffeeEffect snowEffect = new ToffeeEffect(new ToffeeParticleEffectBean("snow", new String[]{
                "peffect/snow/snow.",
                "peffect/snow/crystal.",
                "peffect/snow/shine.",
        }),
                "http://cdn.example/t01e9bc8584160efecc.gif",
                "漫天飞雪", Color.parseColor("#994990E2"), 60005);
        effects.add(snowEffect);


        ToffeeEffect fogEffect = new ToffeeEffect(new ToffeeParticleEffectBean("fog", new String[]{
                "peffect/fog/fog.",
        }),
                "http://cdn.example/t0130ec1c4ea7bf6dd4.gif", "迷雾", Color.parseColor("#99BD0FE1"), 60002);
        effects.add(fogEffect);

        ToffeeEffect iceMagicEffect = new ToffeeEffect(
                new ToffeeParticleEffectBean("iceMagic", new String[]{
                        "peffect/icemagic/crystal.",
                        "peffect/icemagic/shine.",
                        "peffect/icemagic/shine2.",
                }),
                "http://cdn.example/t01fb26791e2feccd89.gif",
                "蓝雪", Color.parseColor("#9922FFDB"), 60009);
        effects.add(iceMagicEffect);

        ToffeeEffect laserEffect = new ToffeeEffect(
                new ToffeeParticleEffectBean("laser", new String[]{
                        "peffect/laser/laser_outer_wave.",
                        "peffect/laser/laser_center_light.",
                }),
                "http://cdn.example/t017cacb8f3c030f161.gif", "光波", Color.parseColor("#99FF6016"), 60001);
        effects.add(laserEffect);
    }

    /**
     * Sets up the effect list once; later calls find the recycler already made.
     */
    private void ensureEffectList() {
        initRecyclerView();
    }

    /**
     * Adds one fixed-size image per bitmap to the thumbnail strip. When the list size equals the
     * number of views already there, the strip is cleared and fully redrawn; otherwise only the
     * bitmaps past the existing views are added, so partial batches build up. A null list changes
     * nothing, and an empty list returns after the size check.
     */
    private void showThumbnails(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }
        if (bitmaps.size() == frameContainer.getChildCount()) {
            frameContainer.removeAllViews();
        }

        // Strip width is the screen width less 20 dp. Each frame's left margin is i times one
        // fifteenth of it. For example, if 20 dp is 60 px on a 1080 px screen, the width is 1020
        // and the step 68, so frame 15 starts at 1020.
        int width = AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels - DeviceUtils.dip2px(getContext(), 20.0f);
        int step = width / 15;

        if (bitmaps.isEmpty()) {
            return;
        }
        int i = 0;
        for (Bitmap bitmap : bitmaps) {
            // only frames without a view yet are added
            if (i >= frameContainer.getChildCount()) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        DeviceUtils.dip2px(getContext(), 20.25f),
                        DeviceUtils.dip2px(getContext(), 36.0f));
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                params.setMargins(i * (step), 0, 0, 0);
                LogUtils.log("EffectWidget", "initFrameView add frames i=" + i + " bitmap=" + bitmap);
                frameContainer.addView(imageView, params);
            }
            i++;
        }
    }

    /**
     * Extracts frameCount still images from the assets into the temp-file directory and shows them
     * as they arrive. It does nothing if the strip already holds that many views, so calling
     * attachToCamera again does not rebuild it.
     */
    private void makeThumbnails(ArrayList<String> assets, int duration, int frameCount, int outputWidth, int outputHeight) {
        if (frameContainer != null && frameContainer.getChildCount() == frameCount) {
            return;
        }
        String outPutDir = new File(ToffeeFileUtils.getTempFilePath(getContext())).getParent();

        ToffeeThumbMaker maker = new ToffeeThumbMaker();
        maker.setListener(new ToffeeThumbMakerListener() {
            private ArrayList<Bitmap> bitmaps = new ArrayList<>();
            private int decodedCount = 0;

            @Override
            public void onFrameReady(String frameName) {
                Bitmap bitmap = BitmapFactory.decodeFile(outPutDir + File.separator + frameName);
                bitmaps.add(bitmap);
                // Pushes a batch to the screen on the 1st, 4th, 7th and later frames (counter 0,
                // 3, 6 and so on). The copy keeps later additions out of the list that the posted
                // task walks.
                if (decodedCount % 3 == 0) {
                    final ArrayList<Bitmap> snapshot = new ArrayList<>(bitmaps);
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showThumbnails(snapshot);
                        }
                    });
                }
                decodedCount++;
            }

            // The success flag is not read; whatever frames were decoded are shown.
            @Override
            public void onFinished(boolean success) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // pad with the last frame up to the requested frame count
                        while (!bitmaps.isEmpty() && bitmaps.size() < frameCount) {
                            // Example: with 14 frames decoded and 16 requested, the 14th bitmap is
                            // added twice so the strip ends at 16 views and the early return in
                            // makeThumbnails holds next time. An empty list stays empty.
                            bitmaps.add(bitmaps.get(bitmaps.size() - 1));
                        }
                        showThumbnails(bitmaps);
                    }
                });
            }
        });
        maker.start(assets, outPutDir, duration, frameCount, outputWidth, outputHeight);
    }

    /**
     * Lazily finds the list view, binds the shared effects list to a new adapter and lays items
     * out horizontally.
     */
    private void initRecyclerView() {
        if (effectRecycler == null) {
            effectRecycler = findViewById(R.id.toffee_finger_list);
            effectAdapter = new EffectAdapter();
            effectAdapter.setData(effects);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            effectRecycler.setLayoutManager(linearLayoutManager);
            effectRecycler.setAdapter(effectAdapter);
        }
    }

    private boolean isEffectListMode() {
        return mode == 1;
    }


    /**
     * When the same render view and duration are attached again, only the touch listener is
     * reinstalled and setup is skipped. Otherwise the seek bar, a 16-frame 90 by 160 thumbnail
     * strip, the effect list and the panel state are prepared before the new view is stored.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void attachToCamera(final ArrayList<String> assets, final int duration, final CameraRenderGLSurfaceView playerView) {
        if (seekBarWidget.seekBar.getMax() == duration && cameraView != null && cameraView.get() == playerView) {
            cameraView.get().setOnTouchListener(new OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches are consumed only once an effect is chosen; before that the listener
                    // returns false and the render view handles them as usual.
                    if (currentEffect != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startEffect(currentEffect, event);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                updateEffect(currentEffect, event);
                                break;
                            case MotionEvent.ACTION_UP:
                            // A cancel ends the effect like a lift, so an interrupted gesture
                            // still closes its span.
                            case MotionEvent.ACTION_CANCEL:
                                endEffect(currentEffect, event);
                                break;
                        }
                        return true;
                    }
                    return false;
                }
            });
            return;
        }
        seekBarWidget.setDuration(duration);
        makeThumbnails(assets, duration, 16, 90, 160);
        ensureEffectList();
        resetPanel();

        // Must be stored before the listener below can reach the view through startEffect and
        // endEffect.
        cameraView = new WeakReference<>(playerView);

        cameraView.get().setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (currentEffect != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startEffect(currentEffect, event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            updateEffect(currentEffect, event);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            endEffect(currentEffect, event);
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Places the hint 22 dp above the given top edge, then resends the current effect so the
     * listener stays in step after a layout change.
     */
    public void updateHintPosition(int top) {
        if (hintText != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.hintText.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, top - DisplayUtils.dp2px(22.0f), layoutParams.rightMargin, layoutParams.bottomMargin);
            hintText.setLayoutParams(layoutParams);
        }
        if (actionListener != null && currentEffect != null) {
            actionListener.onEffectSelected(currentEffect);
        }
    }

    /**
     * Hides the draw hint the first time a drag really moves the area, but only once a listener is
     * set.
     */
    @Override
    public void onPositionChanged(float x, float y, boolean changed) {
        if (actionListener != null) {
            if (!ToffeeConfig.isDrawHintShown() && changed) {
                hintText.setVisibility(GONE);
                ToffeeConfig.setDrawHintShown(true);
            }
        }
    }

    /**
     * Removes the render view's touch listener so later touches no longer drive effects. It then
     * releases the seek bar and tells the listener to reset.
     */
    public void release() {
        if (cameraView != null && cameraView.get() != null) {
            cameraView.get().setOnTouchListener(null);
        }
        seekBarWidget.release();
        if (actionListener != null) {
            actionListener.onReset();
        }
    }


    public ArrayList<ToffeeEffectSeekBgView.Action> getSeekBarActions() {
        return seekBarWidget.getActions();
    }


    /**
     * Dispatches by view id for the close, confirm, play and back controls.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toffee_finger_close) {
            release();
        } else if (v.getId() == R.id.toffee_finger_confirm) {
            // confirm button
            if (isEffectListMode()) {
                if (seekBarWidget != null) {
                    // confirm returns the seek position, which is passed on as is. Only a
                    // non-negative result switches the button back to play.
                    int seekPosition = seekBarWidget.confirm();
                    if (actionListener != null) {
                        actionListener.onSeek(seekPosition);
                        if (currentEffect != null) {
                            actionListener.onEffectSelected(currentEffect);
                        }
                    }
                    if (seekPosition >= 0) {
                        updatePlayButton(false);
                    }
                }
            }
        } else if (v.getId() == R.id.toffee_finger_play) {
            // play button
            if (cameraView != null && cameraView.get() != null && actionListener != null) {
                // The view's own playing state, not the playing field, decides whether this click
                // pauses or resumes.
                if (cameraView.get().isPlaying()) {
                    actionListener.onPause();
                    updatePlayButton(false);
                } else {
                    actionListener.onResume();
                    updatePlayButton(true);
                }
            }
        } else if (v.getId() == R.id.toffee_finger_back) {
            // back button
            if (actionListener != null) {
                // The touch listener is removed before onBack so touches after leaving the panel
                // are not read as drawing.
                if (cameraView != null && cameraView.get() != null) {
                    cameraView.get().setOnTouchListener(null);
                }
                actionListener.onBack();
            }
        }
    }

    /**
     * Runs for ancestor visibility changes too, so the widget's own visibility is checked. Each
     * time it shows, the selected effect is sent again.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (getVisibility() == VISIBLE) {
            if (actionListener != null && currentEffect != null) {
                actionListener.onEffectSelected(currentEffect);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Puts the button back to play and, if a span is open, ends the current effect with the dummy
     * up event; endEffect does nothing unless a touch is still active.
     */
    public void restartEffect() {
        updatePlayButton(false);
        if (isPlaying()) {
            endEffect(currentEffect, dummyEvent);
        }
    }


    /**
     * Closes the seek-bar span at the given time and marks playback stopped. Nothing changes if
     * the seek bar is missing.
     */
    public void stopEffect(int seek, int color, boolean fromMax) {
        if (seekBarWidget != null) {
            seekBarWidget.stopAction(seek, color, fromMax);
            updatePlayButton(false);
            playing = false;
        }
    }


    /**
     * On becoming visible, syncs the play button with whether the render view is playing at that
     * moment.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && cameraView != null && cameraView.get() != null) {
            updatePlayButton(cameraView.get().isPlaying());
        }
    }

    /**
     * Opens a colored seek-bar span at the given time and switches the button to pause.
     */
    public void startPlayback(int seek, int color, boolean fromMax) {
        if (seekBarWidget != null) {
            seekBarWidget.startAction(seek, color, fromMax);
            playing = true;
            updatePlayButton(true);
        }
    }

    /**
     * Works out the on-screen bounds of the scaled render view, which scales about its pivot. For
     * example, width 1000, pivot 500 and scale 0.8 shift the left edge by 500 × 0.2 = 100 and give
     * a right edge of 100 + 800 = 900. The drag area gets these as margins and is laid out at
     * once, so it matches before the next layout pass.
     */
    public void layoutOverCamera(CameraRenderGLSurfaceView cameraView) {
        int viewLeft = cameraView.getLeft() + (int) (cameraView.getPivotX() * (1.0f - cameraView.getScaleX()));
        int viewTop = cameraView.getTop() + (int) (cameraView.getPivotY() * (1.0f - cameraView.getScaleY()));
        int viewRight = (int) (cameraView.getWidth() * cameraView.getScaleX()) + viewLeft;
        int viewBottom = (int) (cameraView.getHeight() * cameraView.getScaleY()) + viewTop;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragLayout.getLayoutParams();
        layoutParams.setMargins(viewLeft, viewTop, cameraView.getRight() - viewRight, cameraView.getBottom() - viewBottom);
        dragLayout.layout(viewLeft, viewTop, viewRight, viewBottom);
    }


    public void setActions(List<ToffeeEffectSeekBgView.Action> actions, int duration) {
        seekBarWidget.setActions(actions, duration);
    }

    /**
     * Callbacks through which the host applies effects to rendering and controls playback. Down,
     * move and up mirror the touch stream on the render view; onSeek gets the position returned by
     * the seek bar's confirm.
     */
    public interface FingerEffectActionListener {
        boolean onEffectDown(ToffeeEffect effect, MotionEvent event);

        boolean onEffectMove(ToffeeEffect effect, MotionEvent event);

        boolean onEffectUp(ToffeeEffect effect, MotionEvent event);

        void onSeek(int timeDistance);

        void onEffectSelected(ToffeeEffect effect);

        void onReset();

        void onBack();

        void onPause();

        void onResume();
    }

    /**
     * Sets the label and a 36 dp square icon for the given state. true shows the pause control,
     * false the play control.
     */
    public void updatePlayButton(boolean playing) {
        int pxWidth = DisplayUtils.dip2px(getContext(), 36.0f);
        if (!playing) {
            playPauseView.setText("播放");
            ToffeeAndroidUtilsCompat.setTextViewDrawable(playPauseView, R.drawable.toffee_finger_play, pxWidth, pxWidth);
            if (mode == 2) {
                seekBarWidget.setVisibility(INVISIBLE);
            }
        } else {
            playPauseView.setText("暂停");
            ToffeeAndroidUtilsCompat.setTextViewDrawable(playPauseView, R.drawable.toffee_finger_pause, pxWidth, pxWidth);
            if (mode == 2) {
                seekBarWidget.setVisibility(VISIBLE);
            }
        }
    }

    public void setSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarWidget.seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Moves the seek bar itself and then lets the widget refresh its own drawing for the same
     * progress.
     */
    public void setProgress(int progress, boolean bar) {
        seekBarWidget.seekBar.setProgress(progress);
        seekBarWidget.updateProgress(progress, bar);
    }

    public void setActionListener(FingerEffectActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * One selectable effect. selected drives the badge in the list, and color is used for its
     * seek-bar spans.
     */
    public static class ToffeeEffect {
        public ToffeeParticleEffectBean particleBean;
        public String thumbUrl;
        public int color;
        public String name;
        public boolean selected = false;
        public int duration;

        ToffeeEffect(ToffeeParticleEffectBean particleEffectBean, String thumbUrl, String name, int color, int id) {
            this.particleBean = particleEffectBean;
            this.thumbUrl = thumbUrl;
            this.name = name;
            this.color = color;
            // Example: id 60011 gives a duration of 600110.
            this.duration = 10 * id;
        }

        /**
         * Returns false for every effect, so the lock overlay in the list is always hidden.
         */
        public boolean isLocked() {
            return false;
        }
    }


    /**
     * Shows the effects as horizontal items and turns a tap into the current selection. The list
     * it holds is the widget's own list, not a copy.
     */
    public class EffectAdapter extends RecyclerView.Adapter {
        private List<ToffeeEffect> effects;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public ImageView iconView;
            View itemContainer;
            ImageView badgeView;

            public ViewHolder(View itemView) {
                super(itemView);
                itemContainer = itemView.findViewById(R.id.toffee_finger_item_lock);
                titleText = itemView.findViewById(R.id.toffee_finger_item_name);
                iconView = itemView.findViewById(R.id.toffee_finger_item_icon);
                badgeView = itemView.findViewById(R.id.toffee_finger_item_badge);
            }
        }

        @Override
        public int getItemCount() {
            return effects.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // position is captured for the click handler, so the handler refreshes the row as it
            // was bound.
            final ToffeeEffect effect = effects.get(position);
            ViewHolder vh = (ViewHolder) holder;
            vh.titleText.setText(effect.name);
            GlideImageLoader.Companion.getInstance().loadImage(effect.thumbUrl, vh.iconView);

            // The lock overlay shows only for locked effects; the badge marks the selected one.
            boolean locked = effect.isLocked();
            if (locked) {
                vh.itemContainer.setVisibility(VISIBLE);
            } else {
                vh.itemContainer.setVisibility(GONE);
            }
            vh.badgeView.setVisibility(effect.selected ? VISIBLE : GONE);
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示角标
                    if (currentEffect != null) {
                        currentEffect.selected = !currentEffect.selected;
                        notifyItemChanged(effects.indexOf(currentEffect));
                    }

                    currentEffect = effect;
                    notifyItemChanged(position);
                    currentEffect.selected = !currentEffect.selected;
                    if (actionListener != null) {
                        actionListener.onEffectSelected(effect);
                    }
                    // The first pick replaces the opening hint with the drawing hint; startEffect
                    // hides it on the first touch.
                    if (!ToffeeConfig.isEffectHintShown()) {
                        hintText.setText(R.string.toffee_finger_draw_hint);
                        hintText.setVisibility(VISIBLE);
                        ToffeeConfig.setEffectHintShown(true);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.toffee_finger_effect_item, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Replaces the backing list and redraws every row.
         */
        public void setData(List<ToffeeEffect> effects) {
            this.effects = effects;
            notifyDataSetChanged();
        }

    }

}
