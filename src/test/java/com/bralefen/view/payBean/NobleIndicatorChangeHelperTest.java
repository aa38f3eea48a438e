package com.bralefen.view.payBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.detail.gift.views.NobleChangeImageView;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import java.net.ServerSocket;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gift bar's noble entry before its image has alternated: a tap opens the page for the user's rank. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NobleIndicatorChangeHelperTest {

    private Activity activity;

    /** The page addresses read the backend setting; a free port keeps it apart from other suites. */
    @BeforeClass
    public static void backendSetting() throws Exception {
        if (System.getProperty(BackendStandIn.PROPERTY) == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
            }
        }
    }

    @Before
    public void signIn() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "me").putString(UserUtilsLite.KEY_TOKEN, "t").commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String tapAndOpenedUrl(NobleIndicatorChangeHelper helper) {
        helper.openNobleEntry("u1", "feed1");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent.getStringExtra("URL");
    }

    @Test
    public void nobleUserIsSentToTheOpenPage() throws Exception {
        UserUtils.setNoble(new JSONObject().put("id", "3"));
        NobleChangeImageView image = new NobleChangeImageView(activity);
        NobleIndicatorChangeHelper helper = new NobleIndicatorChangeHelper(image);

        assertEquals(true, tapAndOpenedUrl(helper).startsWith(H5UrlConstants.NOBLE_OPEN_URL));
    }

    @Test
    public void otherUsersAreSentToThePrivilegePage() throws Exception {
        UserUtils.setNoble(null);
        NobleChangeImageView image = new NobleChangeImageView(activity);
        NobleIndicatorChangeHelper helper = new NobleIndicatorChangeHelper(image);

        assertEquals(true, tapAndOpenedUrl(helper).startsWith(H5UrlConstants.getNoblePrivilegeUrl()));
    }

    /** The refresh shows the default image, 5 s later the noble one; a tap then opens the open page. */
    @Test
    public void refreshAlternatesTheImageAndTheTapFollowsIt() throws Exception {
        UserUtils.setNoble(new JSONObject().put("id", "3"));
        NobleChangeImageView image = new NobleChangeImageView(activity);
        NobleIndicatorChangeHelper helper = new NobleIndicatorChangeHelper(image);

        helper.scheduleRefresh(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(image.getDrawable());
        assertEquals(false, image.isNobleImageShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        helper.cancelRefresh();

        assertEquals(true, image.isNobleImageShown());
        assertEquals(true, tapAndOpenedUrl(helper).startsWith(H5UrlConstants.NOBLE_OPEN_URL));
    }
}
