package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The party room's link invitation: it shows who invites to which link, and a rejection reaches the room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkConnectDialogTest {

    @Test
    public void showsTheInvitationAndReportsARejection() {
        BaseApplication.init(ApplicationProvider.getApplicationContext());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        LinkConnectDialog dialog = new LinkConnectDialog(activity);
        dialog.setListener(new LinkConnectDialog.LinkConnectListener() {
            @Override
            public void onAccept(PRoomLinkBean linkBean) {
                calls.add("accept " + linkBean.pname);
            }

            @Override
            public void onReject(PRoomLinkBean linkBean) {
                calls.add("reject " + linkBean.pname);
            }
        });
        PRoomLinkBean bean = new PRoomLinkBean();
        bean.pname = "周五电台";
        bean.link = new LiveMicLayoutBean();
        bean.link.radio_mode = 1;

        dialog.showInvite(bean);
        assertEquals("周五电台", ((TextView) dialog.findViewById(R.id.msg_title)).getText().toString());
        assertEquals("邀请您进行语音连线", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertEquals("拒绝(10)", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());

        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[reject 周五电台]", calls.toString());
    }

    @Test
    public void backPressOnTheInvitationReportsARejection() {
        BaseApplication.init(ApplicationProvider.getApplicationContext());
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(ApplicationProvider.getApplicationContext());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        LinkConnectDialog dialog = new LinkConnectDialog(activity);
        dialog.setListener(new LinkConnectDialog.LinkConnectListener() {
            @Override
            public void onAccept(PRoomLinkBean linkBean) {
                calls.add("accept " + linkBean.pname);
            }

            @Override
            public void onReject(PRoomLinkBean linkBean) {
                calls.add("reject " + linkBean.pname);
            }
        });
        PRoomLinkBean bean = new PRoomLinkBean();
        bean.pname = "周五电台";
        dialog.showInvite(bean);

        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("[reject 周五电台]", calls.toString());
    }
}
