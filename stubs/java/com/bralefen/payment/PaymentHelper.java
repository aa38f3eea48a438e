// Stand-in for the charge helper (com.bralefen.payment.PaymentHelper), which the first commit
// lacks: it orders a charge and pays through outside billing services (Alipay, WeChat Pay), which
// can't be had. Every charge request is answered unpaid: the listener hears onPayError(-1, null),
// and no order is made, cancelled or confirmed.
package com.bralefen.payment;

import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.PayCouponBean;

import org.json.JSONObject;

public class PaymentHelper {

    /** What a charge tells its screen. */
    public interface PaymentListener {
        void onChargePackLoaded(ChargePackBean chargePackBean, boolean isChargeFinish);

        void onChargeSuccess(ChargeBean chargeBean, int type);

        void onCouponSelected(PayCouponBean payCouponBean);

        void onChargeTips(String tips);

        void onPayStart();

        void onPayRetry();

        void onPayError(int errno, String msg);

        void onPayFinish();
    }

    private final PaymentListener listener;

    public PaymentHelper(PaymentListener listener) {
        this.listener = listener;
    }

    public void requestCharge(String pid, JSONObject ext, int platform, int source, String dcsn, int priceRmb) {
        if (listener != null) {
            listener.onPayError(-1, null);
        }
    }

    public void cancelOrder(String orderId, String tsId, String dcsn) {
    }

    public void notifyPayResult(int result, String orderId, String dcsn) {
    }
}
