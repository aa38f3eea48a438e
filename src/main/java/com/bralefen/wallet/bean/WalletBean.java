package com.bralefen.wallet.bean;

/**
 * The "data" of the wallet answer (WALLET/GET_WALLET): the account's figures and whether the
 * bean category is shown.
 */
public class WalletBean {

	public Account account = new Account();
	public int show_beike_category;

	/** The signed-in user's account. Amounts are in the app's coins; the rmb figures in yuan. */
	public static class Account {
		public String uid;
		public String default_account;
		public long balance;
		public long voucher_balance;
		public long limit_balance;
		public long bralefen_dou_balance;
		public long beike_balance;
		public double income;
		public int show_withdrawal_rmb;
		public double withdrawal_rmb;
		public String withdrawal_rmb_title;
		public String withdrawal_rmb_url;
	}
}
