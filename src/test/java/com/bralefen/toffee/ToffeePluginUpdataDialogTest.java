package com.bralefen.toffee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.bralefen.localvideosdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The video plug-in's download dialog: opened for a mode, a download with no network shows the failure and retry. */
@RunWith(RobolectricTestRunner.class)
public class ToffeePluginUpdataDialogTest {

    @Test
    public void downloadWithoutNetworkOffersRetry() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ToffeePluginUpdataDialog.startMode(host, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<ToffeePluginUpdataDialog> controller =
                Robolectric.buildActivity(ToffeePluginUpdataDialog.class, started).setup();
        ToffeePluginUpdataDialog dialog = controller.get();
        assertEquals(dialog.getString(R.string.toffee_plugin_download_title),
                ((TextView) dialog.findViewById(R.id.toffee_title)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) dialog.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.toffee_download).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(dialog.getString(R.string.toffee_plugin_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.toffee_failure).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.toffee_renew).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.toffee_download).getVisibility());
        controller.pause().stop().destroy();
    }
}
