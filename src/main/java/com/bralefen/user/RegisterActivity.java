package com.bralefen.user;

import com.bralefen.login.MobileLoginActivity;

/** The phone page opened to bind a phone (extra "type" 1): the mobile login page. */
public class RegisterActivity extends MobileLoginActivity {
}
