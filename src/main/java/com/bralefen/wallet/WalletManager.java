package com.bralefen.wallet;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;

/**
 * The wallet figures of each user (balance, vouchers, total charged, sun balance), kept per uid in
 * the "wallet" preferences as the server last reported them.
 */
public class WalletManager {

	private static SharedPreferences prefs() {
		Context context = AppEnvLite.getContext();
		return context == null ? null : context.getSharedPreferences("wallet", Context.MODE_PRIVATE);
	}

	private static long get(String key, String uid) {
		SharedPreferences p = prefs();
		return p == null ? 0 : p.getLong(key + "_" + uid, 0);
	}

	private static void put(String key, String uid, long value) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putLong(key + "_" + uid, value).apply();
	}

	public static long getBalance(String uid) {
		return get("balance", uid);
	}

	public static void setBalance(String uid, long balance) {
		put("balance", uid, balance);
	}

	/** As setBalance; the balance came from a party-room (isPRoom) or a live-room message. */
	public static void setBalance(String uid, long balance, boolean isPRoom) {
		setBalance(uid, balance);
	}

	public static long getVoucherBalance(String uid) {
		return get("voucher_balance", uid);
	}

	public static long getSunBalance(String uid) {
		return get("sun_balance", uid);
	}

	public static long getTotalCharge(String uid) {
		return get("total_charge", uid);
	}

	public static void setChargeTotalAmount(String uid, long totalAmount) {
		put("total_charge", uid, totalAmount);
	}

	/** Whether the beike gift tab is shown to this user (the wallet's show_beike_category, 1 = shown). */
	public static boolean isShowBeikeTab(String uid) {
		return get("show_beike_category", uid) == 1;
	}

	public static void setShowBeikeCategory(String uid, int show) {
		put("show_beike_category", uid, show);
	}

	public static long getBeikeBalance(String uid) {
		return get("beike_balance", uid);
	}

	public static void setBeikeBalance(String uid, long balance) {
		put("beike_balance", uid, balance);
	}

	public static void setVoucherBalance(String uid, long balance) {
		put("voucher_balance", uid, balance);
	}

	public static long getLimitBalance(String uid) {
		return get("limit_balance", uid);
	}

	public static void setLimitBalance(String uid, long balance) {
		put("limit_balance", uid, balance);
	}

	public static long getBraleFenDouBalance(String uid) {
		return get("bralefen_dou_balance", uid);
	}

	public static void setBraleFenDouBalance(String uid, long balance) {
		put("bralefen_dou_balance", uid, balance);
	}

	private static void putString(String key, String uid, String value) {
		SharedPreferences p = prefs();
		if (p != null) p.edit().putString(key + "_" + uid, value).apply();
	}

	public static void setDefaultAccount(String uid, String account) {
		putString("default_account", uid, account);
	}

	public static String getDefaultAccount(String uid) {
		SharedPreferences p = prefs();
		return p == null ? null : p.getString("default_account_" + uid, null);
	}

	public static void setShowWithdrawalRmb(String uid, int show) {
		put("show_withdrawal_rmb", uid, show);
	}

	public static void setWithdrawalRmb(String uid, long withdrawalRmb) {
		put("withdrawal_rmb", uid, withdrawalRmb);
	}

	public static void setWithdrawalRmbTitle(String uid, String title) {
		putString("withdrawal_rmb_title", uid, title);
	}

	public static void setWithdrawalRmbUrl(String uid, String url) {
		putString("withdrawal_rmb_url", uid, url);
	}

	public static void setIncome(String uid, long income) {
		put("income", uid, income);
	}

	/** The account's own beike balance (the wallet answer's account.beike_balance). */
	public static void setAccountBeikeBalance(String uid, long balance) {
		put("account_beike_balance", uid, balance);
	}

	public static void setWithdrawalAmount(String uid, long amount) {
		put("withdrawal_amount", uid, amount);
	}
}
