package com.bralefen.payment.bean;

/** Posted on the event bus when the selected coupon is deselected; lists clear their selection. */
public class CouponCancelEvent {
}
