package com.bralefen.service;

import com.bralefen.network.HttpConstant;

/**
 * Configuration of the communication managers: a name and the server they talk to, which is the
 * configured backend (HttpConstant.BACKEND).
 */
public class ServiceConfig {

	public static final ServiceConfig SERVICE_MANAGER_CONFIG = new ServiceConfig("service", HttpConstant.BACKEND);
	public static final ServiceConfig DATA_MANAGER_CONFIG = new ServiceConfig("data", HttpConstant.BACKEND);

	public final String name;
	public final String serverUrl;

	public ServiceConfig(String name, String serverUrl) {
		this.name = name;
		this.serverUrl = serverUrl;
	}
}
