package com.bralefen.network;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tells screens which network the device is on. Each screen (the key it asks with) keeps one
 * NetWorkBean, refreshed from the connectivity service every time it asks; unregister drops it.
 */
public class NetworkStateManager {

	private static final NetworkStateManager INSTANCE = new NetworkStateManager();

	private final Map<Object, NetWorkBean> beans = new WeakHashMap<>();

	public static NetworkStateManager getInstance() {
		return INSTANCE;
	}

	/** The state of the network for owner (a context or a screen), read now. */
	public synchronized NetWorkBean getNetWorkBean(Object owner) {
		Context context = owner instanceof Context ? (Context) owner : AppEnvLite.getContext();
		int state = context == null ? HttpUtilsLite.NETWORK_NONE : HttpUtilsLite.getNetworkType(context);
		if (owner == null) return new NetWorkBean(state);
		NetWorkBean bean = beans.get(owner);
		if (bean == null) {
			bean = new NetWorkBean(state);
			beans.put(owner, bean);
		} else {
			bean.state = state;
		}
		return bean;
	}

	public NetWorkBean getNetworkState(Object owner) {
		return getNetWorkBean(owner);
	}

	public NetWorkBean getNetworkInfo(Object owner) {
		return getNetWorkBean(owner);
	}

	/** Forgets the state kept for owner. */
	public synchronized void unregister(Object owner) {
		if (owner != null) beans.remove(owner);
	}
}
