/*
 * Holds a party info bean plus a mixed list of sub feeds built from the "feed_data" array.
 * fromJSON sends entries of type 40 to ActivityInfo.fromJSONToSubFeed and all other entries to
 * PopularPartyItemLiveFeed's parser, keeping the array order. The bean and the list go through
 * parcels after the base-class fields, using writeParcelable and writeTypedList.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopularPartyListLiveFeed extends BaseFeed {
     public PopularPartyInfoBean attr;
     /**
      * Null when the JSON has no feed_data array or the array is empty.
      */
     public @Nullable List<BaseFeed> feed_data;
     /**
      * Starts at 0; no code in this class changes it.
      */
     public int lastPagePositionInFeedList = 0;

     public PopularPartyListLiveFeed() {

     }
     public static PopularPartyListLiveFeed fromJSON(JSONObject json) {
          if (json == null) {
               return null;
          }
          PopularPartyListLiveFeed feed = new PopularPartyListLiveFeed();
          JSONObject attrJSON = json.optJSONObject("attr");
          if (attrJSON != null) {
               PopularPartyInfoBean attrBean = PopularPartyInfoBean.CREATOR.fromJSON(attrJSON);
               feed.attr = attrBean;
          }

          JSONArray feed_data = json.optJSONArray("feed_data");
          if (feed_data != null && feed_data.length() > 0) {
               feed.feed_data = new ArrayList<>();
               for (int i = 0; i < feed_data.length(); i++) {
                    JSONObject obj = feed_data.optJSONObject(i);
                    if (obj != null) {
                         int type = obj.optInt("type");
                         // activity entries are parsed as sub feeds
                         if(type == 40){
                              // The sub feed is added as returned and the loop moves on, so these
                              // entries never reach the item parser below.
                              feed.feed_data.add(ActivityInfo.fromJSONToSubFeed(obj));
                              continue;
                         }
                         // Entries for which this parser returns null are skipped.
                         PopularPartyItemLiveFeed liveFeed = PopularPartyItemLiveFeed.CREATOR.fromJSON(obj);
                         if (liveFeed != null) {
                              feed.feed_data.add(liveFeed);
                         }
                    }
               }
          }
          return feed;
     }

     @Override
     public boolean filterLiveFeed() {
          return true;
     }

     @Override
     public int describeContents() {
          return 0;
     }

     /**
      * Reads attr and then feed_data, the order writeToParcel writes them after the base fields;
      * this method does not read the base fields itself.
      */
     public void readFromParcel(Parcel parcel) {
          attr = parcel.readParcelable(PopularPartyInfoBean.class.getClassLoader());
          feed_data = parcel.createTypedArrayList(BaseFeed.CREATOR);
     }

     @Override
     public void writeToParcel(Parcel dest, int flags) {
          super.writeToParcel(dest, flags);
          dest.writeParcelable(attr, flags);
          dest.writeTypedList(feed_data);
     }

     protected PopularPartyListLiveFeed(Parcel in) {
          super(in);
          // Reads after the base fields, in the same order writeToParcel writes attr and
          // feed_data.
          attr = in.readParcelable(PopularPartyInfoBean.class.getClassLoader());
          feed_data = in.createTypedArrayList(BaseFeed.CREATOR);
     }

     public static final Creator<PopularPartyListLiveFeed> CREATOR = new Creator<PopularPartyListLiveFeed>() {
          @Override
          public PopularPartyListLiveFeed createFromParcel(Parcel in) {
               return new PopularPartyListLiveFeed(in);
          }

          @Override
          public PopularPartyListLiveFeed[] newArray(int size) {
               return new PopularPartyListLiveFeed[size];
          }
     };
}
