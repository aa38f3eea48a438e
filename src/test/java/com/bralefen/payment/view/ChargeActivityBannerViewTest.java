package com.bralefen.payment.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The charge page's activity banner shows the backend's half-screen activity and opens it as a sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargeActivityBannerViewTest {
    private static BackendStandIn backend;
    private static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Before
    public void initApp() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
    }

    private static void answer(String json) throws Exception {
        File file = new File(data, "NewUser/CHARGE_ACTIVITY.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void halfScreenActivityShowsAndOpensAsASheet() throws Exception {
        answer("{\"errno\":0,\"data\":{\"activityList\":[{"
                + "\"fullScreen\":{\"activityUrl\":\"https://web.example/full\",\"icon\":\"https://img.example/full.png\"},"
                + "\"halfScreen\":{\"activityUrl\":\"https://web.example/half?from=pay\",\"icon\":\"https://img.example/half.png\"}}]}}");
        ChargeActivityBannerView banner = new ChargeActivityBannerView(RuntimeEnvironment.getApplication());
        banner.setVisibility(View.GONE);
        banner.loadBanner(false, 300);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/NewUser/CHARGE_ACTIVITY")));
        View image = banner.findViewById(R.id.charge_activity_banner_image);
        assertEquals(300, image.getLayoutParams().width);

        image.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(page.getStringExtra("URL").startsWith("https://web.example/half?from=pay"));
        assertTrue(page.getBooleanExtra("support_dialog", false));
        assertEquals(0.75f, page.getFloatExtra("dialog_ratio", 0f), 0.001f);
    }

    @Test
    public void answerWithoutAnIconHidesTheBanner() throws Exception {
        answer("{\"errno\":0,\"data\":{\"activityList\":[{\"halfScreen\":{\"activityUrl\":\"https://web.example/half\"}}]}}");
        ChargeActivityBannerView banner = new ChargeActivityBannerView(RuntimeEnvironment.getApplication());
        banner.loadBanner(false, 300);
        waitUntil(() -> banner.getVisibility() == View.GONE);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
