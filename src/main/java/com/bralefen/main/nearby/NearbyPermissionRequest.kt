package com.bralefen.main.nearby

/** The row that asks for the location permission at the head of a nearby list. */
class NearbyPermissionRequest
