package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * The repeat run of the gift bound to a send bar: the gift, how many sends the run holds, its id
 * (sent with every step and with the run's end), whether it has ended, when the last step went
 * out and how many steps a long press adds to the next one.
 */
public class GiftBurstsBean {
    public String giftid;
    public GiftModel giftBean;
    public int repeatCount;
    public String repeatId;
    public boolean hadFinish;
    public long lastSendTime;
    public int addRepeatNum;
}
