package com.qihoo.qchatkit.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.WalletManager;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending a red packet into a group chat: the amount and the packet count must lie within the
 * limits the chat hands over before the send button works; a sender whose cached balance is short
 * is offered a recharge, one who splits fewer units than packets is told so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendRedBagActivityTest {

    private static SendRedBagActivity open(String houseUid) {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendRedBagActivity.class)
                .putExtra("chat_id", 12L).putExtra("user_id", houseUid)
                .putExtra("min_account", 10L).putExtra("max_account", 500L)
                .putExtra("min_num", 2L).putExtra("max_num", 20L);
        return Robolectric.buildActivity(SendRedBagActivity.class, intent).setup().get();
    }

    private static void type(SendRedBagActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void sendWorksOnlyWithAmountAndCountWithinTheChatsLimits() {
        SendRedBagActivity activity = open("77");
        Button send = activity.findViewById(R.id.btn_send);
        TextView moneyTip = activity.findViewById(R.id.tv_money_tip);
        TextView countTip = activity.findViewById(R.id.tv_tip_packet_limits);
        assertFalse(send.isEnabled());

        type(activity, R.id.edit_hjd_amount, "5");
        assertEquals(View.VISIBLE, moneyTip.getVisibility());
        assertEquals("总额不能少于10", moneyTip.getText().toString());
        type(activity, R.id.edit_hjd_amount, "800");
        assertEquals("总额不能超过500", moneyTip.getText().toString());
        type(activity, R.id.edit_hjd_amount, "100");
        assertEquals(View.INVISIBLE, moneyTip.getVisibility());
        assertFalse(send.isEnabled());

        type(activity, R.id.edit_packet_num, "30");
        assertEquals("红包个数不能超过20个", countTip.getText().toString());
        assertFalse(send.isEnabled());
        type(activity, R.id.edit_packet_num, "");
        assertEquals("红包个数不能少于2个", countTip.getText().toString());
        type(activity, R.id.edit_packet_num, "5");
        assertEquals(View.INVISIBLE, countTip.getVisibility());
        assertTrue(send.isEnabled());
    }

    @Test
    public void shortBalanceOffersRechargeAndTooFewUnitsAreRefused() {
        SendRedBagActivity activity = open("77");
        WalletManager.setBalance(UserUtilsLite.getUserId(), 50L);
        type(activity, R.id.edit_packet_num, "5");

        // more packets than units
        type(activity, R.id.edit_hjd_amount, "4");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("红包个数不能多于总额", ShadowToast.getTextOfLatestToast());

        // more than the cached balance: the recharge offer opens the payment dialog screen
        type(activity, R.id.edit_hjd_amount, "100");
        activity.findViewById(R.id.btn_send).performClick();
        CustomDialogNew offer = (CustomDialogNew) ShadowDialog.getLatestDialog();
        assertEquals("余额不足", offer.titleView.getText().toString());
        offer.confirmButton.performClick();
        ShadowLooper.idleMainLooper();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertTrue(pay.getComponent().getClassName().endsWith(".payment.PaymentDialogActivity"));

        // within the balance: the confirmation names the amount
        type(activity, R.id.edit_hjd_amount, "20");
        activity.findViewById(R.id.btn_send).performClick();
        CustomDialogNew confirm = (CustomDialogNew) ShadowDialog.getLatestDialog();
        assertEquals("确定发出总额20的红包？", confirm.titleView.getText().toString());
        assertEquals("红包发出后不能撤回", confirm.contentView.getText().toString());
    }
}
