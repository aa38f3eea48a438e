package com.bralefen.network;

/**
 * The network state of the moment a screen asked for it: state is one of HttpUtilsLite's
 * NETWORK_* values (0 = no network, 1 = Wi-Fi, 2 = mobile, 3 = other).
 */
public class NetWorkBean {

	public int state;

	public NetWorkBean(int state) {
		this.state = state;
	}

	/** A screen that hands its network state to the fragments it holds. */
	public interface NetWorkObserver {
		NetWorkBean getNetWorkBean();

		default NetWorkBean getCurrentNetWorkBean() {
			return getNetWorkBean();
		}
	}
}
