package com.bralefen.comm.service.manager;

import android.content.Context;

import com.bralefen.service.ClientInfo;
import com.bralefen.service.ServiceConfig;

/**
 * The communication services of one client: the context they run in, who the client is and the
 * server they use. Made by ServiceFactory.
 */
public class ServiceManager {

	private final Context context;
	private final ClientInfo clientInfo;
	private final ServiceConfig config;

	ServiceManager(Context context, ClientInfo clientInfo, ServiceConfig config) {
		this.context = context;
		this.clientInfo = clientInfo;
		this.config = config;
	}

	public Context getContext() {
		return context;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public ServiceConfig getConfig() {
		return config;
	}
}
