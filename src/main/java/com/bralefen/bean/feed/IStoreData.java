package com.bralefen.bean.feed;

/**
 * A bean that keeps the server-side context (see {@link ServerData}) it was loaded with.
 */
public interface IStoreData {
    void storeData(ServerData serverData);
}
