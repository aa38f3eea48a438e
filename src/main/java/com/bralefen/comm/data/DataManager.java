package com.bralefen.comm.data;

import android.content.Context;

import com.bralefen.service.ClientInfo;
import com.bralefen.service.ServiceConfig;

/**
 * The data side of the communication layer: the context, the client's identity and the server
 * configuration that its data requests use.
 */
public class DataManager {

	private final Context context;
	private final ClientInfo clientInfo;
	private final ServiceConfig config;

	public DataManager(Context context, ClientInfo clientInfo, ServiceConfig config) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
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
