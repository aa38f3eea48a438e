/*
 * Parcelable feed item for a notice, built from the author, forecast and optional repost JSON
 * sub-objects. When the forecast has no repost count, the repost's count is used in its place.
 */
package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FeedNotice implements Parcelable {
    public int feedType;
    public int sortIndex;
    public AnchorLib author;
    public ForecastLib forecast;
    public RepostLib repost;

    public FeedNotice() {

    }

    /**
     * feedType and sortIndex are not set from JSON; a null json leaves every object field null.
     */
    public FeedNotice(JSONObject json) {
        if (json != null) {
            JSONObject jobjAuthor = json.optJSONObject("author");
            JSONObject jobjForecast = json.optJSONObject("forecast");
            JSONObject jobjRepost = json.optJSONObject("repost");
            this.author = new AnchorLib(jobjAuthor);
            this.forecast = new ForecastLib(jobjForecast);
            // repost stays null when the JSON has no repost object, and forecast.repostTimes is
            // then left alone.
            if (jobjRepost != null) {
            	this.repost = new RepostLib(jobjRepost);
            	// Example: forecast repostTimes 0 and repost times 7 give 7; a nonzero forecast
            	// value is kept.
            	if(this.forecast.repostTimes == 0 ){
            		this.forecast.repostTimes = this.repost.times;
            	}
            }
        }
    }

    public FeedNotice(Parcel in) {
    	// Field order must match writeToParcel exactly; a null repost is written and read back as
    	// null.
    	feedType = in.readInt();
    	sortIndex = in.readInt();
        author= in.readParcelable(AnchorLib.class.getClassLoader());
        forecast= in.readParcelable(ForecastLib.class.getClassLoader());
        repost= in.readParcelable(RepostLib.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(feedType);
    	dest.writeInt(sortIndex);
        dest.writeParcelable(author, flags);
        dest.writeParcelable(forecast, flags);
        dest.writeParcelable(repost, flags);
    }

    public static final Parcelable.Creator<FeedNotice> CREATOR = new FeedNoticeCreator();
}
