package com.bralefen.base;

import androidx.fragment.app.FragmentActivity;

/** The common base of the app's AndroidX fragment activities. */
public class BaseFragmentActivity extends FragmentActivity {
}
