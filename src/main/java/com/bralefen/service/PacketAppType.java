package com.bralefen.service;

/** The businesses a packet of the long-lived connection can belong to, by app id. */
public enum PacketAppType {
	PUSH(1),
	CHAT(2);

	private final int appId;

	PacketAppType(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}
}
