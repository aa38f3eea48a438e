package com.bralefen.main.message.aiexplaindream;

import static com.bralefen.standin.TestViews.findText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.imchat.ImTestStore;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.api.ContactManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The dream-explaining chat: opened for the first time on a day, it lists the day's greeting
 * ("梦境分析" from the user and the AI account's welcome) under its title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIExplainDreamChatActivityTest {

    @Test
    public void firstOpenOfTheDayShowsTheGreeting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit();
        ImTestStore.freshDatabase(app);
        BaseApplication.init(app);
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app);
        shadowOf(app).grantPermissions(new PermissionManager().getDeniedPermissions(app).toArray(new String[0]));
        PreferenceManagerLite.putStringPref(AIExplainDreamTipsModel.KEY_TEMPLATE_ID, "900");
        // The AI account is a contact: the chat rows of a sender that is none are dropped.
        ContactBean ai = new ContactBean();
        ai.setUserid("900");
        ai.setOwner("701");
        ai.setNickname("AI");
        ContactManager.getInstance().saveOrUpdateContact(ai);

        ActivityController<AIExplainDreamChatActivity> controller = Robolectric.buildActivity(
                AIExplainDreamChatActivity.class, new Intent(app, AIExplainDreamChatActivity.class)).setup();
        View screen = controller.get().getWindow().getDecorView();
        for (int i = 0; i < 100 && findText(screen, "梦境分析") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(findText(screen, "梦境分析"));
        assertNotNull(findText(screen, "星辰解梦"));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
