/*
 * Packs a chat gift and its selected user, both required, with two nullable extra info objects
 * into one Parcelable value so they can travel together.
 */
package com.bralefen.detail.gift.sendTogether.event

import android.os.Parcelable

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData
import com.prinono.zego.bean.LinkPkGetPkInfoBean

import kotlinx.android.parcel.Parcelize

@Parcelize
class GiftSendTogetherEventBean(val chatGift: ChatGift, val selectUser: AuchorBean, val linkPkGetPkInfoBean: LinkPkGetPkInfoBean?, val multiPkGiftAuthorData: MultipkGiftAuthorData?): Parcelable
