/*
 * Gives the VIP list a way to open a member's page by uid.
 */
package com.bralefen.fansgroup.vips

import android.content.Context

interface FansGroupVipViewInterface {
    fun openMember(context: Context, uid: String)
}
