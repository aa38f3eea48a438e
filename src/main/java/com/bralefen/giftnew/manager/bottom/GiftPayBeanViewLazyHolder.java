package com.bralefen.giftnew.manager.bottom;

import android.view.ViewGroup;

import com.bralefen.view.payBean.GiftPayBeanView;
import com.bralefen.view.payBean.NobleIndicatorChangeHelper;
import com.bralefen.view.payBean.PaymentMethod;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;

/**
 * The gift bar's balance row, made when the panel first asks for it (load). Until then, and after,
 * it keeps the balances the bar hands it: the server's (set*Balance) and the ones the pre-send
 * checks count down between answers (setTemp*Balance, getTempBalance*). The row shows the balance
 * of the account gifts are paid from: beike on the beike tab, vouchers when they pay, else the
 * wallet.
 */
public class GiftPayBeanViewLazyHolder {
    private final ViewGroup container;
    private final GiftPayBeanView.Listener listener;
    private GiftPayBeanView view;
    private NobleIndicatorChangeHelper nobleHelper;

    private int style;
    private int source;
    private boolean landscape;
    private boolean beikeCategory;
    private boolean sayHello;
    private long balance;
    private long tempBalance;
    private long voucherBalance;
    private long tempVoucherBalance;
    private long beikeBalance;
    private long tempBeikeBalance;
    private boolean voucherShown;
    private long shownVoucherBalance;
    private GiftExtraTitleBean extraTitle;
    private boolean extraTitleTipsShown;
    private int switchIconVisibility = ViewGroup.GONE;
    private int activityIconVisibility = ViewGroup.GONE;

    public GiftPayBeanViewLazyHolder(ViewGroup container, GiftPayBeanView.Listener listener) {
        this.container = container;
        this.listener = listener;
    }

    /** Style 1 is the say-hello panel's row, without the noble and beike activity entries. */
    public void setStyle(int style) {
        this.style = style;
        apply();
    }

    public void load() {
        if (view != null || container == null) {
            return;
        }
        view = new GiftPayBeanView(container.getContext());
        view.setListener(listener);
        view.setLandscape(landscape);
        container.addView(view);
        nobleHelper = new NobleIndicatorChangeHelper(view.getNobleView());
        apply();
    }

    public boolean isLoaded() {
        return view != null;
    }

    public void refresh() {
        apply();
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        if (view != null) {
            view.setLandscape(landscape);
        }
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setTempBalance(long tempBalance) {
        this.tempBalance = tempBalance;
        apply();
    }

    public long getTempBalance() {
        return tempBalance;
    }

    public void setVoucherBalance(long voucherBalance) {
        this.voucherBalance = voucherBalance;
    }

    public void setTempVoucherBalance(long tempVoucherBalance) {
        this.tempVoucherBalance = tempVoucherBalance;
        apply();
    }

    public long getTempBalanceVoucher() {
        return tempVoucherBalance;
    }

    public void setBeikeBalance(long beikeBalance) {
        this.beikeBalance = beikeBalance;
    }

    public void setTempBeikeBalance(long tempBeikeBalance) {
        this.tempBeikeBalance = tempBeikeBalance;
        apply();
    }

    public long getTempBalanceBeiKe() {
        return tempBeikeBalance;
    }

    public void hideVoucherBalance() {
        voucherShown = false;
        apply();
    }

    public void showVoucherBalance(long voucherBalance) {
        voucherShown = true;
        shownVoucherBalance = voucherBalance;
        apply();
    }

    /** The beike tab pays with beike; leaving it goes back to the saved pay account. */
    public void setBeikeCategory(boolean beikeCategory) {
        if (this.beikeCategory == beikeCategory) {
            return;
        }
        this.beikeCategory = beikeCategory;
        if (listener != null) {
            listener.onPayTypeChanged(beikeCategory);
        }
        apply();
    }

    /** Switches between wallet coins and vouchers, keeps the choice, and tells the bar. */
    public void changePayType() {
        PaymentMethod.setPaymentType(PaymentMethod.isVoucher() ? PaymentMethod.WALLET : PaymentMethod.VOUCHER);
        PaymentMethod.savePaymentType();
        if (listener != null) {
            listener.onPayTypeChanged(beikeCategory);
        }
        apply();
    }

    public void setExtraTitle(GiftExtraTitleBean extraTitle) {
        this.extraTitle = extraTitle;
        apply();
    }

    public void showExtraTitleTips(boolean show) {
        this.extraTitleTipsShown = show;
        apply();
    }

    public void setSwitchPayIconVisible(int visibility) {
        this.switchIconVisibility = visibility;
        apply();
    }

    public void setActivityIconVisible(int visibility) {
        this.activityIconVisibility = visibility;
        apply();
    }

    /** The say-hello panel sends greetings, so its row shows no pay switch or entries. */
    public void onSayHello() {
        sayHello = true;
        apply();
    }

    /** Opens the noble page that the noble entry shows now, for the gift's receivers and feed. */
    public void onNobleChangeClick(String receiverUids, String feedId) {
        if (nobleHelper != null) {
            nobleHelper.openNobleEntry(receiverUids, feedId);
        }
    }

    /** The beike activity entry; the tree names no page for it, so a tap only closes the panel. */
    public void onBeiKeActivityClick(String receiverUids, String feedId) {
    }

    private void apply() {
        if (view == null) {
            return;
        }
        long shown = beikeCategory ? tempBeikeBalance : PaymentMethod.isVoucher() ? tempVoucherBalance : tempBalance;
        view.showBalance(shown);
        view.showVoucher(voucherShown && !beikeCategory, shownVoucherBalance);
        boolean plain = sayHello || style == 1;
        view.setSwitchVisible(plain ? ViewGroup.GONE : switchIconVisibility);
        view.setActivityVisible(plain ? ViewGroup.GONE : activityIconVisibility);
        view.getNobleView().setVisibility(plain ? ViewGroup.GONE : ViewGroup.VISIBLE);
        String url = extraTitle == null || extraTitle.gift == null ? null : extraTitle.gift.url;
        view.showTips(url, extraTitleTipsShown);
        view.updateEntry();
    }
}
