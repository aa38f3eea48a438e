package com.bralefen.detail.refactor.livefeature;

/**
 * The room for a landscape video watched in landscape: the one layout where the guard pendant
 * takes its landscape form (LiveBase checks for it).
 */
public abstract class LiveLandVideoLand extends LiveBase {
}
