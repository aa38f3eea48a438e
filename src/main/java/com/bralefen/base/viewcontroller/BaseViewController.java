/*
 * Base for controllers that own one content view. A constructor or setContentView inflates or
 * accepts that view, registers this controller as its attach-state listener and calls initView.
 * After that, findViewById and getContext resolve through the view. The lifecycle and result
 * methods are empty hooks for subclasses, and isDetached tracks window attachment. destroyView
 * runs onDestroyView, unregisters the listener and drops the view, so getContext and findViewById
 * return null afterwards.
 */
package com.bralefen.base.viewcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bralefen.base.LoadingManager;

public class BaseViewController implements ActivityEventListener, LoadingManager.LoadingRetryCallback , View.OnAttachStateChangeListener {
    /**
     * Starts true and changes only on window attach and detach events.
     */
    protected boolean isDetached = true;
    private final String TAG = BaseViewController.class.getSimpleName();
    private View mContentView;
    /**
     * Created by setLoading; null until then.
     */
    protected LoadingManager refresher;

    public BaseViewController() {
    }

    public BaseViewController(Context mContext) {
        // getLayoutId() is a virtual call made from the constructor, so a subclass override runs
        // before that subclass's own fields are initialised; -1 means no layout, and the content
        // view stays null.
        if(getLayoutId() == -1) {
            return;
        }
        setContentView(mContext, getLayoutId());
    }

    /**
     * isSpeed only selects which getLayoutId overload supplies the layout.
     */
    public BaseViewController(Context mContext, boolean isSpeed) {
        if(getLayoutId(isSpeed) == -1) {
            return;
        }
        setContentView(mContext, getLayoutId(isSpeed));
    }

    public void recycle() {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    public void init() {
    }

    public void finish() {
    }

    public boolean onBackKeyDown(Activity activity) {
        return false;
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    protected Activity getActivity() {
        // Throws ClassCastException when the view was inflated with a non-Activity context, and
        // returns null when there is no view.
        return (Activity) getContext();
    }

    public void retryLoading() {
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        onAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        onDetachedFromWindow();
    }

    protected void onAttachedToWindow() {
        isDetached = false;
    }

    protected void onDetachedFromWindow() {
        isDetached = true;
    }

    protected void setLoading(ViewGroup parent) {
        // This controller is passed as the retry callback, which is what the retryLoading hook is
        // for.
        refresher = new LoadingManager(parent, this);
    }

    protected void setLoading(ViewGroup parent, LoadingManager.LoadingRetryCallback callback) {
        refresher = new LoadingManager(parent, callback);
    }

    public int getLayoutId() {
        return -1;
    }

    public int getLayoutId(boolean isSpeed) {
        return -1;
    }

    public View onCreateView(LayoutInflater inflater, int layoutResource) {
        if (null == inflater || -1 == layoutResource) {
            return null;
        }
        // Inflated without a parent and left unattached, so the root layout params from the XML
        // are not applied; attachToParent or the container overloads add the view later.
        return inflater.inflate(layoutResource, null,false);
    }

    public void initView() {

    }

    public View getContentView() {
        return mContentView;
    }

    protected Context getContext() {
        return null == mContentView ? null : mContentView.getContext();
    }

    public void setViewControllerCallback(ViewControllerCallback callback) {
    }

    public void setContentView(Context context, int layout) {
        setContentView(context, onCreateView(LayoutInflater.from(context), layout));
    }

    public void setContentView(Context context, View view) {
        // Unlike the container variant, this one calls initView even when view is null.
        mContentView = view;
        if (view != null) {
            view.addOnAttachStateChangeListener(this);
        }
        initView();
    }

    /**
     * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so these defaults make the view fill the
     * container.
     */
    public void setContentView(final Context context, final ViewGroup container, int layout) {
        setContentView(context, container, layout, -1, -1);
    }

    public void setContentView(Context context, ViewGroup container, int layout, int width, int height) {
        setContentView(context, container, onCreateView(LayoutInflater.from(context), layout), width, height);
    }

    public void setContentView(Context context, ViewGroup container, View view) {
        setContentView(context, container, view, -1, -1);
    }

    public void setContentView(Context context, ViewGroup container, View view, int width, int height) {
        mContentView = view;
        if (view != null) {
            view.addOnAttachStateChangeListener(this);
        }
        // With a null container the view is kept and listened to but neither added nor
        // initialised, so initView never runs for it.
        if (null != view && null != container) {
            container.addView(view,new ViewGroup.LayoutParams(width, height));
            initView();
        }
    }

    public void generateViewInside(Context context, @Nullable ViewGroup container) {
        if (null == context) {
            return;
        }
        // Uses the no-argument getLayoutId, so a -1 layout yields a null view and nothing is
        // added.
        setContentView(context, container, getLayoutId());
    }

    public void attachToParent(ViewGroup parent) {
        attachToParent(parent, -1, -1);
    }

    public void attachToParent(ViewGroup parent, int width, int height) {
        if (null != getContentView() && null != parent) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            // addView throws IllegalStateException if the view already has a parent, for example
            // after it was placed with a container overload of setContentView.
            parent.addView(getContentView(), params);
        }
    }

    public void detachFromParent(ViewGroup parent) {
        if (null != getContentView() && null != parent) {
            parent.removeView(getContentView());
        }
    }

    public void destroyView() {
        // The hook runs while the view is still reachable, before the listener is removed and the
        // reference is cleared.
        onDestroyView();
        if (mContentView != null) {
            mContentView.removeOnAttachStateChangeListener(this);
        }
        mContentView = null;
    }

    public void onDestroyView() {
    }

    public View findViewById(int id) {
        if (null == mContentView) {
            return null;
        }
        return mContentView.findViewById(id);
    }

    public interface ViewControllerCallback {
    }
}
