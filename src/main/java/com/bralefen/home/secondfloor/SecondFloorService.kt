/*
 * Marker interface with no members, implemented by the SecondFloorManager singleton.
 */
package com.bralefen.home.secondfloor

interface SecondFloorService {

}
