package com.bralefen.comm.data;

import android.content.Context;

import com.bralefen.service.ClientInfo;
import com.bralefen.service.ServiceConfig;

/** Holds the client's data layer: the application context, client identity and its settings. */
public class DataManager {

    private final Context context;
    private final ClientInfo clientInfo;
    private final ServiceConfig config;

    public DataManager(Context context, ClientInfo clientInfo, ServiceConfig config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.clientInfo = clientInfo;
        this.config = config;
    }
}
