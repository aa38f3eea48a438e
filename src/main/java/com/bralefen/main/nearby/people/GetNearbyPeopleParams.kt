/*
 * Bundles the service query with the people already shown, for deduplication.
 */
package com.bralefen.main.nearby.people

data class GetNearbyPeopleParams(
        val serviceParams: GetNearbyPeopleServiceParams,
        val currentPeoples: List<NearbyPeopleEntity>
)
