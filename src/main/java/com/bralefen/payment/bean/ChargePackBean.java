package com.bralefen.payment.bean;

/** The charge packs that the charge page offers. */
public class ChargePackBean {
}
