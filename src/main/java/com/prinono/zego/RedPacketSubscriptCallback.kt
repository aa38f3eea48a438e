package com.prinono.zego

/**
 * What the room's red packet group tells the subscript (corner badge) area: the world red packet
 * to show (null hides it) and its skin and time, the popularity red packet's status and time, and
 * the start and end of a live share red packet.
 */
interface RedPacketSubscriptCallback : RenqiRedPacketCallback, WorldRedPacketCallback
