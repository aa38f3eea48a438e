package com.bralefen.p2pvideo.refactor.livefeature.gift.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftView;
import com.bralefen.gift.view.GiftBroadcastView;
import com.bralefen.gift.view.LeftGiftAnimView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P2PVideoGiftGroupTest {

    private static void add(RelativeLayout parent, View view, int id) {
        view.setId(id);
        parent.addView(view, new RelativeLayout.LayoutParams(-2, -2));
    }

    private static P2PVideoGiftGroup group() {
        return group(new RelativeLayout(ApplicationProvider.getApplicationContext()));
    }

    private static P2PVideoGiftGroup group(RelativeLayout parent) {
        Context context = parent.getContext();
        add(parent, new LeftGiftAnimView(context), R.id.leftgift);
        add(parent, new LeftGiftAnimView(context), R.id.rightgift);
        add(parent, new BigGiftView(context), R.id.gift_combo);
        add(parent, new GiftBroadcastView(context), R.id.gift_combo_full);
        return new P2PVideoGiftGroup(parent, null, null);
    }

    private static ChatGift gift(String uid, String giftId) {
        ChatGift gift = new ChatGift();
        gift.mAuthorBean = new AuchorBean();
        gift.mAuthorBean.uid = uid;
        gift.mGiftBean = new GiftBean();
        gift.mGiftBean.giftid = giftId;
        return gift;
    }

    @Test
    public void combosCountPerSenderAndGiftAndQueueOnceWhenBothRowsAreBusy() {
        P2PVideoGiftGroup group = group();
        group.addGift(gift("u1", "g1"));
        ChatGift second = gift("u1", "g1");
        group.addGift(second);
        assertEquals(2, second.mGiftBean.relativeInfo.repeatNum);
        group.addGift(gift("u2", "g2"));
        group.addGift(gift("u3", "g3"));
        ChatGift queuedAgain = gift("u3", "g3");
        group.addGift(queuedAgain);
        assertEquals(1, group.giftQueue.size());
        assertEquals(2, group.giftQueue.get(0).getRepeatNum());
        group.setGiftVisible(false);
        group.addGift(gift("u4", "g4"));
        assertEquals(1, group.giftQueue.size());
        group.release();
    }

    @Test
    public void aSenderPassesTheCooldownOnceEveryThreeMinutes() {
        P2PVideoGiftGroup group = group();
        assertTrue(group.checkUserCooldown(gift("u1", "g1")));
        assertFalse(group.checkUserCooldown(gift("u1", "g2")));
        assertTrue(group.checkUserCooldown(gift("u2", "g1")));
        assertFalse(group.checkUserCooldown(gift("", "g1")));
        assertTrue(group.checkCooldown("a", "a", true));
        assertFalse(group.checkCooldown("b", "c", true));
        assertFalse(group.checkCooldown("a", "a", false));
        group.release();
    }

    // A plain layout (no override, compact or lower layout) keeps the low margin while it is applied
    // and the normal one after it is reset, as applyLowMargin and resetBottomMargin set them.
    @Test
    public void aPlainLayoutKeepsTheLowMarginWhileItIsApplied() {
        RelativeLayout parent = new RelativeLayout(ApplicationProvider.getApplicationContext());
        P2PVideoGiftGroup group = group(parent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.findViewById(R.id.leftgift).getLayoutParams();
        int normal = parent.getResources().getDimensionPixelOffset(R.dimen.guard_leftgift_margin_bottom);
        int low = parent.getResources().getDimensionPixelOffset(R.dimen.guard_leftgift_margin_bottom_low);
        group.applyLowMargin();
        group.updateLayout(false, false, false, false, 0);
        assertEquals(low, params.bottomMargin);
        group.resetBottomMargin();
        group.updateLayout(false, false, false, false, 0);
        assertEquals(normal, params.bottomMargin);
        group.release();
    }
}
