package com.bralefen.push.bean;

/** Posted when an upgrade screen (noble or VIP club) closes, so the next pending pop can show. */
public class VipClubCloseEvent {
}
