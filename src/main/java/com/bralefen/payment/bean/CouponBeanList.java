package com.bralefen.payment.bean;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

/**
 * The wallet's coupon list answer: the coupons, and {@code schema}, the page that the list's
 * subscribe entry opens.
 */
public class CouponBeanList extends BaseBean {
    public String schema;
    public ArrayList<CouponBean> list = new ArrayList<>();
}
