package com.bralefen.view.payBean;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.gift.views.NobleChangeImageView;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;

/**
 * The balance row of the gift bar: the balance of the account gifts are paid from (wallet coins,
 * vouchers, or beike on the beike tab), the voucher balance where the room shows it, the pay
 * switch (wallet or vouchers), the beike activity and noble entries, the extra-title tip and the
 * recharge entry. A signed-out user's recharge tap asks for sign-in.
 */
public class GiftPayBeanView extends LinearLayout implements View.OnClickListener {

    public interface Listener {
        void onNobleChangeClick();

        void onPayTypeChanged(boolean beikeMode);

        void onBeiKeActivityIconClick();

        void onPaymentClick();

        void onToLogin();

        boolean isLandscapeEntryVisible(GiftPayBeanView view);

        boolean isPortraitEntryVisible(GiftPayBeanView view);
    }

    private final TextView balanceView;
    private final TextView voucherView;
    private final TextView switchView;
    private final TextView activityView;
    private final TextView tipsView;
    private final TextView rechargeView;
    private final NobleChangeImageView nobleView;
    private Listener listener;
    private boolean landscape;
    private String tipsUrl;

    public GiftPayBeanView(Context context) {
        this(context, null);
    }

    public GiftPayBeanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        balanceView = addText(R.id.pay_bean_balance);
        voucherView = addText(R.id.pay_bean_voucher);
        switchView = addText(R.id.pay_bean_switch);
        switchView.setText(R.string.gift_pay_switch);
        activityView = addText(R.id.pay_bean_activity);
        activityView.setText(R.string.gift_beike_activity);
        tipsView = addText(R.id.pay_bean_tips);
        tipsView.setText(R.string.gift_extra_title_tips);
        nobleView = new NobleChangeImageView(context);
        nobleView.setId(R.id.pay_bean_noble);
        nobleView.setOnClickListener(this);
        addView(nobleView);
        rechargeView = addText(R.id.pay_bean_recharge);
        rechargeView.setText(R.string.gift_go_recharge);
        voucherView.setVisibility(GONE);
        activityView.setVisibility(GONE);
        tipsView.setVisibility(GONE);
    }

    private TextView addText(int id) {
        TextView view = new TextView(getContext());
        view.setId(id);
        // light text, spaced apart, on the gift bar's dark foot
        view.setTextColor(Color.WHITE);
        view.setPadding(8, 0, 8, 0);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        updateEntry();
    }

    public NobleChangeImageView getNobleView() {
        return nobleView;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        updateEntry();
    }

    /** The recharge entry shows as the bar's listener allows for the orientation. */
    public void updateEntry() {
        if (listener == null) {
            return;
        }
        boolean visible = landscape ? listener.isLandscapeEntryVisible(this) : listener.isPortraitEntryVisible(this);
        rechargeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showBalance(long balance) {
        balanceView.setText(String.valueOf(Math.max(balance, 0L)));
    }

    public void showVoucher(boolean show, long voucherBalance) {
        voucherView.setVisibility(show ? VISIBLE : GONE);
        voucherView.setText(StringUtils.getString(R.string.gift_voucher_balance, Math.max(voucherBalance, 0L)));
    }

    public void setSwitchVisible(int visibility) {
        switchView.setVisibility(visibility);
    }

    public void setActivityVisible(int visibility) {
        activityView.setVisibility(visibility);
    }

    /** The offer tip of the panel's extra title; a tap opens the offer's page. */
    public void showTips(String url, boolean show) {
        tipsUrl = url;
        tipsView.setVisibility(show && url != null && !url.isEmpty() ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == rechargeView) {
            if (UserUtilsLite.isLogin()) {
                listener.onPaymentClick();
            } else {
                listener.onToLogin();
            }
        } else if (v == switchView) {
            PaymentMethod.setPaymentType(PaymentMethod.isVoucher() ? PaymentMethod.WALLET : PaymentMethod.VOUCHER);
            PaymentMethod.savePaymentType();
            listener.onPayTypeChanged(false);
        } else if (v == activityView) {
            listener.onBeiKeActivityIconClick();
        } else if (v == nobleView) {
            listener.onNobleChangeClick();
        } else if (v == tipsView && tipsUrl != null) {
            JumpUtils.H5Inner.create(tipsUrl).start(getContext());
        }
    }
}
