package com.bralefen.push;

import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushPopWindowBean;

/** A share-award push (type 201): the pop-up it queues. */
public class PushShareAwardsDialogBean extends BasePushMessage {
    public PushPopWindowBean pushPopWindowBean;
}
