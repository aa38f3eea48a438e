/*
 * Pooled, mutable chat event record: callers take an instance from obtain, fill its public fields,
 * and hand it back through recycle, which clears all fields before returning it to a shared pool
 * that holds up to five.
 */
package com.bralefen.push.bean;

import androidx.core.util.Pools;

public class ChatEventMessage
{
	/**
	 * SynchronizedPool locks around acquire and release, so obtain and recycle may run on
	 * different threads.
	 */
	private static final Pools.SynchronizedPool<ChatEventMessage> pool = new Pools.SynchronizedPool<ChatEventMessage>(5);
	public int action = 0;
	public String roomId;
	public String sendUserId;
	public int totalNum;
	public int errno;
	public String errmsg;
	public Object content;
	public long rowId;
	public long createTime;

	private ChatEventMessage()
	{
	}

	public static ChatEventMessage obtain()
	{
		// acquire returns null when the pool is empty, which is why a fresh instance is built
		// below.
		ChatEventMessage resultMsg = pool.acquire();
		if (resultMsg == null)
		{
			resultMsg = new ChatEventMessage();
		}
		return resultMsg;
	}

	public void recycle()
	{
		this.action = 0;
		this.roomId = null;
		this.sendUserId = null;
		this.totalNum = 0;
		this.errno = 0;
		this.errmsg = null;
		this.content = null;
		this.rowId = 0;
		this.createTime = 0;
		// Pools release throws IllegalStateException when this instance is already pooled, so a
		// double recycle only prints a trace; when the pool is full the instance is simply
		// dropped.
		try
		{
			pool.release(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	@Override
	public String toString()
	{
		return "ChatEventMessage{" +
				"action=" + action +
				", roomId='" + roomId + '\'' +
				", sendUserId='" + sendUserId + '\'' +
				", totalNum=" + totalNum +
				", errno=" + errno +
				", errmsg='" + errmsg + '\'' +
				", content=" + content +
				", _id=" + rowId +
				", createtime=" + createTime +
				'}';
	}
}
