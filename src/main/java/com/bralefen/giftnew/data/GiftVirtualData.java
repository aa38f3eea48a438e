package com.bralefen.giftnew.data;

import android.view.ViewGroup;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imgift.data.BaseGiftData;

/**
 * State of the virtual image beside the gift panel: the selected gift, the authors it may show
 * (the receiver wins over the live author), the panel's layout params and whether it shows.
 */
public class GiftVirtualData extends BaseGiftData {
    public GiftModel giftModel;
    public AuchorBean liveAuthor;
    public AuchorBean receiverAuthor;
    public ViewGroup.LayoutParams layoutParams;
    public boolean virtualVisible;
    public boolean isMultiMember;
    public int platform;
    public String rewardExtra;
}
