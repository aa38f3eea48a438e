package com.bralefen.vip.bean;

import java.util.List;

/**
 * One privilege of a member grade (welcome line, nameplate, medal, gift broadcast, exclusive
 * gifts, name colours...): whether it is on for the grade, and what it shows (a resource to
 * download, a colour, a text, an icon, the gifts it unlocks).
 */
public class VipMemberPrivilegeItem {
    public int open;
    public String resourceUrl;
    public String color;
    public String text;
    public String icon;
    public List<String> giftIds;

    public boolean isOpen() {
        return open == 1;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    /** Whether giftId is one of the gifts this privilege unlocks. */
    public boolean hasGift(String giftId) {
        return giftId != null && giftIds != null && giftIds.contains(giftId);
    }
}
