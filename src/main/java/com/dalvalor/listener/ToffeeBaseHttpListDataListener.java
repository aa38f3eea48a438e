package com.dalvalor.listener;

import com.bralefen.network.HttpError;

/**
 * Takes a list answer of the material server: its data read as a list of getParseClass() with the
 * answer's text (on the network's thread), or the failure.
 */
public interface ToffeeBaseHttpListDataListener {
    Class getParseClass();

    void onDataReturn(Object data, String strResult);

    void onFailure(HttpError error);
}
