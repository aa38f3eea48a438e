package com.bralefen.base;

import androidx.fragment.app.Fragment;

/** The common base of the app's AndroidX fragments. */
public class BaseFragment extends Fragment {
}
