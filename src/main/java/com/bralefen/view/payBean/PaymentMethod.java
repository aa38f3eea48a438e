package com.bralefen.view.payBean;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.WalletManager;

/**
 * The pay account a gift is sent from: 517 pays with coins from the wallet, 804 with vouchers.
 * The choice lives here for the whole app; the pay views set it, save it and read it back when
 * the balances arrive. The switch between the two is offered only while the user has vouchers.
 */
public final class PaymentMethod {
    public static final int WALLET = 517;
    public static final int VOUCHER = 804;

    private static final String KEY_PAYMENT_TYPE = "gift_payment_type";

    private static int currentMethod = WALLET;
    private static boolean switchEnabled = false;

    private PaymentMethod() {
    }

    public static int getCurrentMethod() {
        return currentMethod;
    }

    public static void setPaymentType(int type) {
        currentMethod = type;
    }

    /** Keeps the current choice for the next panel. */
    public static void savePaymentType() {
        PreferenceManagerLite.putIntPref(KEY_PAYMENT_TYPE, currentMethod);
    }

    /** Takes the saved choice back (wallet when nothing was saved). */
    public static void refreshPaymentType() {
        setPaymentType(PreferenceManagerLite.getIntPref(KEY_PAYMENT_TYPE, WALLET));
    }

    public static boolean isVoucher() {
        return currentMethod == VOUCHER;
    }

    public static boolean isWalletPay() {
        return currentMethod == WALLET;
    }

    /** Whether red packet gifts may not be sent: the preference red_packet_forbidden, off by default. */
    public static boolean isRedPacketForbidden() {
        return PreferenceManagerLite.getBooleanPref("red_packet_forbidden", false);
    }

    /** Whether the pay switch (wallet or vouchers) is shown. */
    public static boolean isSwitchPayEnabled() {
        return switchEnabled;
    }

    public static void setSwitchEnabled(boolean enabled) {
        switchEnabled = enabled;
    }

    /** Whether the beike balance pays (the gift senders' pay type 909). */
    public static boolean isBeanPay() {
        return currentMethod == 909;
    }

    /** The old gift panel's pay icon shows where the pay switch does. */
    public static boolean isPayIconVisible() {
        return isSwitchPayEnabled();
    }

    /** The old gift panel's pay view shows where the pay switch does. */
    public static boolean isPayEnabled() {
        return isSwitchPayEnabled();
    }

    /**
     * Whether the wallet pays from the lucky-dou account: wallet pay (517) while the user's default
     * wallet account is "2", the account the pay view shows as lucky dou.
     */
    public static boolean isLuckyDou() {
        return isWalletPay() && "2".equals(WalletManager.getDefaultAccount(UserUtilsLite.getUserId()));
    }
}
