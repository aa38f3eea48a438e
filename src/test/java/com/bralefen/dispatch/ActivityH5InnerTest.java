package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpConstant;
import com.bralefen.snackbar.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityH5InnerTest {

    private static Intent link(String uri) {
        return ActivityUtils.redirectBralefenIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** An imchat link opens its page in the web screen; a bralefen.com link hands it there and closes; web.bralefen is the splash. */
    @Test
    public void linksOpenTheirPageInTheWebScreen() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        String page = "https://" + HttpConstant.H5_HOST + "/h5/TEST_PAGE";

        ActivityH5Inner screen = Robolectric.buildActivity(ActivityH5Inner.class,
                link("bralefen://imchat?url=" + Uri.encode(page))).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.db3)).getChildAt(0);
        assertTrue(web.getUrl(), web.getUrl().startsWith(page + "?network="));

        Intent dispatch = link("bralefen://bralefen.com/goto/web?url=" + Uri.encode(page));
        Activity hop = Robolectric.buildActivity(ActivityH5Dispatch.class, dispatch).setup().get();
        Intent next = Shadows.shadowOf(hop).getNextStartedActivity();
        assertEquals(ActivityH5Inner.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("URL"));
        assertTrue(hop.isFinishing());

        assertEquals("com.bralefen.login.CoverActivity", link("bralefen://web.bralefen/x").getComponent().getClassName());
    }

    /** A page on a host the web screen does not trust goes to the browser, not to the web screen again, and the screen closes. */
    @Test
    public void untrustedPageGoesToTheBrowser() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        String page = "https://untrusted.example/ring";
        ActivityH5Inner screen = Robolectric.buildActivity(ActivityH5Inner.class,
                link("bralefen://imchat?url=" + Uri.encode(page))).setup().get();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.getDataString(), next.getDataString().startsWith(page));
        assertEquals(null, next.getComponent());
        assertTrue(screen.isFinishing());
    }
}
