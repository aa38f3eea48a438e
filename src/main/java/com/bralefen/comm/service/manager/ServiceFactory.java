package com.bralefen.comm.service.manager;

import android.content.Context;

import com.bralefen.service.ClientInfo;
import com.bralefen.service.ServiceConfig;

/** Builds the service manager of the application. */
public class ServiceFactory {

    public static ServiceManager create(Context context, ClientInfo clientInfo, ServiceConfig config) {
        return new ServiceManager(context, clientInfo, config);
    }
}
