/*
 * Holds settings for a live-watch guide. parse reads popup mode, duration, weight, seat and source
 * tags from the push JSON, with the string values defaulting to empty. A DialogInfo describes what
 * to show and a LiveGuideBarListener receives the guide's show, click, dismiss and release calls.
 * The class declares no CREATOR, unlike the other push beans.
 */
package com.bralefen.push.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.feed.LiveFeed;

import org.json.JSONObject;

public class PushNewUserWatchLiveNewBean extends BasePushMessage {
    /**
     * Seat value that isFloat treats as the floating placement.
     */
    private static int SEAT_FLOAT = 4;
    public boolean autoWatch;
    public int fullUser;
    public int duration;
    public int weight;
    public int seat;
    /**
     * Hides the tag field of the base class; parse leaves it empty, never null, when the key is
     * absent.
     */
    public String tag = "";
    public String from = "";
    public String joinFrom = "";
    public boolean isSend = false;

    /**
     * Not filled by parse.
     */
    public DialogInfo dialogInfo;

    /**
     * Not filled by parse and not part of any serialized form.
     */
    public LiveGuideBarListener listener;

    public PushNewUserWatchLiveNewBean() {
        super();
    }

    public static class DialogInfo implements Parcelable {

        public boolean isFloat;
        public String uniqueId;
        public String headerUrl;
        public String userName;
        public String guid_bottom_image;
        public String short_watch_bg;
        public String short_watch_desc;
        public String short_watch_label;
        public String tag;
        public int marginBottom;
        public LiveFeed feed;


        public boolean isFloatWindow() {
            return isFloat;
        }

        public boolean isLive() {
            // Both isLive and isWebp need a feed; a null feed makes each false.
            return feed != null && TextUtils.equals(feed.slide_relate_type, "live");
        }

        public boolean isWebp() {
            return feed != null && TextUtils.equals(feed.slide_relate_type, "webp");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

    }

    public boolean isFloat() {
        // True only for seat 4; a missing seat parses as 0.
        return seat == SEAT_FLOAT;
    }

    public interface LiveGuideBarListener {
        void onGuideShow(Context context, boolean isFloatWindow);

        void onRelease();

        boolean isTagAllowed(String from);

        void onDismiss();

        boolean canShowGuide();

        void onGuideClick();
    }

    @Override
    public void parse(JSONObject obj) {
        super.parse(obj);
        // A null object leaves the fields below unchanged.
        if (obj == null) return;
        // Only a popup value of 2 turns on auto-watch; a missing key or any other value gives
        // false.
        autoWatch = obj.optInt("popup") == 2;
        fullUser = obj.optInt("full_user");
        duration = obj.optInt("duration");
        weight = obj.optInt("weight");
        seat = obj.optInt("seat");
        tag = obj.optString("tag", "");
        from = obj.optString("from", "");
        joinFrom = obj.optString("joinFrom", "");
    }

    @Override
    public String toString() {
        return "PushNewUserWatchLiveNewBean{" +
                "autoWatch=" + autoWatch +
                ", fullUser=" + fullUser +
                ", duration=" + duration +
                ", weight=" + weight +
                ", seat=" + seat +
                ", tag='" + tag + '\'' +
                ", from='" + from + '\'' +
                ", listener=" + listener +
                ", dialogInfo=" + dialogInfo +
                ", joinFrom='" + joinFrom + '\'' +
                ", isSend=" + isSend +
                '}';
    }
}
