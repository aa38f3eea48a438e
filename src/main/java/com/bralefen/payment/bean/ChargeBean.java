package com.bralefen.payment.bean;

/** A charge order: its amount and ids, and the payment channel's order with the pay parameters. */
public class ChargeBean {
    public ChargeInfo charge_info;
    public HbxtInfo hbxt_info;

    public static class ChargeInfo {
        public String amount;
        public String ts_id;
    }

    public static class HbxtInfo {
        public Res res;
    }

    public static class Res {
        public String pay_info;
        public String order_id;
    }
}
