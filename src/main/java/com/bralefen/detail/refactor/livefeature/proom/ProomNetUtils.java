/*
 * Builds and sends the party-room network calls: link invitations, applications, connect and end,
 * stream and member state, room, mic and topic lookups, nearby rooms, and orders. Each static
 * method creates one ModelRequest for a fixed endpoint constant, adds its parameters, and hands it
 * to HttpClient.executeAsync, so every result reaches the caller only through the listener it
 * passed in. The class keeps no state of its own. Requests built with 1 carry post parameters and
 * those built with 0 carry get parameters. Many methods add room_id only when the room id is
 * non-empty, and the endLinkById and NoRoom wrappers depend on that by passing an empty one.
 */
package com.bralefen.detail.refactor.livefeature.proom;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomListBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PartyRoomAcceptOrderResultBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PartyRoomGuestInfoBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.ProomSettingPermissionBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.ProomTopicsResult;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.live.manager.GreenLiveManager;
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomCreateResultBean;
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomResultBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.virtuallive.http.VirtualLiveHttp;
import com.lidroid.xutils.BaseBean;

public class ProomNetUtils {
	/**
	 * 邀请连线
	 * @param roomId
	 * @param liveId
	 * @param uid
	 * @param listener
	 */
	public static void inviteLinkUser(String roomId,String liveId,String uid,ModelRequestListener<BaseBean> listener){
		// The builder only holds the endpoint constant, so the url is exactly that constant; the
		// other builder-based methods here follow the same pattern.
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.n);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		request.addPostParameter("room_id", roomId);
		request.addPostParameter("live_id", liveId);
		request.addPostParameter("uid", uid);
		HttpClient.executeAsync(request);
	}

	/**
	 * Posts the data string for liveId as it is given, under the parameter name liveid; nothing
	 * here parses or checks it.
	 */
	public static void sendLiveData(String liveId ,String data, ModelRequestListener<BaseBean> listener){
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.C);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		request.addPostParameter("liveid",liveId);
		request.addPostParameter("data",data);
		HttpClient.executeAsync(request);
	}

	/**
	 * 操作流 视频，音频
	 * @param roomId
	 * @param liveId
	 * @param linkId
	 * @param isAudio
	 * @param isEnable
	 * @param listener
	 */
	public static void setLinkStreamEnabled(String roomId,String liveId,String linkId,boolean isAudio,boolean isEnable,ModelRequestListener<BaseBean> listener){
        StringBuilder url = new StringBuilder();
        url.append(HttpConstant.Proom.D);
        ModelRequest request = new ModelRequest(1, url.toString(),
                listener);
		request.addPostParameter("liveid",liveId);
		request.addPostParameter("linkid",linkId);
        // Two booleans set two separate parameters: for example, isAudio true and isEnable false
        // give value "0" with stream_type "audio", and isAudio false and isEnable true give value
        // "1" with stream_type "video".
        request.addPostParameter("value",isEnable?"1":"0");
		if (isAudio) {
			request.addPostParameter("stream_type","audio");
		} else{
			request.addPostParameter("stream_type","video");
		}
		// TextUtils.isEmpty is true for null and for "", so either one leaves room_id out of the
		// request instead of sending an empty value.
		if(!TextUtils.isEmpty(roomId)){
			request.addPostParameter("room_id",roomId);
		}
        HttpClient.executeAsync(request);
	}

	/**
	 * The listener is a raw type, so this code fixes no response bean type; the caller's listener
	 * decides how the answer is typed.
	 */
	public static void queryLiveState(String liveid,ModelRequestListener listener){
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.v);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		request.addPostParameter("liveid",liveid);
		HttpClient.executeAsync(request);
	}
	public static void fetchLiveList(String roomId,String pid,String num,ModelRequestListener listener){
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.s);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		// The roomId argument goes under the name liveid, and pid goes under offset.
		request.addPostParameter("liveid", roomId);
		request.addPostParameter("offset", pid);
		// num is optional: a null or empty num leaves the parameter out, and any other value is
		// sent as the given string.
		if (!TextUtils.isEmpty(num)) {
			request.addPostParameter("num", num);
		}
		HttpClient.executeAsync(request);
	}
	
	/** A page of the party room topics (offset, num): their titles scroll over the room creation. */
	public static void fetchTopics(int offset, int num, ModelRequestListener<ProomTopicsResult> listener) {
		// Each int is turned into text before it is added, for example offset 20 and num 10 become
		// "20" and "10".
		ModelRequest request = new ModelRequest(0, HttpConstant.Proom.GET_TOPICS, listener);
		request.addGetParameter("offset", String.valueOf(offset));
		request.addGetParameter("num", String.valueOf(num));
		HttpClient.executeAsync(request);
	}

	/** A page of the party rooms near (latitude, longitude), from offset, num rooms. */
	public static void getNearbyPartyRooms(int offset, int num, double latitude, double longitude,
			ModelRequestListener<NearbyPartyRoomResultBean> listener) {
		ModelRequest request = new ModelRequest(0, HttpConstant.Proom.GET_NEARBY_PARTY_ROOMS, listener);
		request.addGetParameter("offset", String.valueOf(offset));
		request.addGetParameter("num", String.valueOf(num));
		// String.valueOf on a double gives its decimal text, so latitude 31.2 is sent as "31.2";
		// nothing here checks the range or rounds the value.
		request.addGetParameter("lat", String.valueOf(latitude));
		request.addGetParameter("lng", String.valueOf(longitude));
		HttpClient.executeAsync(request);
	}

	/** Creates a party room on topic; open (1/0) is the creation dialog's switch; the place is the user's. */
	public static void createPartyRoom(String topic, int open, double latitude, double longitude, String city,
			String address, ModelRequestListener<NearbyPartyRoomCreateResultBean> listener) {
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.CREATE_PARTY_ROOM, listener);
		request.addPostParameter("topic", topic);
		request.addPostParameter("open", String.valueOf(open));
		request.addPostParameter("lat", String.valueOf(latitude));
		request.addPostParameter("lng", String.valueOf(longitude));
		// A null city or address is sent as an empty string, so both parameters are always
		// present; topic is added as passed, null included.
		request.addPostParameter("city", city == null ? "" : city);
		request.addPostParameter("address", address == null ? "" : address);
		HttpClient.executeAsync(request);
	}

	/**
	 * 获取房间信息
	 *
	 * @param listener
	 */
	public static void fetchRoomInfo(String roomId, ModelRequestListener<BaseBean> listener){

		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.o);
		ModelRequest request = new ModelRequest(0, url.toString(),
				listener);
		// Unlike the link calls, room_id is required here and is added even when it is null or
		// empty.
		request.addGetParameter("room_id", roomId);
		HttpClient.executeAsync(request);
	}
	
	/**
	 * 获取房间成员信息
	 *
	 * @param liveid
	 * @param listener
	 */
	public static void fetchGuestInfo(String liveid, ModelRequestListener<PartyRoomGuestInfoBean> listener) {

		StringBuilder url = new StringBuilder();
		// This endpoint comes from HttpConstant.PartyRoom, not from Proom, and the liveid argument
		// is sent under the name uid.
		url.append(HttpConstant.PartyRoom.b);
		ModelRequest request = new ModelRequest(0, url.toString(),
				listener);
		request.addGetParameter("uid", liveid);
		HttpClient.executeAsync(request);
	}
	
	/**
	 * 获取房间设置权限信息
	 *
	 * @param ownerId
	 * @param listener
	 */
	public static void fetchSettingPermission(String ownerId,
			ModelRequestListener<ProomSettingPermissionBean> listener){
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.p);
		ModelRequest request = new ModelRequest(0,
				url.toString(), listener);
		// The ownerId argument is sent as room_id.
		request.addGetParameter("room_id", ownerId);
		HttpClient.executeAsync(request);
	}
	

	/**
	 * @param roomId
	 * @param linkMicId
	 * @param applyPos
	 * @param isApplyHost
	 * @param av_flags
	 * @param isAdmin
	 * @param mode
	 * @param listener
	 */

	public static void applyForLink(final String roomId, final String linkMicId, final String applyPos,
									final boolean isApplyHost, final boolean isAdmin, final int av_flags, final String mode, ModelRequestListener<BaseBean> listener) {
		// Every argument is logged before the request is built, so the log shows the attempt even
		// if the request later fails.
		LogManagerLite.getInstance().log("proom-new",
					"roomId=" + roomId + ",micLiveId = " + linkMicId + ",apply_pos = " + applyPos + ",isApplyHost =" + isApplyHost
							+ ",isAdmin = " + isAdmin + ",av_flags=" + av_flags + ",mode = " + mode);

		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.b);
		ModelRequest request = new ModelRequest(1,
				url.toString(), listener);
		// use_host is sent only for a host application, and its Y or N value comes from the stored
		// preference at the moment of the call, not from an argument.
		if (isApplyHost) {//申请主连的
			request.addPostParameter("use_host", PreferenceManager.isProomUseHost() ? "Y" : "N");
		}
		request.addPostParameter("liveid", linkMicId);
		request.addPostParameter("apply_pos", applyPos);
		if (!TextUtils.isEmpty(roomId)) {
			request.addPostParameter("room_id", roomId);
		}

		// -1 means no flags: that value leaves av_flags out, and any other number is sent as its
		// decimal text, for example 3 as "3".
		if (av_flags != -1) {
			request.addPostParameter("av_flags", String.valueOf(av_flags));
		}
		// watched_green_video is always present, as "1" or "0", taken from GreenLiveManager's
		// state when the call is made.
		if (GreenLiveManager.getInstance().hasWatchedGreenVideo()) {
			request.addPostParameter("watched_green_video", "1");
		} else {
			request.addPostParameter("watched_green_video", "0");
		}
		request.addPostParameter("mode", mode);
		request.addPostParameter("is_admin", isAdmin ? "1" : "0");
		HttpClient.executeAsync(request);
	}
	/** What the signed-in user may do in party room roomId; the answer's data is PRoomPermission's. */
	public static void getMyPermission(String roomId, ModelRequestListener<BaseBean> listener) {
		ModelRequest request = new ModelRequest(0, HttpConstant.Proom.GET_MY_PERMISSION, listener);
		request.addGetParameter("room_id", roomId);
		HttpClient.executeAsync(request);
	}

	/** The settings of public room roomId: its room info (prinfo). */
	public static void getRoomSettings(String roomId, ModelRequestListener<PRoomListBean> listener) {
		ModelRequest request = new ModelRequest(0, HttpConstant.Proom.GET_ROOM_SETTINGS, listener);
		request.addGetParameter("room_id", roomId);
		HttpClient.executeAsync(request);
	}

	/** The party room's mic list: who is on the mic and who queues, with the user's own state. */
	public static void getMicList(String roomId, ModelRequestListener<PRoomListBean> listener) {
		// Unlike the other two room lookups just above, this one is built with 1 and sends room_id
		// as a post parameter.
		ModelRequest request = new ModelRequest(1, HttpConstant.Proom.GET_MIC_LIST, listener);
		request.addPostParameter("room_id", roomId);
		HttpClient.executeAsync(request);
	}

	public static void cancelLink(String roomId,String linkid,ModelRequestListener<BaseBean> listener){
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.c);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		request.addPostParameter("linkid", linkid);
		// linkid is always sent, and room_id only when it is non-empty, as in the other link
		// calls.
		if(!TextUtils.isEmpty(roomId)){
			request.addPostParameter("room_id", roomId);
		}
		HttpClient.executeAsync(request);
	}
	public static void joinVirtualLive(String roomid, String linkid, String micLiveId, String applyPos, String mode,ModelRequestListener<BaseBean> listener){

		// The endpoint comes from VirtualLiveHttp, and the arguments go under other names: linkid
		// as liveid, micLiveId as linkid, and applyPos as uid.
		ModelRequest request = new ModelRequest(1, VirtualLiveHttp.Proom.a,
				listener);
		request.addPostParameter("liveid",linkid);
		request.addPostParameter("linkid",micLiveId);
		request.addPostParameter("uid",applyPos);
		request.addPostParameter("mode",mode);
		if(!TextUtils.isEmpty(roomid)){
			request.addPostParameter("room_id", roomid);
		}
		HttpClient.executeAsync(request);
	}
	public static void connectLink(String roomId,String linkid,String sn,ModelRequestListener<LiveMicLayoutBean> listener){

		// The start of the connect is logged with the room, link and sn values before the request
		// goes out.
		LogManagerLite.getInstance().log("proom-new", "linkConnect start, roomId=" + roomId +  ",linkMicId=" + linkid + ",sn = " + sn);

		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.e);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		request.addPostParameter("linkid",linkid);
		request.addPostParameter("sn",sn);
		if(!TextUtils.isEmpty(roomId)){
			request.addPostParameter("room_id",roomId);
		}
		// is_creator is read from ProomStateGetter when the call is made, "1" for the room owner
		// and "0" for anyone else.
		if (ProomStateGetter.isRoomOwner()) {
			request.addPostParameter("is_creator", "1");
		} else {
			request.addPostParameter("is_creator", "0");
		}
		// Retrying is turned off for this request only; no other method in this class changes that
		// setting.
		request.setRetry(false);
		HttpClient.executeAsync(request);
	}

	/**
	 * @param linkId
	 * @param listener
	 */
	public static void endLinkById(String linkId, ModelRequestListener<BaseBean> listener) {
		// Passing an empty room id makes endLink leave room_id out, so only linkid is sent.
		endLink("", linkId, listener);
	}

	public static void endLink(String roomId, String linkid, ModelRequestListener<BaseBean> listener) {

		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.f);

		// These final copies are what the anonymous listener below reads when it logs the room and
		// link ids.
		final String linkId=linkid;
		final String linkRoomId=roomId;
		final ModelRequestListener requestListener = listener;

		ModelRequest request = new ModelRequest(1, url.toString(),
				new ModelRequestListener<BaseBean>() {
					@Override
					public void onAsyncResponse(BaseBean arg0) {
						// Each callback checks the caller's listener for null, so endLink can be
						// called with a null listener and still clear the stored link id on
						// success.
						if (requestListener != null) {
							requestListener.onAsyncResponse(arg0);
						}

					}

					@Override
					public void onFailure(HttpError arg0, int arg1, String arg2, BaseBean arg3) {
						// Transport failures are logged with the error number, the message and
						// both ids, then passed to the caller unchanged.
						LogManagerLite.getInstance().log("proom-new", "--linkEnd-- onFailure！！errno:" + arg1 + ", msg:" + arg2 + ",roomId:" + linkRoomId + ",linkId:" + linkId);
						if (requestListener != null) {
							requestListener.onFailure(arg0,arg1,arg2,arg3);
						}

					}

					@Override
					public void onResponse(BaseBean arg0) {
						// Success means a non-null bean whose errno is 0; only then is the stored
						// party-room link id removed.
						if(arg0 != null && arg0.errno == 0) {
							LogManagerLite.getInstance().log("proom-new", "--linkEnd-- success！！roomId:" + linkRoomId + ",linkId:" + linkId);
							PreferenceManagerLite.removeProomLinkId();
						}else{
							// A null bean or a non-zero errno is only logged here and still
							// reaches the caller through onResponse, not through onFailure, so
							// callers must check errno themselves.
							LogManagerLite.getInstance().log("proom-new", "--linkEnd-- onFailure！！roomId:" + linkRoomId + ",linkId:" + linkId);
						}
						if(requestListener != null){
							requestListener.onResponse(arg0);
						}
					}
				});
		request.addPostParameter("linkid", linkid);
		if (!TextUtils.isEmpty(roomId)) {
			request.addPostParameter("room_id", roomId);
		}
		HttpClient.executeAsync(request);
	}

	public static void addLinkGuestNoRoom(String linkId, String guest, String video_flags, ModelRequestListener<BaseBean> listener) {
		// Passing an empty room id leaves room_id out of the request.
		addLinkGuest("", linkId, guest, video_flags, listener);
	}

	public static void addLinkGuest(String roomId, String linkId, String guest, String video_flags, ModelRequestListener<BaseBean> listener) {

		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.d);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		// linkId goes under liveid and video_flags under linkid, so the names in this signature do
		// not match the parameter names that are sent.
		request.addPostParameter("liveid", linkId);
		request.addPostParameter("guest", guest);
		request.addPostParameter("linkid", video_flags);
		if (!TextUtils.isEmpty(roomId)) {
			request.addPostParameter("room_id", roomId);
		}
		HttpClient.executeAsync(request);
	}

	public static void addLinkGuestNoRoomWithLive(String linkId, String guest, String micLiveId, ModelRequestListener<BaseBean> listener) {
		// Passing an empty room id leaves room_id out of the request.
		addLinkGuestWithLive("", linkId, guest, micLiveId, listener);
	}

	public static void addLinkGuestWithLive(String roomId, String linkId, String guest, String micLiveId, ModelRequestListener<BaseBean> listener) {

		StringBuilder url = new StringBuilder();
		// This uses the same endpoint as addLinkGuest; the only difference is that micLiveId is
		// sent as guest_liveid in place of that method's linkid parameter.
		url.append(HttpConstant.Proom.d);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		request.addPostParameter("liveid", linkId);
		request.addPostParameter("guest", guest);

		request.addPostParameter("guest_liveid", micLiveId);
		if (!TextUtils.isEmpty(roomId)) {
			request.addPostParameter("room_id", roomId);
		}
		HttpClient.executeAsync(request);
	}

	public static void prepareLink(String roomId, String liveId, ModelRequestListener<LinkPrepareBean> listener) {


		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.a);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		// liveid is always sent, room_id only when it is non-empty, and the answer is read as a
		// LinkPrepareBean.
		request.addPostParameter("liveid", liveId);
		if (!TextUtils.isEmpty(roomId)) {
			request.addPostParameter("room_id", roomId);
		}
		HttpClient.executeAsync(request);
	}

	/**
	 * 设置主播连线成员状态，即是否禁言等
	 *  @param roomId
	 *  @param linkId
	 *  @param uid
	 *  @param status
	 *  @param listener
     */
	public static void setLinkMemberState(String roomId, String liveId, String linkId, String uid, boolean status, ModelRequestListener<BaseBean> listener) {

		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Proom.S);
		ModelRequest request = new ModelRequest(1, url.toString(),
				listener);
		request.addPostParameter("live_id", liveId);
		request.addPostParameter("link_id", linkId);
		request.addPostParameter("uid", uid);
		// true sends "out" and false sends "in".
		request.addPostParameter("action", status ? "out" : "in");  //禁言 ;取消禁言
		if (!TextUtils.isEmpty(roomId)) {
			request.addPostParameter("room_id", roomId);
		}
		HttpClient.executeAsync(request);
	}

	/**
	 * ownerId goes under roomid, type under start and free under same_room, each turned into text,
	 * for example type 1 and free 0 give start "1" and same_room "0".
	 */
	public static void acceptPartyRoomOrder(String orderId, String ownerId,int type,int free,ModelRequestListener<PartyRoomAcceptOrderResultBean> listener){

		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.PartyRoom.d);
		ModelRequest request = new ModelRequest(0, url.toString(),
				listener);
		request.addGetParameter("orderid",orderId);
		request.addGetParameter("roomid",ownerId);
		request.addGetParameter("start",String.valueOf(type));
		request.addGetParameter("same_room",String.valueOf(free));
		HttpClient.executeAsync(request);
	}
	
	/**
	 * The arguments go under other names: orderId as liveid, duration as num, desc as notice,
	 * refreshTime as renew, and imageUrl as orderid.
	 */
	public static void submitPartyRoomOrder(String guestId,final String orderId, final String
			ownerId,int cost,int duration,String desc,int refreshTime ,String imageUrl,
											ModelRequestListener<PartyRoomGuestInfoBean> listener){
		
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.PartyRoom.c);
		ModelRequest request = new ModelRequest(0, url.toString(),
				listener);
		request.addGetParameter("guest",guestId);
		request.addGetParameter("liveid",orderId);
		request.addGetParameter("roomid",ownerId);
		// The ints cost, duration and refreshTime are sent as their decimal text, for example a
		// cost of 50 as "50".
		request.addGetParameter("price",String.valueOf(cost));
		request.addGetParameter("num",String.valueOf(duration));
		request.addGetParameter("notice",desc);
		request.addGetParameter("renew",String.valueOf(refreshTime));
		request.addGetParameter("orderid",imageUrl);
		HttpClient.executeAsync(request);
	}
	
	/**
	 * ownerId is sent as room_id here, while the accept call above sends it as roomid.
	 */
	public static void fetchPartyRoomOrderResult(final String orderId, final String ownerId,ModelRequestListener<PartyRoomAcceptOrderResultBean> listener){
		
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.PartyRoom.e);
		ModelRequest request = new ModelRequest(0, url.toString(),
				listener);
		request.addGetParameter("orderid",orderId);
		request.addGetParameter("room_id",ownerId);
		HttpClient.executeAsync(request);
	}

	/**
	 * The three level flags are passed through as the given strings, and inLimitedTimes is sent as
	 * the decimal text num.
	 */
	public static void reportBusinessLevels(String roomID, String liveID, int inLimitedTimes, String isLevel1, String isLevel2,
											String isLevel3, ModelRequestListener<BaseBean> listener){

		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.Personal.n);
		ModelRequest request = new ModelRequest(0,url.toString(), listener);
		request.addGetParameter("roomId", roomID);
		request.addGetParameter("liveId", liveID);
		request.addGetParameter("num", String.valueOf(inLimitedTimes));
		request.addGetParameter("business_level_1", isLevel1);
		request.addGetParameter("business_level_2", isLevel2);
		request.addGetParameter("business_level_3", isLevel3);
		HttpClient.executeAsync(request);
	}

	/**
	 * Concatenating with "" turns each int into its decimal text, for example status 2 and
	 * orderPrice 100 give order_status "2" and order_price "100".
	 */
	public static void fetchOrderStatus(String uid, int status, int orderPrice, ModelRequestListener<BaseBean> listener){
		StringBuilder url = new StringBuilder();
		url.append(HttpConstant.PartyRoom.f);
		ModelRequest request = new ModelRequest(0,url.toString(),listener);
		request.addGetParameter("uid",uid);
		request.addGetParameter("order_status",status+"");
		request.addGetParameter("order_price",orderPrice+"");
		HttpClient.executeAsync(request);
	}
}
