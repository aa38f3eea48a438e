/*
 * Holds one page of a new-user live feed: a name, paging values (offset, total, more), a hot
 * position, the parsed feeds and an optional recommend count. fromJSON builds it from a response
 * object. It reads settings.position and config.immersiveLive.isDistributeUser and stamps that
 * flag onto every feed it keeps, and NewUserLiveParser reaches the same method through IParser.
 * The object also travels through a Parcel, where writeToParcel and the Parcel constructor must
 * keep the same field order after the BaseStoreData part. FeedEmptyRecommend carries only a num,
 * parsed and parcelled on its own.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewUserLiveData extends BaseStoreData {
   public String name;
   public String offset;
   public String total;
   public boolean more;
   /**
    * Stays null when the response has no settings object.
    */
   public String hotPosition;
   public List<BaseFeed> feeds;
   public NewUserLiveData.FeedEmptyRecommend recommend;
   public static final Parcelable.Creator<NewUserLiveData> CREATOR = new Parcelable.Creator<NewUserLiveData>() {
      @Override
      public NewUserLiveData createFromParcel(Parcel parcel) {
         return new NewUserLiveData(parcel);
      }

      @Override
      public NewUserLiveData[] newArray(int size) {
         return new NewUserLiveData[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   public NewUserLiveData() {
   }

   public static NewUserLiveData fromJSON(JSONObject data) {
      NewUserLiveData nuld = new NewUserLiveData();
      nuld.offset = data.optString("offset");
      nuld.name = data.optString("name");
      nuld.total = data.optString("total");
      nuld.more = data.optBoolean("more");
      JSONObject settings = data.optJSONObject("settings");
      if (settings != null) {
         nuld.hotPosition = settings.optString("position");
      }

      // Defaults to 0 when config or config.immersiveLive is absent; the same value is then copied
      // onto every parsed feed below.
      int isDisUser = 0;
      JSONObject config = data.optJSONObject("config");
      if (config != null) {
         JSONObject immersiveLive = config.optJSONObject("immersiveLive");
         if (immersiveLive != null) {
            isDisUser = immersiveLive.optInt("isDistributeUser");
         }
      }

      // feeds stays null, not an empty list, when the key is missing. Entries that
      // BaseFeed.fromJSON turns into null are skipped, so with 5 entries and 1 rejected the list
      // holds 4.
      JSONArray feeds = data.optJSONArray("feeds");
      if (feeds != null) {
         int count = feeds.length();
         ArrayList<BaseFeed> list = new ArrayList();

         for(int i = 0; i < count; ++i) {
            BaseFeed item = BaseFeed.fromJSON((JSONObject)feeds.opt(i));
            if (item != null) {
               item.isDistributeUser = isDisUser;
               list.add(item);
            }
         }

         nuld.feeds = list;
      }

      // recommend is null when the response has no recommend object.
      nuld.recommend = NewUserLiveData.FeedEmptyRecommend.fromJSON(data.optJSONObject("recommend"));
      return nuld;
   }

   /**
    * Parses a bare feed array the same way as the loop in fromJSON but leaves isDistributeUser
    * untouched; returns null for a null array and an empty list for an empty one.
    */
   public static List<BaseFeed> parseFeeds(JSONArray json) {
      if (json == null) {
         return null;
      } else {
         ArrayList list = new ArrayList();
         int length = json.length();

         for(int i = 0; i < length; ++i) {
            BaseFeed feed = BaseFeed.fromJSON((JSONObject)json.opt(i));
            if (feed != null) {
               list.add(feed);
            }
         }

         return list;
      }
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      // The superclass part goes first here, and the Parcel constructor calls super(in) first, so
      // both sides must keep this order: offset, name, total, more as one byte, hotPosition,
      // feeds, recommend.
      super.writeToParcel(parcel, i);
      parcel.writeString(this.offset);
      parcel.writeString(this.name);
      parcel.writeString(this.total);
      parcel.writeByte((byte)(this.more ? 1 : 0));
      parcel.writeString(this.hotPosition);
      parcel.writeTypedList(this.feeds);
      parcel.writeParcelable(this.recommend, i);
   }

   /**
    * Only the fields declared in this class are copied; feeds and recommend are the same objects
    * as in model, so a change to the list shows in both instances.
    */
   public NewUserLiveData(NewUserLiveData model) {
      this.offset = model.offset;
      this.name = model.name;
      this.total = model.total;
      this.more = model.more;
      this.hotPosition = model.hotPosition;
      this.feeds = model.feeds;
      this.recommend = model.recommend;
   }

   protected NewUserLiveData(Parcel in) {
      super(in);
      this.offset = in.readString();
      this.name = in.readString();
      this.total = in.readString();
      this.more = in.readByte() != 0;
      this.hotPosition = in.readString();
      this.feeds = in.createTypedArrayList(BaseFeed.CREATOR);
      // Comes back null when writeToParcel wrote a null recommend.
      this.recommend = (NewUserLiveData.FeedEmptyRecommend)in.readParcelable(NewUserLiveData.FeedEmptyRecommend.class.getClassLoader());
   }

   /**
    * Lets code that works through IParser build a NewUserLiveData via fromJSON.
    */
   public static class NewUserLiveParser implements IParser<NewUserLiveData> {
      public NewUserLiveParser() {
      }

      @Override
      public NewUserLiveData parse(JSONObject object) {
         return (NewUserLiveData) NewUserLiveData.fromJSON(object);
      }
   }

   public static class FeedEmptyRecommend implements Parcelable {
      public int num;
      public static final Parcelable.Creator<NewUserLiveData.FeedEmptyRecommend> CREATOR = new Parcelable.Creator<NewUserLiveData.FeedEmptyRecommend>() {
         @Override
         public NewUserLiveData.FeedEmptyRecommend createFromParcel(Parcel parcel) {
            return new NewUserLiveData.FeedEmptyRecommend(parcel);
         }

         @Override
         public NewUserLiveData.FeedEmptyRecommend[] newArray(int size) {
            return new NewUserLiveData.FeedEmptyRecommend[size];
         }
      };

      @Override
      public int describeContents() {
         return 0;
      }

      public FeedEmptyRecommend() {
      }

      /**
       * Returns null for a null object; otherwise num is 0 when the key is missing or cannot be
       * read as a number.
       */
      public static NewUserLiveData.FeedEmptyRecommend fromJSON(JSONObject obj) {
         if (obj == null) {
            return null;
         } else {
            NewUserLiveData.FeedEmptyRecommend model = new NewUserLiveData.FeedEmptyRecommend();
            model.num = obj.optInt("num");
            return model;
         }
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
         // This single int is the only value the Parcel constructor reads back.
         dest.writeInt(this.num);
      }

      protected FeedEmptyRecommend(Parcel in) {
         this.num = in.readInt();
      }
   }
}
