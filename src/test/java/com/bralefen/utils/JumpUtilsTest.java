package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.fansgroup.target.FansGroupOfTargetPresenterKtKt;
import com.bralefen.user.AgreementClickableSpanNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** H5 links open the in-tree web screen with the page's parameters in the url. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JumpUtilsTest {

    private static Intent nextStarted() {
        Application app = ApplicationProvider.getApplicationContext();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void agreementLinkOpensWebScreenWithoutPermissionRequests() {
        new AgreementClickableSpanNew(0, "https://h.example/agreement.html")
                .onClick(new View(ApplicationProvider.getApplicationContext()));

        Intent intent = nextStarted();
        assertEquals(JumpUtils.H5_ACTIVITY, intent.getComponent().getClassName());
        assertEquals("https://h.example/agreement.html", intent.getStringExtra("URL"));
        assertTrue(intent.getBooleanExtra("no_permission", false));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals("com.bralefen.dispatch.ActivityH5Inner",
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void fanGroupPageCarriesAnchorAndTypeInItsQuery() {
        FansGroupOfTargetPresenterKtKt.openH5Page("a1", "https://h.example/club?x=1#top");

        Intent intent = nextStarted();
        String url = intent.getStringExtra("URL");
        assertTrue(url, url.startsWith("https://h.example/club?x=1&"));
        assertTrue(url, url.endsWith("#top"));
        Uri uri = Uri.parse(url);
        assertEquals("a1", uri.getQueryParameter("anchorId"));
        assertEquals("1", uri.getQueryParameter("type"));
        assertFalse(intent.getBooleanExtra("share", true));
    }

    @Test
    public void emptyUrlStartsNothing() {
        JumpUtils.H5Inner.create("").start();
        assertNull(nextStarted());

        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "b c");
        params.put("skip", null);
        assertEquals("u?a=b%20c", JumpUtils.H5Inner.appendParams("u", params));
    }
}
