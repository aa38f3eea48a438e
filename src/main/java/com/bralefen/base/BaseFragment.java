package com.bralefen.base;

import androidx.fragment.app.Fragment;

/** The common base of the app's AndroidX fragments. */
public class BaseFragment extends Fragment {

    /** The context the fragment is attached to; null before onAttach and after onDetach. */
    protected android.content.Context mContext;

    /** Where the page was opened from, for its statistics; set by the page from its arguments. */
    protected String firstSource;

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        mContext = null;
        super.onDetach();
    }

    /** The fragment's title where a pager or a tab bar shows one; none by default. */
    public String getTitle() {
        return "";
    }

    /** The view with this id in the fragment's view, or null before the view exists. */
    public android.view.View findViewById(int id) {
        android.view.View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    /**
     * Whether the fragment can no longer show anything: not added, detached, or its activity is
     * finishing or destroyed. Answers that arrive late are dropped then.
     */
    public boolean isFragmentInvalid() {
        android.app.Activity activity = getActivity();
        return !isAdded() || isDetached() || activity == null || activity.isFinishing()
                || activity.isDestroyed();
    }

    /** True once the fragment has been destroyed (its lifecycle reaches DESTROYED before onDestroy runs). */
    public boolean isDestoryed() {
        return getLifecycle().getCurrentState() == androidx.lifecycle.Lifecycle.State.DESTROYED;
    }

    /** {@link #isDestoryed()} under the name that some fragments call. */
    public boolean isFragmentDestroyed() {
        return isDestoryed();
    }

    /** The context while the fragment is attached, else null. */
    public android.content.Context getAttachedContext() {
        return getContext();
    }

    /** Whether the fragment's page is gone: no view any more, or the fragment can show nothing. */
    public boolean isPageDestroyed() {
        return getView() == null || isFragmentInvalid();
    }
}
