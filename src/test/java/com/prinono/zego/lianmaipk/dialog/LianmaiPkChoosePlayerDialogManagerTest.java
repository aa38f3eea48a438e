package com.prinono.zego.lianmaipk.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LianmaiPkChoosePlayerDialogManagerTest {

    /** A PK without two players opens neither the portrait dialog nor the landscape sidebar. */
    @Test
    public void pkWithoutTwoPlayersOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LianmaiPkChoosePlayerDialogManager manager = new LianmaiPkChoosePlayerDialogManager(player -> { });

        LinkPkGetPkInfoBean noContext = new LinkPkGetPkInfoBean();
        LinkPkGetPkInfoBean onePlayer = new LinkPkGetPkInfoBean();
        onePlayer.context = new LinkPkGetPkInfoBean.ContextBean();
        onePlayer.context.pkinfo = new ArrayList<>(Collections.singletonList(new LinkPkGetPkInfoBean.ContextBean.PkinfoBean()));

        for (LinkPkGetPkInfoBean pk : new LinkPkGetPkInfoBean[]{null, noContext, onePlayer}) {
            manager.showDialog(activity, false, pk);
            manager.showDialog(activity, true, pk);
        }
        assertFalse(manager.isDialogShowing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
