/*
 * A top-anchored snackbar whose display order and timeouts are decided by SnackbarManager. make()
 * inflates a SnackbarLayout, and show() registers managerCallback with the manager. The manager's
 * show and dismiss calls are posted to one main-looper handler, which runs attachView or
 * onTimeout, so all view work happens on the main thread. attachView adds the view to the parent,
 * sets up swipe or margin rules by parent type, and slides it down from above the screen.
 * Dismissal slides it back up, and removeView2 tells the manager and the client Callback before
 * detaching the view. SnackbarLayout reports attach and detach, layout changes and upward flings
 * back through package-private listeners.
 */
package com.bralefen.snackbar.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.engine.glide.GlideImageLoader;
import com.google.android.material.R;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.bralefen.snackbar.SnackBarBaseActivity;
import com.bralefen.utils.DisplayUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class TSnackbar {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    /**
     * One handler is shared by every instance. Each message carries its TSnackbar in obj, and
     * dismiss messages also carry the event code in arg1.
     */
    private static final Handler mainHandler;
    private static final int MSG_SHOW = 0;
    private static final int MSG_DISMISS = 1;

    static {
        mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_SHOW:
                        ((TSnackbar) message.obj).attachView();
                        return true;
                    case MSG_DISMISS:
                        ((TSnackbar) message.obj).onTimeout(message.arg1);
                        return true;
                }
                // Unknown message codes return false, so the handler's own handleMessage still
                // gets them.
                return false;
            }
        });
    }

    static Handler getMainHandler() {
        return mainHandler;
    }

    private final Context context;
    private Callback callback;
    /**
     * Handed to the manager on every show(); the manager, not this class, acts on it.
     */
    private int duration;
    private final ViewGroup parent;
    private final SnackbarLayout view;
    /**
     * The manager identifies this snackbar by this object, so every manager query and notification
     * passes the same instance. Its methods only post messages, so no view is touched on the
     * calling thread.
     */
    private final SnackbarManager.Callback managerCallback = new SnackbarManager.Callback() {
        @Override
        public void show() {
            getMainHandler().sendMessage(getMainHandler().obtainMessage(MSG_SHOW, TSnackbar.this));
        }

        @Override
        public void dismiss(int event) {
            getMainHandler().sendMessage(getMainHandler().obtainMessage(MSG_DISMISS, event, 0, TSnackbar.this));
        }
    };

    /**
     * Inflating against the parent with attachToRoot false gives the view layout params of the
     * parent's type without adding it; attachView later picks its branch from that type. The root
     * of the layout must be a SnackbarLayout or the cast throws ClassCastException. Its width
     * starts at the screen width.
     */
    private TSnackbar(ViewGroup parent, Context context) {
        this.parent = parent;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Now inflate our custom view layout
        view = (SnackbarLayout) inflater.inflate(com.bralefen.basecomponent.R.layout.y, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = DisplayUtils.getScreenWidth();
    }

    public View getView() {
        return view;
    }

    /**
     * Nothing is shown here; the message text and duration are only stored until show() queues the
     * snackbar.
     */
    @NonNull
    public static TSnackbar make(@NonNull Context context, @NonNull ViewGroup parent,
    @NonNull CharSequence text, int duration){
        TSnackbar snackbar = new TSnackbar(parent, context);
        snackbar.setText2(text);
        snackbar.setDuration(duration);
        return snackbar;
    }

    /**
     * Both hooks are no-ops by default. onShown runs when the slide-in animation ends, and
     * onDismissed runs from removeView2 with the event code that triggered the removal.
     */
    public static abstract class Callback {

        @Retention(RetentionPolicy.SOURCE)
        public @interface DismissEvent {
        }

        public void onDismissed(TSnackbar snackbar, @DismissEvent int event) {}

        public void onShown(TSnackbar snackbar) {}
    }

    @NonNull
    public TSnackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @NonNull
    public TSnackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }


    /**
     * The icon view is looked up by id when the layout inflates and can be null, so loading is
     * skipped rather than failing.
     */
    public void setIconResource(int iconResource) {
        ImageView iconView = view.getIconView();
        if (iconView != null) {
            GlideImageLoader.Companion.getInstance().load(iconResource, iconView);
        }
    }

    public void setIconUrl(String iconUrl) {
        ImageView iconView = view.getIconView();
        if (iconView != null) {
            GlideImageLoader.Companion.getInstance().load(iconUrl, iconView);
        }
    }

    @NonNull
    public TSnackbar setText2(@NonNull CharSequence message){
        final TextView textView = view.getMessageView();
        textView.setText(message);
        return this;
    }

    @NonNull
    public TSnackbar setActionText(@NonNull CharSequence message) {
        final TextView actionView = view.getActionView();
        actionView.setText(message);
        return this;
    }

    /**
     * Only queues with the manager. The view is added later, when the manager calls
     * managerCallback.show(), which posts MSG_SHOW.
     */
    public void show() {
        SnackbarManager.getInstance().show(duration, managerCallback);
    }

    public void dismiss() {
        // Goes through the manager with event 3 instead of removing the view directly. The
        // manager's dismiss call then arrives as MSG_DISMISS and reaches onTimeout(3).
        scheduleDismiss(3);
    }

    private void scheduleDismiss(int event) {
        SnackbarManager.getInstance().dismiss(managerCallback, event);
    }

    /**
     * A hidden view, or one still being dragged or settling, is removed at once without animating.
     * Otherwise it slides out first and is removed when that animation ends. Either way the event
     * reaches the Callback unchanged.
     */
    final void onTimeout(int event) {
        if (view.getVisibility() != View.VISIBLE || isSwipeDragging()) {
            removeView2(event);
        } else {
            animateOut(event);
        }
    }

    public boolean isShown() {
        // isShown is true only while this snackbar is the manager's current one; isQueued is also
        // true while it is next.
        return SnackbarManager.getInstance().isCurrent(managerCallback);
    }

    public boolean isQueued() {
        return SnackbarManager.getInstance().isCurrentOrNext(managerCallback);
    }

    final void attachView(){
        // The parent check keeps a second attach of an already-added view from calling addView
        // again, which throws for a view that already has a parent. The listeners below are still
        // installed on every attach.
        if (view.getParent() == null) {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();

            if (lp instanceof CoordinatorLayout.LayoutParams) {
                final Behavior behavior = new Behavior();
                // Swipe distances are fractions of the child's width: the view starts fading once
                // dragged 10% of its width and is fully transparent at 60%.
                behavior.setStartAlphaSwipeDistance(0.1f);
                behavior.setEndAlphaSwipeDistance(0.6f);
                behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_ANY);
                behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
                    @Override
                    public void onDismiss(View view) {
                        // A finished swipe is routed through the manager with event 0, so the
                        // manager's state changes before the view is removed.
                        scheduleDismiss(0);
                    }
                    @Override
                    public void onDragStateChanged(int state) {
                        switch (state) {
                            case SwipeDismissBehavior.STATE_DRAGGING:
                            case SwipeDismissBehavior.STATE_SETTLING:
                                // If the view is being dragged or settling, pause the timeout
                                SnackbarManager.getInstance().cancelTimeout(managerCallback);
                                break;
                            case SwipeDismissBehavior.STATE_IDLE:
                                // If the view has been released and is idle, restore the timeout
                                SnackbarManager.getInstance().restoreTimeout(managerCallback);
                                break;
                        }
                    }
                });
                ((CoordinatorLayout.LayoutParams) lp).setBehavior(behavior);
            } else if(lp instanceof FrameLayout.LayoutParams) {
                // The screen width set in the constructor is replaced by MATCH_PARENT with 10dp
                // margins on each side. The gravity has no vertical part, so the view sits at the
                // parent's top.
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
                flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                flp.gravity = Gravity.CENTER_HORIZONTAL;
                flp.leftMargin = DisplayUtils.dip2px(10.0f);
                flp.rightMargin = DisplayUtils.dip2px(10.0f);
            }
            parent.addView(view);
        }
        // The listener is replaced on every attach. If the view leaves the window while the
        // manager still holds it as current or next, for example because its parent is torn down,
        // removal is posted with event 3 instead of being done inside the detach callback.
        view.setAttachStateListener(new SnackbarLayout.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (isQueued()) {
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            removeView2(3);
                        }
                    });
                }
            }

            @Override
            public void onSwipeDismiss() {
                // An upward fling skips the manager's dismiss path and calls onTimeout(1)
                // directly; removeView2 still notifies the manager.
                onTimeout(1);
            }
        });
        // animateIn needs the real height. If the view has not been laid out yet, the first
        // changed layout starts it, and the listener is then cleared so later layouts do not
        // replay the entry.
        if (ViewCompat.isLaidOut(view)) {
            animateIn();
        } else {
            view.setLayoutChangeListener(new SnackbarLayout.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom) {
                    animateIn();
                    TSnackbar.this.view.setLayoutChangeListener(null);
                }
            });
        }
    }

    private void animateIn() {
        // The view starts one full height above its resting place and moves down to 0 over 250ms;
        // a 120px view starts at -120. Its content fades in over 180ms, starting 70ms in.
        ViewCompat.setTranslationY(view, -view.getHeight());
        ViewCompat.animate(view).translationY(0f).setInterpolator(new DecelerateInterpolator())
                .setDuration(250).setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        TSnackbar.this.view.animateIn(70, 180);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // The client hears onShown before the manager is told, and both happen
                        // only after the slide has fully finished.
                        if (callback != null) {
                            callback.onShown(TSnackbar.this);
                        }
                        SnackbarManager.getInstance().onShown(managerCallback);
                    }
                }).start();
    }

    private void animateOut(final int event) {
        // Mirrors the entry: the view rises by its own height over 250ms while its content fades
        // over 180ms with no delay. Removal, and the Callback with it, waits for the slide to end.
        ViewCompat.animate(view).translationY(-view.getHeight()).setInterpolator(new DecelerateInterpolator()).setDuration(250).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(View view) {
                TSnackbar.this.view.animateOut(0, 180);
            }

            @Override
            public void onAnimationEnd(View view) {
                removeView2(event);
            }
        }).start();
    }

    private void removeView2(int event) {
        // The manager is released before the view is detached. The detach then triggered by
        // removeView makes isQueued() false in the detach listener, so no second, posted removal
        // follows.
        SnackbarManager.getInstance().onDismissed(managerCallback);
        if (callback != null) {
            callback.onDismissed(this, event);
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Pauses the manager's timeout on a down touch inside the snackbar's bounds and restores it on
     * up or cancel; touches outside are ignored. It always defers to the superclass, so swipe
     * detection keeps working.
     */
    final class Behavior extends SwipeDismissBehavior<SnackbarLayout> {
        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, SnackbarLayout child,
                                             MotionEvent event) {
            // Pause the timeout while a touch inside the snackbar is in progress
            if (parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        SnackbarManager.getInstance().cancelTimeout(managerCallback);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        SnackbarManager.getInstance().restoreTimeout(managerCallback);
                        break;
                }
            }

            return super.onInterceptTouchEvent(parent, child, event);
        }
    }

    /**
     * Only a CoordinatorLayout parent carrying a SwipeDismissBehavior can report dragging. Both
     * the dragging and settling states count as non-idle.
     */
    private boolean isSwipeDragging(){
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams cp = (CoordinatorLayout.LayoutParams) lp;
            CoordinatorLayout.Behavior behavior = cp.getBehavior();
            if (behavior instanceof SwipeDismissBehavior) {
                SwipeDismissBehavior snackbarBehavior = (SwipeDismissBehavior) behavior;
                if (snackbarBehavior.getDragState() != SwipeDismissBehavior.STATE_IDLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A LinearLayout that inflates its inner content into itself. It exposes the inner views, runs
     * their fades, and relays attach, layout and fling events to TSnackbar through the listeners
     * set on it.
     */
    public static class SnackbarLayout extends LinearLayout {

        private Button actionButton;
        private TextView messageView;
        private TextView actionView;
        private ImageView iconView;
        private ViewGroup extraContainer;
        private TextView extraTextView;
        private ImageView leftIconView;
        private RelativeLayout contentLayout;
        private int maxWidth;
        private float touchDownY;
        private float touchUpY;
        private GestureDetector gestureDetector;
        private Context context;

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnackbarLayout);
            // maxWidth falls back to -1 when the attribute is absent. Elevation is applied only
            // when the attribute is present, so the default elevation is otherwise left alone.
            maxWidth = a.getDimensionPixelSize(R.styleable.SnackbarLayout_android_maxWidth, -1);
            if (a.hasValue(R.styleable.SnackbarLayout_elevation)) {
                ViewCompat.setElevation(this, a.getDimensionPixelSize(R.styleable.SnackbarLayout_elevation, 0));
            }
            a.recycle();

            setClickable(true);

            // Now inflate our custom view layout
            LayoutInflater.from(context).inflate(com.bralefen.basecomponent.R.layout.z, this);

            ViewCompat.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_YES);

            setGravity(Gravity.CENTER_HORIZONTAL);
        }

        void animateIn(int delay, int duration) {
            // Alpha is reset to 0 before each fade, so the fade starts from invisible even if an
            // earlier animation stopped partway. The action button fades only while it is visible.
            ViewCompat.setAlpha(messageView, 0f);
            ViewCompat.animate(messageView).alpha(1f)
                    .setDuration(duration).setStartDelay(delay).start();

            if (actionButton.getVisibility() == VISIBLE) {
                ViewCompat.setAlpha(actionButton, 0f);
                ViewCompat.animate(actionButton).alpha(1f)
                        .setDuration(duration).setStartDelay(delay).start();
            }
        }

        void animateOut(int delay, int duration) {
            // Same rule as animateIn in reverse: alpha is forced to 1 first, and a hidden action
            // button is left as it is.
            ViewCompat.setAlpha(messageView, 1f);
            ViewCompat.animate(messageView).alpha(0f)
                    .setDuration(duration).setStartDelay(delay).start();

            if (actionButton.getVisibility() == VISIBLE) {
                ViewCompat.setAlpha(actionButton, 1f);
                ViewCompat.animate(actionButton).alpha(0f)
                        .setDuration(duration).setStartDelay(delay).start();
            }
        }

        public Button getActionButton() {
            return actionButton;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            ev.getAction();
            return super.dispatchTouchEvent(ev);
        }

        public ImageView getLeftIconView() {
            return leftIconView;
        }

        public TextView getSubtitleView() {
            return extraTextView;
        }

        public ViewGroup getExtraContainer() {
            return extraContainer;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public RelativeLayout getContentLayout() {
            return contentLayout;
        }

        public TextView getMessageView() {
            return messageView;
        }

        public TextView getActionView() {
            return actionView;
        }

        /**
         * Implemented only by TSnackbar. onSwipeDismiss is raised by the fling detector, not by
         * the framework.
         */
        interface OnAttachStateChangeListener {
            void onViewAttachedToWindow(View v);
            void onViewDetachedFromWindow(View v);
            void onSwipeDismiss();
        }

        interface OnLayoutChangeListener {
            void onLayoutChange(View view, int left, int top, int right, int bottom);
        }

        void setAttachStateListener(OnAttachStateChangeListener listener) {
            attachStateListener = listener;
        }

        void setLayoutChangeListener(OnLayoutChangeListener listener) {
            layoutChangeListener = listener;
        }

        /**
         * Both lifecycle overrides only relay to the listener; they do nothing while none is set.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (attachStateListener != null) {
                attachStateListener.onViewAttachedToWindow(this);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (attachStateListener != null) {
                attachStateListener.onViewDetachedFromWindow(this);
            }
        }



        /**
         * Each lookup stays null when its id is missing from the inflated content, which is why
         * some getters can return null. The extra container starts hidden.
         */
        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();

            actionView = (TextView) findViewById(com.bralefen.basecomponent.R.id.O);
            messageView = (TextView) findViewById(com.bralefen.basecomponent.R.id.N);
            extraContainer = (ViewGroup) findViewById(com.bralefen.basecomponent.R.id.J);
            leftIconView = (ImageView) findViewById(com.bralefen.basecomponent.R.id.c);
            extraTextView = (TextView) findViewById(com.bralefen.basecomponent.R.id.i0);
            actionButton = (Button) findViewById(com.bralefen.basecomponent.R.id.I);
            iconView = (ImageView) findViewById(com.bralefen.basecomponent.R.id.L);
            contentLayout = (RelativeLayout) findViewById(com.bralefen.basecomponent.R.id.M);

            if (extraContainer != null) {
                extraContainer.setVisibility(View.GONE);
            }

            // The display metrics come from SnackBarBaseActivity.getCurrentView(), which must be
            // non-null when this layout inflates. The shorter display side is used, so a 1080 by
            // 2340 display gives 1080 in both portrait and landscape, minus 20dp. The cast assumes
            // contentLayout's parent is a LinearLayout.
            DisplayMetrics metrics = SnackBarBaseActivity.getCurrentView().getContext().getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            params.width = screenWidth - DisplayUtils.dip2px(20.0f);
            contentLayout.setLayoutParams(params);

            // Of the gesture callbacks, only onFling acts, and every callback returns false so the
            // detector consumes nothing.
            gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {


                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // An upward fling dismisses the snackbar
                    if (e1.getY() - e2.getY() > 40 && Math.abs(velocityY) > 0) {
                        if (attachStateListener != null) {
                            attachStateListener.onSwipeDismiss();
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The listener fires only when the bounds actually changed, not on every layout pass.
            if (changed && layoutChangeListener != null) {
                layoutChangeListener.onLayoutChange(this, l, t, r, b);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event goes to the gesture detector first, so flings are seen even when this
            // method consumes the event.
            gestureDetector.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                //当手指按下的时候
                touchDownY = event.getY();
            }
            if ( event.getAction() == MotionEvent.ACTION_UP){
                //当手指离开的时候
                touchUpY = event.getY();

                // A lift at least 6px above or below the press is consumed and never reaches the
                // superclass, so it is not treated as a click. A press at 100 and lift at 104
                // still clicks; a lift at 110 does not.
                if (Math.abs(touchDownY - touchUpY) >= 6.0F) {
                    return true;
                }

            }

            return super.onTouchEvent(event);
        }

        /**
         * Set by TSnackbar and null until then, which is why every use is null-checked.
         */
        private OnAttachStateChangeListener attachStateListener;
        private OnLayoutChangeListener layoutChangeListener;
    }
}
