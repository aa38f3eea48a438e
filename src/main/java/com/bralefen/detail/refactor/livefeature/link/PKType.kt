package com.bralefen.detail.refactor.livefeature.link

/**
 * PK type identifiers.
 */
object PKType {

	/**
	 * Both values are const Ints, inlined at every use site.
	 */
	const val TYPE_ONE = 1

	const val TYPE_TWO = 2

}
