/*
 * SealedNearbySquareData lists the item kinds of the nearby square list: a permission entry, an
 * accost assistant tip, a random accost card holding AccostInfo, and a user row. A when over this
 * type can cover every case without an else branch.
 */
package com.bralefen.nearby.square

sealed class SealedNearbySquareData {

	/**
	 * As an object it has exactly one instance, so every permission entry is equal to every other.
	 */
	object NearbyPermission : SealedNearbySquareData()

	data class NearbyAccostAssistantTip(val accostTip: NearbySquareEntity.AccostTip) :
		SealedNearbySquareData()

	data class NearbyRandomAccost(val accostInfo: NearbySquareEntity.AccostInfo) :
		SealedNearbySquareData()

	data class NearbySquareItemData(
		val avatar: String,           // 头像icon
		val nickname: String,         // 昵称
		val gender: String,           // 性别
		val age: Int,              // 年龄
		val signature: String,        // 个性签名
		val location: String,         // 定位
		val uid: String,              // uid
		val verified: String,         // 认证
		val distance: String,           // 用户距离
		val socialTags: List<String>, // 社交标识tag
		val online: Int, // 是否活跃
	) : SealedNearbySquareData() {
		/**
		 * Because it is declared in the body, followStatus is left out of equals, hashCode,
		 * toString and copy, and it starts as null.
		 */
		var followStatus: Boolean? = null //是否关注
	}

	companion object {
		private val simpleName = SealedNearbySquareData::class.java.simpleName
	}
}
