package com.bralefen.base;

import androidx.fragment.app.Fragment;

/** The common base of the app's AndroidX fragments. */
public class BaseFragment extends Fragment {

    /** The fragment's title where a pager or a tab bar shows one; none by default. */
    public String getTitle() {
        return "";
    }
}
