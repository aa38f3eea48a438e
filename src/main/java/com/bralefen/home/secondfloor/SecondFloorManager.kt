/*
 * Singleton implementing SecondFloorService that holds a private, initially empty list.
 */
package com.bralefen.home.secondfloor

object SecondFloorManager : SecondFloorService {

    private var emptyItems: List<Any> = emptyList()
}
