/*
 * A started, non-bindable service that receives one serialized Packet per start intent in the
 * "packet" extra and routes it by app id. PUSH packets that are MessagePackets have their content
 * bytes turned into a string and passed to PacketHandler; CHAT packets are rebroadcast inside this
 * app under ACTION_PACKET_RECEIVED; other app ids are ignored.
 */
package com.bralefen.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bralefen.comm.protocol.packet.MessagePacket;
import com.bralefen.comm.protocol.packet.Packet;
import com.bralefen.utils.Logger;

public class BusinessReceiver extends Service {
	
	
	public static final String ACTION_PACKET_RECEIVED = "com.bralefen.chatroom.PACKET_RECEIVED";
    
	/**
	 * Created once per service instance with this service as its context, and reused for every
	 * push packet the service receives.
	 */
	PacketHandler packetHandler = new PacketHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// handle packet 
		if(intent!=null&&intent.hasExtra("packet")){
			Packet packet=(Packet)intent.getSerializableExtra("packet");
			int appId=packet.getAppId();
			
			if(appId==PacketAppType.PUSH.getAppId()){
				if(packet!=null&&packet instanceof MessagePacket){
					MessagePacket	mp=(MessagePacket)packet;
					// new String(byte[]) decodes with the platform default charset, which is UTF-8
					// on Android.
					String jsonStr=new String(mp.getContent());
					packetHandler.handlePacket(jsonStr);

					Logger.debug("收到msgpacket push:"+mp.getMsgId());
				
					
				}
			}else if(appId==PacketAppType.CHAT.getAppId()){				
				// forward the chat packet to interested activities
				Intent chatMsg = new Intent(ACTION_PACKET_RECEIVED);
				// Rebroadcast under ACTION_PACKET_RECEIVED with the same "packet" extra, for
				// receivers in this app registered for that action.
				chatMsg.setPackage(getPackageName());
				chatMsg.putExtra("packet",intent.getSerializableExtra("packet"));
				this.sendBroadcast(chatMsg);
				
				Logger.debug("service收到推送，package类名:"+packet.getClass().toString()+"appid:"+packet.getAppId());
			}
		}		
		// START_STICKY asks the system to re-create the service after it is killed, delivering a
		// null intent, which the check above handles.
		return START_STICKY;
	}
}
