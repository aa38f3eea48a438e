/*
 * Parses a room feed with an attr info object and a list of items taken from the text of
 * feed_data, and passes both through a Parcel after the BaseFeed part.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PalRoomFeed extends BaseFeed {
   public PalRoomInfoBean attr;
   public List<PalRoomFeedListItemBean> feed_data;

   public static final Parcelable.Creator<PalRoomFeed> CREATOR = new Parcelable.Creator<PalRoomFeed>() {
      @Override
      public PalRoomFeed createFromParcel(Parcel parcel) {
         return new PalRoomFeed(parcel);
      }

      @Override
      public PalRoomFeed[] newArray(int size) {
         return new PalRoomFeed[size];
      }
   };

   public PalRoomFeed() {
   }

   /**
    * Returns null only for a null json. A missing feed_data key makes getString throw; the
    * exception is caught and printed, so the feed still comes back with attr set when present and
    * feed_data null. An empty feed_data string also leaves feed_data null.
    */
   public static PalRoomFeed fromJSON(JSONObject json) {
      if (json == null) {
         return null;
      }
      PalRoomFeed feed = new PalRoomFeed();
      try {
         JSONObject attr = json.optJSONObject("attr");

         if (attr != null) {
            feed.attr = PalRoomInfoBean.CREATOR.fromJSON(attr);
         }

         String listStr = json.getString("feed_data");
         if(!listStr.isEmpty())
            feed.feed_data = JSONUtils.fromJsonArray(PalRoomFeedListItemBean[].class, listStr);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return feed;
   }

   /**
    * Reads attr, then the item list, from the parcel's current position, in the order
    * writeToParcel writes them after the BaseFeed part.
    */
   public void readFromParcel(Parcel parcel) {
      this.attr  = (PalRoomInfoBean)parcel.readParcelable(PalRoomInfoBean.class.getClassLoader());
      this.feed_data = parcel.createTypedArrayList(PalRoomFeedListItemBean.CREATOR);
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      super.writeToParcel(parcel, i);
      parcel.writeParcelable(this.attr, i);
      parcel.writeTypedList(this.feed_data);
   }

   protected PalRoomFeed(Parcel in) {
      super(in);
      this.attr = (PalRoomInfoBean)in.readParcelable(PalRoomInfoBean.class.getClassLoader());
      this.feed_data = in.createTypedArrayList(PalRoomFeedListItemBean.CREATOR);
   }

   @Override
   public int describeContents() {
      return 0;
   }
}
