package com.bralefen.payment.bean;

/** A WeChat Pay result, posted on the event bus by the pay callback screen. */
public class PayResultEventBean {
    public String prepayId;
    public int type;
    public int errno;
    public String errmsg;
}
