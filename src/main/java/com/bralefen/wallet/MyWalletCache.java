package com.bralefen.wallet;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.bean.WalletBean;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's wallet. refresh asks the server (WALLET/GET_WALLET, use_gold_coin=1),
 * keeps the answer's figures in WalletManager under the user's uid and tells every registered
 * listener on the main thread. The static getters read what WalletManager last kept
 * (getBalance = coins, getBraleFenDouBalance = BraleFen beans, getBeiKeBalance = beike beans).
 */
public class MyWalletCache {

	/** Told when a fresh wallet has been kept. */
	public interface GetMyWalletListener {
		void onWalletLoaded(WalletBean bean);
	}

	private static final MyWalletCache INSTANCE = new MyWalletCache();

	private final CopyOnWriteArrayList<GetMyWalletListener> listeners = new CopyOnWriteArrayList<>();

	public static MyWalletCache getInstance() {
		return INSTANCE;
	}

	private static String uid() {
		return UserUtilsLite.getUserId();
	}

	public static long getBalance() {
		return WalletManager.getBalance(uid());
	}

	public static long getVoucherBalance() {
		return WalletManager.getVoucherBalance(uid());
	}

	public static long getLimitBalance() {
		return WalletManager.getLimitBalance(uid());
	}

	public static long getBraleFenDouBalance() {
		return WalletManager.getBraleFenDouBalance(uid());
	}

	public static long getBeiKeBalance() {
		return WalletManager.getBeikeBalance(uid());
	}

	public MyWalletCache registerListener(GetMyWalletListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
		return this;
	}

	public MyWalletCache unregisterListener(GetMyWalletListener listener) {
		listeners.remove(listener);
		return this;
	}

	/** Keeps the figures of an answer under the user it names (else the signed-in user). */
	public static void keep(WalletBean bean) {
		if (bean == null || bean.account == null) return;
		WalletBean.Account a = bean.account;
		String uid = TextUtils.isEmpty(a.uid) ? uid() : a.uid;
		WalletManager.setBalance(uid, a.balance);
		WalletManager.setVoucherBalance(uid, a.voucher_balance);
		WalletManager.setLimitBalance(uid, a.limit_balance);
		WalletManager.setBraleFenDouBalance(uid, a.bralefen_dou_balance);
		WalletManager.setBeikeBalance(uid, a.beike_balance);
	}

	/** Asks the server for the wallet; nothing is asked without a signed-in user. */
	public void refresh() {
		if (TextUtils.isEmpty(uid())) return;
		ModelRequest<WalletBean> request = new ModelRequest<>(HttpRequest.METHOD_POST, HttpConstant.WALLET.GET_WALLET,
				new ModelRequestListener<WalletBean>() {
					@Override
					public void onAsyncResponse(WalletBean bean) {
						keep(bean);
					}

					@Override
					public void onFailure(HttpError e, int errno, String msg, WalletBean bean) {
					}

					@Override
					public void onResponse(WalletBean bean) {
						for (GetMyWalletListener l : listeners) l.onWalletLoaded(bean);
					}
				});
		request.setModelClass(WalletBean.class);
		request.addPostParameter("use_gold_coin", "1");
		HttpClient.executeAsync(request);
	}

	public void loadAccount() {
		refresh();
	}
}
