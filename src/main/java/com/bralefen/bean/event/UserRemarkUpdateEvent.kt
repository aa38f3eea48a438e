/*
 * Event that carries one non-null uid string and nothing else.
 */
package com.bralefen.bean.event

class UserRemarkUpdateEvent(val uid: String)
