/*
 * Models one feed entry and moves it between three forms: server JSON, a rebuilt JSON object, and
 * an Android Parcel. parseBaseFocusFeed reads the outer object's "type" to pick a subclass
 * factory. parseJSON fills the shared fields from the outer object and its nested "feed" object,
 * then hands both objects to parseSubJSON so each subclass can add its own fields. toJSON with
 * createFeedJSON writes a subset of the fields back, and the Parcel constructor and writeToParcel
 * copy another subset in one fixed order that both sides must keep. The getReal* and location
 * helpers let a forward answer with its origin's data.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedFuncSwitchInfo;
import com.bralefen.bean.Gift;
import com.bralefen.bean.SongInfo;
import com.bralefen.bean.TjDot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注页的一条feed，自带用户拓展信息和统计信息
 *
 */
public abstract class BaseFocusFeed extends BaseFeed {

	public static final int ORIGIN_STATUS_NORMAL = 1;
	public static final int ORIGIN_STATUS_DELETE = 2;
	@Ignore
	public String creatime;

	@Ignore
	public AuchorBean author;
	/**
	 * Parsed from the outer JSON's "dot" key, not a key named after the field.
	 */
	public TjDot newTjDot;
	@Ignore
	public double lat;
	@Ignore
	public double lng;
	@Ignore
	public int show_type;
	public double distance;
	public String title;
	public String short_title;
	public String cover_tag;
	public String image;
	public long praises;
	public long watches;
	public long watching;
	public long current_heat;
	public long highest_heat;
	public long reposts;
	public long replies;
	public boolean favorited;
	@Ignore
	public boolean privacy;
	public String publishtime;
	public long publish_unix_time;
	public String location;
	public String location2;
	public String ip_location;
	public String position_list;
	public int width;
	public int height;
	public String ss_width;
	public String ss_height;
	public List<String> labels;
	public List<String> mentions;
	public List<String> sign;
	public String gift_wall;
	public String corner_big; //角标
	public String corner_small; //角标
	public String corner_full; //角标
	public String corner_full_big;
	public boolean extra_tag;
	public String live_cate;
	public String cate_icon;
	public String recommend;
	public String room_name;
	public String room_name_title;
	public String room_business;
	public String school;
	public Gift gift;
	public SongInfo songInfo;
	public String rtop;
	public boolean collected;
	public boolean is_trump;
	public String pr_type;
	public String corner_id;
	public String short_watch_label;
	public String short_watch_desc;
	public String short_watch_bg;
	public FeedFuncSwitchInfo funcSwitchInfo;

	public String reason;
	public String topic;
	public String title_img;
	public String rbottom_img;
	public String social_bg_ltop;
	public String pr_cover;

	public static final String TOP_MARK = "top";

	/**
	 * Relies on marks never being null. It starts as an empty list, parseJSON only ever swaps in a
	 * new list, and the Parcel constructor does not touch it, so a parcelled copy never reports
	 * top.
	 */
	public boolean isTop(){
		return marks.contains(TOP_MARK);
	}
	public List<String> marks = new ArrayList<>();


	public static final int POINTTYPE_NEWLOCAL = 1;
	public static final int POINTTYPE_QIANRENQIANMIAN = 2;
	public static final int POINTTYPE_UNKONW = 3;
	public static final int POINTTYPE_CITY = 4;

	/**
	 * parseJSON never sets pointType or showDistance, so they keep these defaults unless assigned
	 * elsewhere or restored from a Parcel.
	 */
	public int pointType = POINTTYPE_NEWLOCAL;
	public boolean showDistance;
	public boolean is_hide;
	public String fromPage;

	@Override
	public int describeContents() {
		return 0;
	}

	public BaseFocusFeed() {
		super();
	}

	/**
	 * Called as the last step of parseJSON with the same two objects, so an implementation can
	 * read or override any base field that is already filled in.
	 */
	protected abstract void parseSubJSON(final JSONObject json, final JSONObject feed);

	/**
	 * json is the outer entry and feed is its nested content object. Creation time, privacy,
	 * author, dot, coordinates, show_type, distance, the hide and trump flags, marks, gift and
	 * songInfo come from json, and the rest come from feed. Missing keys give the opt defaults: an
	 * empty string, 0 or false.
	 */
	protected void parseJSON(final JSONObject json, final JSONObject feed) {

		creatime = json.optString("creatime");
		privacy = json.optBoolean("privacy", false);

		// If the author conversion throws, newTjDot is skipped too and both keep their previous
		// values. The exception is swallowed so the rest of the entry still parses.
		try {
			author = JSONUtils.fromJson(AuchorBean.class, json.optString("author"));
			newTjDot = JSONUtils.fromJson(TjDot.class,json.optString("dot"));
		} catch (Exception e){

		}
		// With the explicit default, a missing coordinate reads as 0.0 rather than optDouble's
		// usual NaN.
		lat = json.optDouble("lat", 0);
		lng = json.optDouble("lng", 0);
		show_type = json.optInt("show_type");
		distance = json.optDouble("distance", 0);
		is_hide = json.optBoolean("is_hide");
		is_trump = json.optBoolean("is_trump");

		title = feed.optString("title");
		short_title = feed.optString("short_title");
		cover_tag = feed.optString("cover_tag");
		image = feed.optString("image");
		praises = feed.optLong("praises");
		watches = feed.optLong("watches");
		watching = feed.optLong("watching");
		current_heat = feed.optLong("current_heat");
		highest_heat = feed.optLong("highest_heat");
		reposts = feed.optLong("reposts");
		replies = feed.optLong("replies");
		collected = feed.optBoolean("collected");
		favorited = feed.optBoolean("favorited");
		publishtime = feed.optString("publishtime");
		publish_unix_time = feed.optLong("publish_unix_time");
		location = feed.optString("location");
		location2 = feed.optString("location2");
		ip_location = feed.optString("ip_location");
		position_list = feed.optString("position_list");
		width = feed.optInt("width");
		height = feed.optInt("height");
		ss_width = feed.optString("ss_width");
		ss_height = feed.optString("ss_height");
		pr_type = feed.optString("pr_type");
		short_watch_label = feed.optString("short_watch_label");
		short_watch_desc = feed.optString("short_watch_desc");
		short_watch_bg = feed.optString("short_watch_bg");
		pr_cover = feed.optString("pr_cover");

		// Each string list is only replaced when its array is present and non-empty; otherwise the
		// field keeps its prior value, which is null on a fresh object. Entries for which opt
		// returns null are skipped. mentions and sign below follow the same rule.
		final JSONArray labelsArray = feed.optJSONArray("labels");
		if (labelsArray != null) {
			final int n = labelsArray.length();
			if (n > 0) {
				labels = new ArrayList<String>();
				for (int i = 0; i < n; i++) {
					final String l = (String) labelsArray.opt(i);
					if (l != null) {
						labels.add(l);
					}
				}
			}
		}

		final JSONArray mentionsArray = feed.optJSONArray("mentions");
		if (mentionsArray != null) {
			final int n = mentionsArray.length();
			if (n > 0) {
				mentions = new ArrayList<String>();
				for (int i = 0; i < n; i++) {
					final String l = (String) mentionsArray.opt(i);
					if (l != null) {
						mentions.add(l);
					}
				}
			}
		}

		final JSONArray signArray = feed.optJSONArray("sign");
		if (signArray != null) {
			final int n = signArray.length();
			if (n > 0) {
				sign = new ArrayList<String>();
				for (int i = 0; i < n; i++) {
					final String l = (String) signArray.opt(i);
					if (l != null) {
						sign.add(l);
					}
				}
			}
		}
		gift_wall = feed.optString("gift_wall");
		corner_big = feed.optString("corner_big");
		corner_small = feed.optString("corner_small");
		corner_full = feed.optString("corner_full");
		corner_full_big = feed.optString("corner_full_big");
		extra_tag = feed.optBoolean("extra_tag");
		live_cate = feed.optString("live_cate");
		cate_icon = feed.optString("cate_icon");
		recommend = feed.optString("recommend");
		room_name = feed.optString("room_name");
		room_name_title = feed.optString("room_name_title");
		room_business = feed.optString("room_business");
		// gift and songInfo are converted from the outer json, unlike the surrounding fields,
		// which are read from feed.
		gift = JSONUtils.fromJson(Gift.class,json.optString("gift"));
		songInfo = JSONUtils.fromJson(SongInfo.class,json.optString("songInfo"));
		rtop = feed.optString("rtop");

		// allow_relateid_duplicate, and below slide_relate_type, guid_bottom_image and
		// prohibit_play_in_list, are inherited fields that are set here from feed.
		allow_relateid_duplicate = feed.optBoolean("allow_relateid_duplicate");

		// school is only assigned when an "extends" object exists; otherwise it keeps its prior
		// value.
		final JSONObject extendsObj = feed.optJSONObject("extends");
		if (extendsObj != null){
			school = extendsObj.optString("school");
		}

		funcSwitchInfo = JSONUtils.fromJson(FeedFuncSwitchInfo.class,feed.optString("func"));

		// Unlike the string lists above, marks is replaced whenever the array exists, even an
		// empty one, which clears earlier marks. Empty strings are dropped, so ["top", ""] gives
		// ["top"] and isTop then returns true.
		final JSONArray marksArray = json.optJSONArray("marks");
		if (marksArray != null) {
			List<String> marks = new ArrayList<>(marksArray.length());
			for (int i = 0, n = marksArray.length(); i < n; i++) {
				String mark = marksArray.optString(i);
				if (!TextUtils.isEmpty(mark)) {
					marks.add(mark);
				}
			}
			this.marks = marks;
		}

		reason = feed.optString("reason");
		topic = feed.optString("topic");
		title_img = feed.optString("title_img");
		rbottom_img = feed.optString("rbottom_img");
		social_bg_ltop = feed.optString("social_bg_ltop");
		corner_id = feed.optString("corner_id");
		slide_relate_type = feed.optString("slide_relate_type");
		guid_bottom_image = feed.optString("guid_bottom_image");
		prohibit_play_in_list = feed.optBoolean("prohibit_play_in_list");
		// Runs last so that subclass parsing sees every base field already set.
		parseSubJSON(json, feed);
	}

	/**
	 * Builds the nested "feed" object for toJSON. Android's JSONObject.put removes the key when
	 * the value is null, so null string fields are left out rather than written as null. Fields
	 * such as corner_full_big, pr_type, marks, reason and the short_watch_* values are not
	 * written, so parsing this output again leaves them at their defaults.
	 */
	protected JSONObject createFeedJSON() {
		JSONObject feed = new JSONObject();
		try {
			feed.put("relateid", relateid);
			feed.put("title", title);
			feed.put("image", image);
			feed.put("praises", praises);
			feed.put("watches", watches);
			feed.put("watching", watching);
			feed.put("current_heat", current_heat);
			feed.put("highest_heat", highest_heat);
			feed.put("reposts", reposts);
			feed.put("replies", replies);
			feed.put("favorited", favorited);
			feed.put("privacy", privacy);
			feed.put("short_title", short_title);
			feed.put("cover_tag", cover_tag);
			feed.put("publishtime", publishtime);
			feed.put("publish_unix_time", publish_unix_time);
			feed.put("location", location);
			feed.put("location2", location2);
			feed.put("ip_location", ip_location);
			feed.put("position_list", position_list);
			feed.put("width", width);
			feed.put("height", height);
			feed.put("ss_width", ss_width);
			feed.put("ss_height", ss_height);
			feed.put("gift_wall", gift_wall);
			feed.put("corner_big", corner_big);
			feed.put("corner_small", corner_small);
			feed.put("corner_full", corner_full);
			feed.put("corner_id", corner_id);
			feed.put("extra_tag", extra_tag);
			feed.put("live_cate", live_cate);
			feed.put("cate_icon", cate_icon);
			feed.put("recommend", recommend);
			feed.put("room_name", room_name);
			feed.put("room_name_title", room_name_title);
			feed.put("room_business", room_business);
			feed.put("rtop", rtop);
			feed.put("collected", collected);
			// Only a non-empty school produces the "extends" object, and it is written under the
			// same nested key that parseJSON reads.
			if(!TextUtils.isEmpty(school)){
				JSONObject flags = new JSONObject();
				flags.put("school", school);
				feed.put("extends", flags);
			}

			// A null or empty list is left out rather than written as an empty array; mentions and
			// sign follow the same rule.
			if(labels != null && labels.size()>0) {
				JSONArray contentsArray = new JSONArray();
				for(String item :labels) {
					contentsArray.put(item);
				}
				feed.put("labels", contentsArray);
			}

			if(mentions != null && mentions.size()>0) {
				JSONArray contentsArray = new JSONArray();
				for(String item :mentions) {
					contentsArray.put(item);
				}
				feed.put("mentions", contentsArray);
			}

			if(sign != null && sign.size()>0) {
				JSONArray contentsArray = new JSONArray();
				for(String item :sign) {
					contentsArray.put(item);
				}
				feed.put("sign", contentsArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * Produces the outer object: type, creatime, coordinates and the hide flag (under the key
	 * "is_hidden") at the top level, the author as converted by JSONUtils, and the nested feed
	 * from createFeedJSON. On a JSONException the trace is printed and the partly filled object is
	 * still returned.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("creatime", creatime);
			json.put("lat", lat);
			json.put("lng", lng);
			json.put("is_hidden", is_hide);

			if (author != null) {
				json.put("author", JSONUtils.toJson(author));
			}

			json.put("feed", createFeedJSON());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	@Override
	public String getAuthorId() {
		if (author != null) {
			return (author.getUid() != null) ? author.getUid() : "";
		} else {
			return super.getAuthorId();
		}
	}

	/**
	 * False when there is no author or the author has no uid. A null uid argument also gives
	 * false, since equals(null) is false.
	 */
	public boolean isHis(String uid) {
		return author != null && author.uid != null && author.uid.equals(uid);
	}

	/**
	 * True for any room_business that begins with "person", for example "personal". A null or
	 * empty value gives false.
	 */
	public boolean isPersonalRoom() {
		if (TextUtils.isEmpty(room_business)) {
			return false;
		}
		return room_business.startsWith("person");
	}

	/**
	 * Maps the placeholder value "未知星球" to an empty string, so hasLocation treats it as no
	 * location. Any other value, including null, passes through unchanged.
	 */
	public String getLocation2() {
		if("未知星球".equals(location2)) {
			return "";
		} else {
			return location2;
		}
	}

	public boolean hasLocation() {
		// A forward reports its origin's location, not its own, when the origin is present.
		if (this instanceof ForwardFeed && ((ForwardFeed)this).origin != null) {
			return !TextUtils.isEmpty(((ForwardFeed)this).origin.getLocation2());
		} else {
			return !TextUtils.isEmpty(this.getLocation2());
		}
	}



	public String getPositionList() {
		return position_list;
	}

	public String getIpLocation() {
		return ip_location;
	}

	/**
	 * For a forward that has an origin, returns the origin's raw location field, not location2.
	 */
	public String getLocationText() {
		if (this instanceof ForwardFeed && ((ForwardFeed)this).origin != null) {
			return  ((ForwardFeed)this).origin.location;
		}
		return location;
	}

	/**
	 * A forward whose origin is null reports its own type.
	 */
	public int getRealType() {
		if (this instanceof ForwardFeed && ((ForwardFeed)this).origin != null) {
			return ((ForwardFeed)this).origin.type;
		}
		return this.type;
	}

	/**
	 * Delegates to ForwardFeed.isOriginDeleted. It is false for every other feed type.
	 */
	public boolean isForwardAndOriginDeleted() {
		return this instanceof ForwardFeed && ((ForwardFeed)this).isOriginDeleted();
	}

	/**
	 * True for an image feed with at least two images, or for a forward whose direct origin is
	 * such a feed. One image, a null list or any other feed type gives false.
	 */
	public boolean isForwardMultiImage() {
		if (this instanceof ImageFeed) {
			return ((ImageFeed)this).images != null && ((ImageFeed)this).images.size() > 1;
		} else if (this instanceof ForwardFeed) {
			BaseFocusFeed origin = ((ForwardFeed)this).origin;
			if (origin instanceof ImageFeed) {
				return ((ImageFeed)origin).images != null && ((ImageFeed)origin).images.size() > 1;
			}
		}
		return false;
	}

	/**
	 * Unwraps one level only: a forward's origin is returned as it is, and a forward without an
	 * origin returns itself.
	 */
	public BaseFocusFeed getRealFeed() {
		if (this instanceof ForwardFeed) {
			if (((ForwardFeed)this).origin != null) {
				return ((ForwardFeed)this).origin;
			}
		}
		return this;
	}

	/**
	 * Uses the same one-level unwrapping as getRealFeed, but returns the watches count.
	 */
	public long getRealWatch() {
		if (this instanceof ForwardFeed) {
			if (((ForwardFeed)this).origin != null) {
				return ((ForwardFeed)this).origin.watches;
			}
		}
		return this.watches;
	}

	/**
	 * 如果是转发，则返回转发的上一层feed的image
	 */
	public String getRealImage() {
		if (this instanceof ForwardFeed) {
			if (((ForwardFeed)this).origin != null) {
				return ((ForwardFeed)this).origin.image;
			}
		}
		return this.image;
	}

	public boolean canShowMoment() {
		return false;
	}

	/**
	 * Rebuilds a feed from a Parcel by dispatching on its leading type int.
	 */
	public static final Parcelable.Creator<BaseFocusFeed> CREATOR = new Parcelable.Creator<BaseFocusFeed>() {

		@Override
		public BaseFocusFeed createFromParcel(Parcel source) {
			return getBaseFocusFeedClass(source);
		}

		@Override
		public BaseFocusFeed[] newArray(int size) {
			return new BaseFocusFeed[size];
		}
	};

	/**
	 * Reads the first int as the feed type and passes the rest of the parcel to the matching
	 * subclass constructor: 1 live, 2 replay, 3 image, 4 video, 5 forward, 20 web dynamic. Any
	 * other value returns null, with only that int consumed.
	 */
	public static BaseFocusFeed getBaseFocusFeedClass(Parcel source) {
		BaseFocusFeed feed = null;

		int type = source.readInt();
		switch (type) {
			case 1:
				feed = new LiveFeed(source, type);
				break;
			case 4:
				feed = new VideoFeed(source, type);
				break;
			case 3:
				feed = new ImageFeed(source, type);
				break;
			case 2:
				feed = new ReplayFeed(source, type);
				break;
			case 5:
				feed = new ForwardFeed(source, type);
				break;
			case 20:
				feed = new WebDynamicFeed(source, type);
				break;
		}

		return feed;
	}

	/**
	 * The creator has already consumed the type int, so after the field reads the type is assigned
	 * here from the value that was passed in.
	 */
	protected BaseFocusFeed(Parcel in, int type) {
		this(in);
		this.type = type;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, after the base class's own fields. Adding,
	 * removing or reordering a field on one side but not the other misaligns every later read.
	 * Fields not read here, such as marks, funcSwitchInfo, reason and topic, come back at their
	 * initial values.
	 */
	protected BaseFocusFeed(Parcel in) {
		super(in);

		creatime = in.readString();
		author = in.readParcelable(AuchorBean.class.getClassLoader());
		newTjDot = in.readParcelable(TjDot.class.getClassLoader());
		lat = in.readDouble();
		lng = in.readDouble();
		show_type = in.readInt();
		distance = in.readDouble();
		title = in.readString();
		short_title = in.readString();
		cover_tag = in.readString();
		image = in.readString();
		praises = in.readLong();
		watches = in.readLong();
		watching = in.readLong();
		current_heat = in.readLong();
		highest_heat = in.readLong();
		reposts = in.readLong();
		replies = in.readLong();
		// Booleans travel as one byte each, 1 for true and 0 for false.
		favorited = in.readByte() != 0;
		privacy = in.readByte() != 0;
		publishtime = in.readString();
		publish_unix_time = in.readLong();
		location = in.readString();
		location2 = in.readString();
		ip_location = in.readString();
		position_list = in.readString();
		width = in.readInt();
		height = in.readInt();
		ss_width = in.readString();
		ss_height = in.readString();
		// A null list written by writeStringList is read back as null, not as an empty list.
		labels = in.createStringArrayList();
		mentions = in.createStringArrayList();
		sign = in.createStringArrayList();
		gift_wall = in.readString();
		corner_big = in.readString();
		corner_small = in.readString();
		corner_full = in.readString();
		corner_full_big = in.readString();
		extra_tag = in.readByte() != 0;
		live_cate = in.readString();
		cate_icon = in.readString();
		recommend = in.readString();
		room_name = in.readString();
		room_name_title = in.readString();
		room_business = in.readString();
		school = in.readString();
		pointType = in.readInt();
		showDistance = in.readByte() != 0;
		is_hide = in.readByte() != 0;
		gift = in.readParcelable(Gift.class.getClassLoader());
		songInfo = in.readParcelable(SongInfo.class.getClassLoader());
		rtop = in.readString();
		collected = in.readByte() != 0;
		is_trump = in.readByte() != 0;
		pr_type = in.readString();
		corner_id = in.readString();
		short_watch_label = in.readString();
		short_watch_desc = in.readString();
		short_watch_bg = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(creatime);
		dest.writeParcelable(author, flags);
		dest.writeParcelable(newTjDot,flags);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeInt(show_type);
		dest.writeDouble(distance);
		dest.writeString(title);
		dest.writeString(short_title);
		dest.writeString(cover_tag);
		dest.writeString(image);
		dest.writeLong(praises);
		dest.writeLong(watches);
		dest.writeLong(watching);
		dest.writeLong(current_heat);
		dest.writeLong(highest_heat);
		dest.writeLong(reposts);
		dest.writeLong(replies);
		dest.writeByte(favorited ? (byte) 1 : (byte) 0);
		dest.writeByte(privacy ? (byte) 1 : (byte) 0);
		dest.writeString(publishtime);
		dest.writeLong(publish_unix_time);
		dest.writeString(location);
		dest.writeString(location2);
		dest.writeString(ip_location);
		dest.writeString(position_list);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(ss_width);
		dest.writeString(ss_height);
		dest.writeStringList(labels);
		dest.writeStringList(mentions);
		dest.writeStringList(sign);
		dest.writeString(gift_wall);
		dest.writeString(corner_big);
		dest.writeString(corner_small);
		dest.writeString(corner_full);
		dest.writeString(corner_full_big);
		dest.writeByte(extra_tag ? (byte) 1 : (byte) 0);
		dest.writeString(live_cate);
		dest.writeString(cate_icon);
		dest.writeString(recommend);
		dest.writeString(room_name);
		dest.writeString(room_name_title);
		dest.writeString(room_business);
		dest.writeString(school);
		dest.writeInt(pointType);
		dest.writeByte(showDistance ? (byte) 1 : (byte) 0);
		dest.writeByte(is_hide ? (byte) 1: (byte) 0);
		dest.writeParcelable(gift, flags);
		dest.writeParcelable(songInfo, flags);
		dest.writeString(rtop);
		dest.writeByte(collected ? (byte) 1 : (byte) 0);
		dest.writeByte(is_trump ? (byte) 1 : (byte) 0);
		dest.writeString(pr_type);
		dest.writeString(corner_id);
		dest.writeString(short_watch_label);
		dest.writeString(short_watch_desc);
		dest.writeString(short_watch_bg);
	}

	/**
	 * Adapter that lets IParser users go through parseBaseFocusFeed.
	 */
	public static final class FocusFeedParser
			implements IParser<BaseFocusFeed> {

		@Override
		public BaseFocusFeed parse(final JSONObject json) {
			return BaseFocusFeed.parseBaseFocusFeed(json);
		}
	}

	/**
	 * Returns null for a null input, for a missing type (optInt then gives 0), or for any type
	 * other than 1–5, 16, 17, 18, 20 and 25.
	 */
	public static BaseFocusFeed parseBaseFocusFeed(final JSONObject json) {
		if (json == null) {
			return null;
		}
		BaseFocusFeed feed = null;
		final int type = json.optInt("type");

		switch (type) {
			case 1:
				feed = LiveFeed.fromJSON(json);
				break;
			case 2:
				feed = ReplayFeed.fromJSON(json);
				break;
			case 4:
				feed = VideoFeed.fromJSON(json);
				break;
			case 3:
				feed = ImageFeed.fromJSON(json);
				break;
			case 5:
				feed = ForwardFeed.fromJSON(json);
				break;
			case 16:
				feed = VoteFeed.Companion.fromJSON(json);
				break;
			case 17:
				feed = TextFeed.fromJSON(json);
				break;
			case 18:
				feed = HeadLineFeed.fromJSON(json);
				break;
			case 20:
				feed = WebDynamicFeed.fromJSON(json);
				break;
			case 25:
				feed = VoiceFeed.fromJSON(json);
				break;
		}

		// Runs after the factory, so relateid from the nested "feed" object overrides whatever the
		// factory set. When that object is absent, the factory's value stays.
		JSONObject feedObj = json.optJSONObject("feed");
		if(feedObj != null && feed != null){
			feed.relateid = feedObj.optString("relateid");
		}

		return feed;
	}
}
