/*
 * Turns a feed JSON object into a list of tag banner items and carries that list across Parcels.
 * fromJSON picks its source array by whether "tags" is present, keeps only the items that parse to
 * non-null, and never lets a JSONException reach its caller. isValidTagsBannerFeed then tells
 * whether enough named tags arrived. Parcel writes put the base feed fields first and the tag list
 * last, and both Parcel constructors read them back in that order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TagsBannerFeed extends BaseFeed {
	public List<TagBannerItem> tags;

	public TagsBannerFeed() {
	}

	/**
	 * If "tags" is an array, the JSON's own "type" is used; otherwise type is forced to 21 and
	 * "hotList" is read. When neither array exists, getJSONArray throws and the catch logs it, so
	 * a feed with type 21 and null tags is returned.
	 */
	public static TagsBannerFeed fromJSON(JSONObject jSONObject) {
		TagsBannerFeed feed = new TagsBannerFeed();
		JSONArray tagsJsonArray;

		try {

			if (jSONObject.optJSONArray("tags") != null) {
				feed.type =  jSONObject.optInt("type");
				tagsJsonArray = jSONObject.getJSONArray("tags");
			} else {
				feed.type = 21;
				tagsJsonArray =  jSONObject.getJSONArray("hotList");
			}

			// An empty array leaves tags null rather than empty, which isValidTagsBannerFeed
			// treats as invalid.
			if (tagsJsonArray !=null && tagsJsonArray.length() > 0) {
				feed.tags = new ArrayList<TagBannerItem>();

				for (int i = 0; i < tagsJsonArray.length(); i++) {
					TagBannerItem item = TagBannerItem
							.fromJson((JSONObject) tagsJsonArray.get(i));
					if (item != null) {
						feed.tags.add(item);
					}
				}
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return feed;
	}

	/**
	 * Needs at least tagCount tags with a non-empty name. Example: tagCount 3 with four tags, one
	 * of them unnamed, counts 3 and returns true; with two unnamed it counts 2 and returns false.
	 */
	public boolean isValidTagsBannerFeed(int tagCount) {
		if (tags == null || tags.size() < tagCount) {
			return false;
		} else {
			int count = 0;

			for (TagBannerItem tag : this.tags) {
				if (!TextUtils.isEmpty(tag.name))
					count++;
			}
			if (count < tagCount) {
				return false;
			} else if (count >= tagCount) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "TagsBannerFeed{" +
				"tags=" + tags +
				", type=" + type +
				", relateid='" + relateid + '\'' +
				", fromWhere='" + fromWhere + '\'' +
				", tjdot='" + tjdot + '\'' +
				", allow_relateid_duplicate=" + allow_relateid_duplicate +
				", styleClass=" + styleClass +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(this.tags);
	}

	public static final Parcelable.Creator<TagsBannerFeed> CREATOR = new Parcelable.Creator<TagsBannerFeed>() {
		public TagsBannerFeed createFromParcel(Parcel source) {
			return new TagsBannerFeed(source, source.readInt());
		}

		public TagsBannerFeed[] newArray(int size) {
			return new TagsBannerFeed[size];
		}
	};

	protected TagsBannerFeed(Parcel in) {
		super(in);
		this.tags = in.createTypedArrayList(TagBannerItem.CREATOR);
	}

	public TagsBannerFeed(Parcel in, int type) {
		super(in);
		this.type = type;
		this.tags = in.createTypedArrayList(TagBannerItem.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adapter that lets IParser-based code build this feed through fromJSON.
	 */
	public static final class TagsBannerFeedParser implements IParser<TagsBannerFeed> {
		@Override
		public TagsBannerFeed parse(JSONObject json) {
			return fromJSON(json);
		}
	}
}
