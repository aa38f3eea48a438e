package com.bralefen.me.nobilitysetting;

import com.bralefen.ranklist.bean.RankGiftItemBean;

/**
 * An entry of the gift rank (its user, score and is_hide) under the name that the rank's hide list,
 * NobilityGiftRankHiddenListAdapter, gives it.
 */
public class RankInfoBean extends RankGiftItemBean {
}
