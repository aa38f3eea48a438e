/*
 * One page of nearby users, plus a flag and an offset string.
 */
package com.bralefen.main.nearby.people

data class NearbyPeopleListEntity(val list: List<NearbyPeopleEntity>,
                                  val more: Boolean,
                                  val offset: String) {
}
