package com.bralefen.payment.bean;

/**
 * One coupon of the wallet's coupon list. {@code couponStatus} is NORMAL, LOCKED, CONSUMED or
 * EXPIRE; {@code startTime} is in milliseconds; {@code leastConsumeAmount} is the order amount the
 * coupon needs. {@code isSelected} is the list's own selection flag and is not read from the
 * server.
 */
public class CouponBean {
    public String couponCode = "";
    public String couponDiscountTitle = "";
    public String couponTypeDesc = "";
    public String title = "";
    public String expireTip = "";
    public String expireAt = "";
    public long startTime;
    public float leastConsumeAmount;
    public String couponStatus = "";
    public String payDesc = "";
    public transient boolean isSelected;
}
