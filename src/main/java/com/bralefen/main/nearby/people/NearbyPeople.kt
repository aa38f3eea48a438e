/*
 * Wraps one entity as the people row case of SealedNearbyPeople.
 */
package com.bralefen.main.nearby.people

data class NearbyPeople(val entity: NearbyPeopleEntity) : SealedNearbyPeople()
