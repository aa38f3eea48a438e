/*
 * Wraps an optional quit message in a private field that has no accessor.
 */
package com.bralefen.personnal

class PersonalPartyQuitInfo(msg:String?) {
    private var message : String? = msg
}
