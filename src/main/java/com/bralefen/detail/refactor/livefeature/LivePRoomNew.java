package com.bralefen.detail.refactor.livefeature;

/**
 * The party room's base among the rooms; LiveBase treats it as always having a party-room state.
 */
public abstract class LivePRoomNew extends LiveBase {
}
