package com.bralefen.main.nearby.people

/**
 * An item of the nearby people list: a person ([NearbyPeople]) or the card that asks for the
 * location permission ([NearbyPermission]).
 */
sealed class SealedNearbyPeople

/** The card asking for the location permission, shown above the people while it is missing. */
object NearbyPermission : SealedNearbyPeople()
