/*
 * Exposes a static initialize method that accepts an Application and does no work.
 */
package com.bralefen.growingio;

import android.app.Application;

public class GrowingioWrapper {

    public static void initialize(Application application) {
    }

}
