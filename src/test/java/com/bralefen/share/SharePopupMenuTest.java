package com.bralefen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.dispatch.h5method.CallShareJsMethod;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharePopupMenuTest {

    @Before
    public void setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
    }

    private static ShareInfo link() {
        ShareInfo info = new ShareInfo();
        info.releateId = "R9";
        info.url = "https://h5.example/p/9";
        info.title = "Room 9";
        info.desc = "come in";
        return info;
    }

    /** startShare opens the share screen, whose menu copies the link and closes the screen with it. */
    @Test
    public void shareScreenShowsMenuAndCopiesLink() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInterfaceImpl.INSTANCE.startShare(from, link());
        Intent started = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(ShareFunctionActivity.class.getName(), started.getComponent().getClassName());

        ShareFunctionActivity screen = Robolectric.buildActivity(ShareFunctionActivity.class, started).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://h5.example/p/9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popup.isShowing());
        assertTrue(screen.isFinishing());

        ShareFunctionActivity empty = Robolectric.buildActivity(ShareFunctionActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }

    /** An entry of the menu hands the link to the system share sheet, titled with that target. */
    @Test
    public void menuEntrySharesThroughSystemSheet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharePopupMenu menu = new SharePopupMenu(activity);
        ShareInfo info = link();
        menu.setShareInfo(info.releateId, info.url, info.title, info.desc, info.imageUrl, "h5");
        menu.show(false);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertFalse(popup.getContentView().findViewById(R.id.copy_link).isShown());

        popup.getContentView().findViewById(R.id.qqzone).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到QQ空间", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come in https://h5.example/p/9", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Room 9", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The H5 callShare method shares straight to a named target, and opens the menu for "all". */
    @Test
    public void h5CallShareGoesDirectOrThroughMenu() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CallShareJsMethod method = new CallShareJsMethod(activity);
        JSONObject params = new JSONObject().put("url", "https://h5.example/a").put("title", "A").put("shareTo", "weixin");
        method.onCall("callShare", null, params);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("分享到微信", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://h5.example/a", send.getStringExtra(Intent.EXTRA_TEXT));

        method.onCall("callShare", null, params.put("shareTo", "ALL"));
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.copy_link).isShown());
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
