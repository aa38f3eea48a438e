/*
 * Serves as GameConfig's CREATOR. createFromParcel calls the protected Parcel constructor through
 * createGameConfig, and newArray returns an array of the requested size with every entry null.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class GameConfigCreator implements Parcelable.Creator<GameConfig> {
    public GameConfig createFromParcel(Parcel source) {
        return this.createGameConfig(source);
    }

    public GameConfig[] newArray(int size) {
        return this.createGameConfigArray(size);
    }

    public GameConfig createGameConfig(Parcel source) {
        return new GameConfig(source);
    }

    public GameConfig[] createGameConfigArray(int size) {
        return new GameConfig[size];
    }
}
