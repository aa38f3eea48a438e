/*
 * Models a replay video feed of type 2: stream address, subtitles, duration, privacy, VR and game
 * flags, a replay status code, a video list and relay data. fromJSON requires a nested "feed"
 * object and passes both the outer and the inner object to the base parseJSON, and parseSubJSON
 * reads the replay fields. createFeedJSON and toJSON write the fields back to JSON. writeToParcel
 * and the two-argument constructor carry the fields through parcels in one shared order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.Relay;
import com.bralefen.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayFeed extends BaseFocusFeed {

	/**
	 * replay_status
	 * 0：直播中
	 * 1：回放可用
	 * 2：回放制作中
	 * 3：回放生成失败
	 * 4：回放被直播切割
	 * 5：资源视频被删除
	 */
	public final static int REPLAY_STATUS_LIVE = 0;

	public final static int REPLAY_STATUS_NORMAL = 1;

	public final static int REPLAY_STATUS_PREPARING = 2;

	public final static int REPLAY_STATUS_FAILED = 3;

	public final static int REPLAY_STATUS_LIVE_CUT = 4;

	public final static int REPLAY_STATUS_DELETE = 5;
	public String m3u8;
	public String device;
	public String subtitle;
	public String subtitle_index;
	public long duration;
	public List<VideoBean> videos;
	public String is_privacy;
	public PrivacyInfo privacy_info;
	public int replay_status;
	@Ignore
	public Relay relay;
	public String is_vr;
	public int small_videos;
    private String is_game;

	/**
	 * True only when the list holds at least two videos; a null list or a single video gives
	 * false.
	 */
	public boolean hasMoment() {
	    if (this.videos != null) {
	        if (this.videos.size() >= 2) {
	            return true;
            }
		}
		return false;
	}

	public boolean isReplayPreparing() {
		return replay_status == REPLAY_STATUS_PREPARING;
	}
	
    /**
     * Matches "Y" in either case; any other value, including null, gives false.
     */
    public boolean isPrivacy(){
    	return "Y".equalsIgnoreCase(is_privacy);
    }
    
    public boolean isVR(){
    	return "Y".equalsIgnoreCase(is_vr);
    }

    /**
     * Unlike isPrivacy and isVR, this check is case-sensitive, so "y" gives false.
     */
    public boolean isGame(){
        return "Y".equals(is_game);
    }

	public ReplayFeed() {
		type = 2;
	}

	/**
	 * Returns null when the input or its "feed" object is missing.
	 */
	public static ReplayFeed fromJSON(JSONObject outJson) {
		if (outJson == null) {
			return null;
		}
		JSONObject feedJson = outJson.optJSONObject("feed");
		if (feedJson == null) {
			return null;
		}
		ReplayFeed feed = new ReplayFeed();
		feed.parseJSON(outJson, feedJson);
		return feed;
	}

	@Override
	protected void parseSubJSON(JSONObject json, JSONObject feedJSON) {
		device = feedJSON.optString("device");
		m3u8 = feedJSON.optString("m3u8");
		subtitle = feedJSON.optString("subtitle");
		subtitle_index = feedJSON.optString("subtitle_index");
		duration = feedJSON.optInt("duration");
		is_privacy = feedJSON.optString("is_privacy");
		privacy_info = PrivacyInfo.fromJSON(feedJSON
				.optJSONObject("privacy_info"));
		is_vr = feedJSON.optString("is_vr");
        is_game = feedJSON.optString("is_game");
		small_videos = feedJSON.optInt("small_videos");
		// The video list and the relay come from the outer object, while the other fields come
		// from the nested feed object.
		JSONArray videos = json.optJSONArray("videos");
		// An absent or empty array leaves videos unchanged, which is null on a new feed.
		if (videos != null && videos.length() > 0) {
			List<VideoBean> videoList = new ArrayList<VideoBean>();
			int length = videos.length();
			VideoBean bean;
			for (int i = 0; i < length; i++) {
				bean = VideoBean.fromJSON(videos.optJSONObject(i));
				// Entries for which VideoBean.fromJSON returns null are skipped.
				if (bean != null) {
					videoList.add(bean);
				}
			}
			this.videos = videoList;
		}
		this.replay_status = feedJSON.optInt("replay_status");
		this.relay = Relay.fromJSON(json.optJSONObject("relay"));
	}

	@Override
	protected JSONObject createFeedJSON() {
		JSONObject feedJSON = super.createFeedJSON();
		try {
			feedJSON.put("device", device);
			feedJSON.put("m3u8", m3u8);
			feedJSON.put("subtitle", subtitle);
			feedJSON.put("subtitle_index", subtitle_index);
			feedJSON.put("duration", duration);
            // The privacy, VR and game flags are written as "Y" only when set; otherwise the key
            // is left out.
            if (isPrivacy()) {
                feedJSON.put("is_privacy", "Y");
            }
			if (isVR()) {
				feedJSON.put("is_vr", "Y");
			}
			if (isGame()) {
				feedJSON.put("is_game", "Y");
			}
			feedJSON.put("small_videos", small_videos);
			feedJSON.put("replay_status", replay_status);
			if (privacy_info != null) {
				feedJSON.put("privacy_info", JSONUtils.toJson(privacy_info));
			}
		} catch (JSONException e) {
			// A JSON error is printed and the partly filled object is still returned.
			e.printStackTrace();
		}
		return feedJSON;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject value = super.toJSON();
		if (relay != null) {
			try {
				value.put("relay", JSONUtils.toJson(relay));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ReplayFeed> CREATOR = new Parcelable.Creator<ReplayFeed>() {
		@Override
		public ReplayFeed createFromParcel(Parcel in) {
			// Reads the type int ahead of the base fields and passes it to the two-argument
			// constructor.
			return new ReplayFeed(in, in.readInt());
		}

		@Override
		public ReplayFeed[] newArray(int size) {
			return new ReplayFeed[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(device);
		dest.writeString(m3u8);
		dest.writeString(subtitle);
		dest.writeString(subtitle_index);
		dest.writeLong(duration);
		dest.writeString(is_privacy);
		dest.writeParcelable(privacy_info, flags);
		dest.writeInt(small_videos);
		dest.writeTypedList(videos);
		dest.writeInt(replay_status);
		dest.writeParcelable(relay, flags);
		dest.writeString(is_vr);
        dest.writeString(is_game);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a new field has to be added
	 * at the same position in both.
	 */
	protected ReplayFeed(Parcel in, int type) {
		super(in, type);
		device = in.readString();
		m3u8 = in.readString();
		subtitle = in.readString();
		subtitle_index = in.readString();
		duration = in.readLong();
		is_privacy = in.readString();
		privacy_info = in.readParcelable(PrivacyInfo.class.getClassLoader());
		small_videos = in.readInt();
		videos = in.createTypedArrayList(VideoBean.CREATOR);
		replay_status = in.readInt();
		relay = in.readParcelable(Relay.class.getClassLoader());
		is_vr = in.readString();
        is_game = in.readString();
	}
}
