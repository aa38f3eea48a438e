/*
 * Loads a page of nearby people through GetNearbyPeopleService. On later pages it strips people
 * already held in currentPeoples from the mapped success value before calling onResult.
 */
package com.bralefen.main.nearby.people

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.location.Location
import com.bralefen.utils.LivingLog

class GetNearbyPeopleUseCase : UseCase<NearbyPeopleListEntity, GetNearbyPeopleParams>() {
    override fun run(params: GetNearbyPeopleParams, onResult: (Either<Failure, NearbyPeopleListEntity>) -> Unit) {
        // Location is read only for the log line below; the request itself carries no coordinates
        // from here.
        val lat = Location.getLatitude()
        val lng = Location.getLongitude()
        LivingLog.log("GetNearbyPeopleUseCase", "params $params lat:$lat lng:$lng")

        GetNearbyPeopleService.request(params.serviceParams) { nearbyPeopleListEntityEither ->
            onResult(nearbyPeopleListEntityEither.map { nearbyPeopleList ->
                // When paging on, drop people that are already in the current list
                if (!params.serviceParams.isDefaultOffset) {
                    // A set of uids makes each lookup constant time: current uids {1, 2} and
                    // fetched uids {2, 3} leave only 3.
                    val currentUids = params.currentPeoples.map { it.user.uid }.toSet()
                    nearbyPeopleList.copy(list = nearbyPeopleList.list.filter { !currentUids.contains(it.user.uid) })
                } else {
                    nearbyPeopleList
                }
            })
        }
    }

    companion object {}
}
