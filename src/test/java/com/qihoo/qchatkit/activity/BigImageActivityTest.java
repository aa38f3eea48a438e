package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.bralefen.network.HttpConstant;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** A remote picture that the server doesn't have: the spinner closes and the default picture shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BigImageActivityTest {

    @Test
    public void missingRemotePictureShowsTheDefault() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        BackendStandIn backend = TestBackend.start(data);
        Application app = RuntimeEnvironment.getApplication();
        com.bralefen.base.BaseApplication.init(app);
        try {
            Intent start = new Intent(app, BigImageActivity.class).putExtra("remote", HttpConstant.BACKEND + "/none.jpg");
            BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class, start).setup().get();
            Dialog spinner = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 100 && spinner.isShowing(); i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(spinner.isShowing());
            assertNotNull(((ImageView) activity.findViewById(R.id.touchimage)).getDrawable());
        } finally {
            TestBackend.stop(backend);
        }
    }
}
