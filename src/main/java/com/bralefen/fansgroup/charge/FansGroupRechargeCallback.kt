package com.bralefen.fansgroup.charge

import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.kotlin.Failure

/** The page holding the task tab hears how a join (or renewal) paid from the wallet ended. */
interface FansGroupRechargeCallback {
    fun onRechargeSuccess(result: JoinClubBean)
    fun onRechargeFailed(failure: Failure)
}
