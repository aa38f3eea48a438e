/*
 * Carries the anchor id that the VIP list request posts as anchor_uid.
 */
package com.bralefen.fansgroup.vips

class GetFansGroupVipParams(val anchorId: String)
