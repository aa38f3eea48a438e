/*
 * Names the three VIP resource kinds, each with the string used in preference keys and logs.
 */
package com.bralefen.vip.bean;

public enum VipMemberResourceType {

    NAMEPLATE("nameplate"),
    MEDAL("medal"),
    GIFT_BROADCAST("gift_broadcast");

    private String value;

    VipMemberResourceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
