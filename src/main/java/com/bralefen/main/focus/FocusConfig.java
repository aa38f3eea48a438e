/*
 * Chooses the focus tab title from login state: one title for logged-in users and another for
 * guests.
 */
package com.bralefen.main.focus;

import com.bralefen.user.UserUtilsLite;

public class FocusConfig {

    public static String getTabTitle() {
         return UserUtilsLite.isLoggedIn() ? "猜你喜欢" : "精彩直播";
    }

}
