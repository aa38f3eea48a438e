package com.bralefen.giftnew.manager;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.bralefen.bean.comment.UserBuffBean;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.prinono.zego.PlayBottomView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A user buff's countdown runs on the bottom bar's gift button and hands it back when it ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserBuffManagerTest {

    @Test
    public void countdownEndsAndGiftButtonShowsHalfLabelAgain() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlayBottomView bar = new PlayBottomView(activity);
        PlayBottomActionManager bottom = new PlayBottomActionManager(bar, activity);
        UserBuffManager buff = UserBuffManager.Companion.getInstance();
        GiftHalfBean half = new GiftHalfBean();
        half.halfFlag = 1;
        half.halfPercentText = "half";
        buff.setGiftHalfInfo(half, false);
        UserBuffBean bean = new UserBuffBean();
        bean.user_buff_type = "price";
        bean.user_buff_time = 1;
        bean.user_buff_total_endtime = System.currentTimeMillis() / 1000 + 1;
        buff.setUserBuffBean(bean);

        buff.startCountdown(bottom);
        for (int i = 0; i < 60 && buff.getUserBuffBean() != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals(null, buff.getUserBuffBean());
        assertEquals("half", ((TextView) bar.getGiftButton()).getText().toString());
    }
}
