package com.bralefen.comm.service.manager;

import android.content.Context;

import com.bralefen.service.ClientInfo;
import com.bralefen.service.ServiceConfig;

/** The service layer of the client: the application context, client identity and its settings. */
public class ServiceManager {

    private final Context context;
    private final ClientInfo clientInfo;
    private final ServiceConfig config;

    ServiceManager(Context context, ClientInfo clientInfo, ServiceConfig config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.clientInfo = clientInfo;
        this.config = config;
    }
}
