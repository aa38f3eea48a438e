/*
 * Represents a PK entry in a feed: an icon, left and right background images and two or more live
 * feeds, plus the relateid of each side kept in listRelateids. fromJSON builds it from pk_feeds
 * and returns null unless at least two items parse. writeToParcel and the Parcel constructor
 * exchange the same fields in the same order after the BaseFeed part.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PKListLiveFeed extends BaseFeed {
   public String pkIcon;
   public String pkBackgroundLeft;
   public String pkBackgroundRight;
   public List<LiveFeed> pkFeeds;

   /**
    * Filled in step with pkFeeds during fromJSON, so index i here is the relateid of
    * pkFeeds.get(i); getListRelateid returns this same list, not a copy.
    */
   public List<String> listRelateids = new ArrayList<>();
   public static final Parcelable.Creator<PKListLiveFeed> CREATOR = new Parcelable.Creator<PKListLiveFeed>() {
      @Override
      public PKListLiveFeed createFromParcel(Parcel parcel) {
         return new PKListLiveFeed(parcel);
      }

      @Override
      public PKListLiveFeed[] newArray(int size) {
         return new PKListLiveFeed[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public List<String> getListRelateid() {
      return listRelateids;
   }
   @Override
   public boolean filterLiveFeed() {
      return true;
   }

   public PKListLiveFeed() {
      type = 43;
   }

   public static PKListLiveFeed fromJSON(JSONObject json) {
      if (json == null) {
         return null;
      } else {
         PKListLiveFeed feed = null;
         JSONArray array = json.optJSONArray("pk_feeds");
         // A one-item array is rejected before any parsing; with two or more items each entry goes
         // through PKItemLiveFeed.CREATOR, and non-object or unparsable entries are skipped.
         if (array != null && array.length() > 1) {
            feed = new PKListLiveFeed();
            feed.pkIcon = json.optString("pk_icon");
            feed.pkBackgroundLeft = json.optString("pk_background_left");
            feed.pkBackgroundRight = json.optString("pk_background_right");
            feed.pkFeeds = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
               JSONObject pkItemObject = array.optJSONObject(i);
               if (pkItemObject != null) {
                  LiveFeed pkItemLiveFeed = (LiveFeed)PKItemLiveFeed.CREATOR.fromJSON(pkItemObject);
                  if (pkItemLiveFeed != null) {
                     feed.pkFeeds.add(pkItemLiveFeed);
                     feed.listRelateids.add(pkItemLiveFeed.relateid);
                  }
               }
            }
         }
         // a PK needs at least two sides
         if (feed != null && feed.pkFeeds != null && feed.pkFeeds.size() >= 2){
            // Worked case: 3 entries with one unparsable leave 2 sides and the feed is returned; 2
            // entries with one unparsable leave 1 side and the result is null.
            return feed;
         } else {
            return null;
         }

      }
   }

   /**
    * Reads the three strings and the feed list from the parcel's current position, without the
    * BaseFeed part.
    */
   public void readFromParcel(Parcel parcel) {
      this.pkIcon = parcel.readString();
      this.pkBackgroundLeft = parcel.readString();
      this.pkBackgroundRight = parcel.readString();
      this.pkFeeds = parcel.createTypedArrayList(LiveFeed.CREATOR);
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      super.writeToParcel(parcel, i);
      parcel.writeString(this.pkIcon);
      parcel.writeString(this.pkBackgroundLeft);
      parcel.writeString(this.pkBackgroundRight);
      parcel.writeTypedList(this.pkFeeds);
      parcel.writeStringList(this.listRelateids);
   }

   /**
    * The list is read with PKItemLiveFeed.CREATOR and copied into a new ArrayList because a
    * List<PKItemLiveFeed> cannot be assigned to List<LiveFeed>; a null list stays null.
    */
   protected PKListLiveFeed(Parcel in) {
      super(in);

      this.pkIcon = in.readString();
      this.pkBackgroundLeft = in.readString();
      this.pkBackgroundRight = in.readString();
      List<PKItemLiveFeed> items = in.createTypedArrayList(PKItemLiveFeed.CREATOR);
      this.pkFeeds = items == null ? null : new ArrayList<LiveFeed>(items);
      this.listRelateids = in.createStringArrayList();
   }
}
