package com.bralefen.payment.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The wallet's answer to a discount calculation for an order and a coupon; posted on the event
 * bus when errno is 0.
 */
public class PayCouponBean extends BaseBean {
}
