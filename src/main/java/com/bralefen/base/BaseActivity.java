package com.bralefen.base;

/** The base of the app's plain screens (fan groups, city list, dialogs shown as activities). */
public class BaseActivity extends BaseFragmentActivity {
}
