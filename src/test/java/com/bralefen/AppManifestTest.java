package com.bralefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest and the linked resources, as the app's start reads them. */
@RunWith(RobolectricTestRunner.class)
public class AppManifestTest {

    @Test
    public void launcherIsTheSplashAndItsImageIsLinked() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals("com.bralefen.login.CoverActivity", launch.getComponent().getClassName());
        assertNotNull(BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.cover)));
    }
}
