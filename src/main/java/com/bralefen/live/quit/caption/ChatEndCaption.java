/*
 * Chat message that holds the caption groups shown when a live ends. parseExtends runs the
 * incoming JSON through the shared parser, and only when the parsed entity reports items does it
 * map them into captionGroups and return true. The list crosses processes as a Parcelable: it is
 * written after the BaseChat fields, and the Parcel constructor reads it back in that same order.
 */
package com.bralefen.live.quit.caption;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.chat.BaseChat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEndCaption extends BaseChat {

    /**
     * Starts as an empty list, so a message whose parse found no items still has a list rather
     * than null.
     */
    public List<CaptionGroup> captionGroups = new ArrayList<>();

    @Override
    public boolean parseExtends(int event, JSONObject jsonObject) throws JSONException {
        EndCaptionEntity entity = GetEndCaptionServiceImpl.INSTANCE.getParser().parse(jsonObject);
        if (entity.getHasAnyItems()) {
            captionGroups = GetEndCaptionUseCase.Companion.mapEntity(entity);
            return true;
        }
        return false;
    }

    public ChatEndCaption() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after the super call so that it matches the read order in the Parcel
        // constructor below.
        dest.writeTypedList(this.captionGroups);
    }

    protected ChatEndCaption(Parcel in) {
        super(in);
        this.captionGroups = in.createTypedArrayList(CaptionGroup.CREATOR);
    }

    public static final Parcelable.Creator<ChatEndCaption> CREATOR = new Parcelable.Creator<ChatEndCaption>() {
        @Override
        public ChatEndCaption createFromParcel(Parcel source) {
            return new ChatEndCaption(source);
        }

        @Override
        public ChatEndCaption[] newArray(int size) {
            return new ChatEndCaption[size];
        }
    };
}
