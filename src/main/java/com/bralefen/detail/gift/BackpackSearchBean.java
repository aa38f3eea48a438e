package com.bralefen.detail.gift;

/**
 * One row of the backpack search list: the user that gifts were sent for, and how many were sent
 * on that user's behalf.
 */
public class BackpackSearchBean {
    public PayForUserinfo pay_for_userinfo;
    public String num;
}
