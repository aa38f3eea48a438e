package com.bralefen.comm.protocol.packet;

/** A packet that carries one message: its id and its content bytes (JSON text). */
public class MessagePacket extends Packet {

	private static final long serialVersionUID = 1L;

	private final long msgId;
	private final byte[] content;

	public MessagePacket(int appId, long msgId, byte[] content) {
		super(appId);
		this.msgId = msgId;
		this.content = content == null ? new byte[0] : content;
	}

	public long getMsgId() {
		return msgId;
	}

	public byte[] getContent() {
		return content;
	}
}
