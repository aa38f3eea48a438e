/*
 * Parcelable wrapper around an optional list of PK members, making the list itself parcelable.
 */
package com.bralefen.giftnew

import android.os.Parcelable

import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager

import kotlinx.parcelize.Parcelize

@Parcelize
data class MultiPkData(val extAuthorArray: List<MultipkGiftAuthorViewManager.PKMember>?) : Parcelable
