package com.bralefen.comm.protocol.packet;

import java.io.Serializable;

/**
 * A packet of the long-lived connection, as it travels in an Intent extra. The app id names the
 * business it belongs to (see the service package's PacketAppType).
 */
public class Packet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int appId;

	public Packet(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}
}
