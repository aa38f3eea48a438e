/*
 * Nearby people service whose responses are parsed by parseNearbyPeopleListEntity; the audit or
 * normal URL is picked once, when this object is initialized, so later cloud-control changes don't
 * switch it.
 */
package com.bralefen.main.nearby.people

import com.bralefen.cloudcontrol.XPackCloudControlHelper
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

object GetNearbyPeopleService : LiveServiceNet<NearbyPeopleListEntity, GetNearbyPeopleServiceParams>(
        if (XPackCloudControlHelper.isEnabled()) HttpConstant.Audit.NEARBY_PEOPLE_AUDIT else HttpConstant.Nearby.nearbyPeople,
        ::parseNearbyPeopleListEntity,
        NearbyPeopleListEntity::class.java)
