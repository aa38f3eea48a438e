package com.bralefen.comm.service.manager;

import android.content.Context;

import com.bralefen.service.ClientInfo;
import com.bralefen.service.ServiceConfig;

/**
 * Makes the ServiceManager of the application.
 */
public class ServiceFactory {
	public static ServiceManager create(Context context, ClientInfo clientInfo, ServiceConfig config) {
		return new ServiceManager(context.getApplicationContext() == null ? context : context.getApplicationContext(), clientInfo, config);
	}
}
