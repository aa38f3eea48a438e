package com.prinono.zego.bean

/** The signed-in user's verification type changed. */
class VerEventBusBean(val verType: Int)
