/*
 * Handles a gift message that is also shown as a room-wide broadcast, adding broadcast text and
 * duration, feed and ts ids, a pag animation and the raw JSON to the inherited gift fields. parse
 * runs the superclass parse, fills these fields, stores the incoming JSON (with liveid added) in
 * mExtends, and accepts the message only when author, receiver and gift beans are all set.
 * copyWorld copies an instance by a Parcel round trip. parseListChatGiftWorld uses that copy to
 * split one public-room message with several receivers into one message per receiver.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.QuanmaiReceiver;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.comment.Pag;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGiftWorld extends ChatGift {

    public String title;
    public String scheme;


    public String creatime;
    public String worldMessage;//播报信息

    /**
     * Set from an int read, so after parsing it holds a whole number; it stays 0 when the message
     * has no world_message object.
     */
    public float worldDuration;//播报信息时间

    public String ts_id;

    public String feedid;

    /**
     * Holds the full incoming message JSON, including the liveid key that parse adds.
     */
    public String mExtends; //拓展字串

    public Pag pag;

    /**
     *  通过Parcel拷贝对象
     */
    public static ChatGiftWorld copyWorld(ChatGiftWorld world) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            // writeParcelable records the concrete class name, so the read below finds that
            // class's CREATOR; the position must be rewound to 0 before reading.
            parcel.writeParcelable(world,0);
            parcel.setDataPosition(0);
            // Only the state that this class and its superclass write to the parcel reaches the
            // copy; anything else is left at its default.
            ChatGiftWorld chatGiftWorld = parcel.readParcelable(world.getClass().getClassLoader());
            return chatGiftWorld;
        }finally {
            // Hands the parcel back to the pool once the copy has been read out.
            parcel.recycle();
        }
    }

    public ChatGiftWorld() {
    }

    /**
     * Returns null for a null message or a non-public room type; otherwise returns one copy per
     * entry in receiver_ids, or an empty list when receiver_ids is null. For two receivers the
     * result has two messages, each carrying one receiver's bean, income and balance fields.
     */
    public static ArrayList<ChatGiftWorld> parseListChatGiftWorld(ChatGiftWorld world) {
        if (world==null) {
            return null;
        }
        if (ChatGift.isPublic_room_type(world.public_room_type)) {
            ArrayList<ChatGiftWorld> giftWorlds = new ArrayList<>();
            if (world.receiver_ids!=null) {
                for (int i = 0; i < world.receiver_ids.size(); i++) {
                    // Each copy is taken from the original world, not from the previous copy, so
                    // changes made to one receiver's copy do not carry into the next.
                    ChatGiftWorld chatGiftWorld = ChatGiftWorld.copyWorld(world);//复制一个
                    QuanmaiReceiver auchorBean = world.receiver_ids.get(i);
                    chatGiftWorld.mReceiver = auchorBean.auchorBean;
                    chatGiftWorld.receiver_income_p_seven_days = auchorBean.receiver_income_p_seven_days;
                    chatGiftWorld.receiver_income_p_single_feed = auchorBean.receiver_income_p_single_feed;
                    chatGiftWorld.receiver_income_p = auchorBean.receiver_income_p;
                    chatGiftWorld.receiverBalance = auchorBean.receiver_balance;
                    // Builds this copy's repeatId from the shared one and this receiver's uid, so
                    // copies of one gift get receiver-specific ids.
                    chatGiftWorld.mGiftBean.relativeInfo.repeatId = chatGiftWorld.mGiftBean.relativeInfo.repeatId + chatGiftWorld.mReceiver.uid;
                    chatGiftWorld.isFirstProomQuanmaiQiftMessage = false;
                    chatGiftWorld.link_room_id = world.link_room_id;
                    // Cleared so that a per-receiver copy cannot be split again.
                    chatGiftWorld.receiver_ids = null;//复制了就不需要这个了
                    giftWorlds.add(chatGiftWorld);//添加到集合中
                }
            }

            return giftWorlds;
        }
        return null;
    }

    /**
     * Builds a one-line log entry; a missing gift, sender or receiver shows as an empty value,
     * while feedid and ts_id are printed as they are, even when null.
     */
    public String getChatGiftWorldMessageLog() {
        String giftId = "";
        String giftName = "";
        if (mGiftBean!=null) {
            giftId = mGiftBean.giftid;
            giftName = mGiftBean.giftname;
        }

        String senderUid = "";
        if (mAuthorBean!=null) {
            senderUid = mAuthorBean.getUid();
        }
        String receiverUid = "";
        if (mReceiver!=null) {
            receiverUid = mReceiver.getUid();
        }

        return "type:"+this.type+"   roomId:"+roomId+"   giftId:"+giftId+"   giftName:"+giftName+"   senderUid:"+senderUid+"   receiverUid:"+receiverUid+"   feedId:"+feedid+"   ts_id:"+ts_id;
    }

    @Override
    protected boolean parse(JSONObject jsonObject) {
        // The superclass result is ignored; validity is decided below by the author, receiver and
        // gift beans.
        super.parse(jsonObject);
        try {
            feedid = jsonObject.optString("feedid");
            ts_id = jsonObject.optString("ts_id");
            JSONObject worldMessageObj = jsonObject.optJSONObject("world_message");
            if (worldMessageObj!=null) {
                worldMessage = worldMessageObj.optString("text");
                worldDuration = worldMessageObj.optInt("duration");
            }
            JSONObject pagObj = jsonObject.optJSONObject("pag");
            if (pagObj!=null)
            {
                pag = (Pag)JSONUtils.fromJson(Pag.class,pagObj.toString());
            }

            // This changes the caller's JSONObject, and it must happen before toString so that
            // mExtends carries liveid.
            jsonObject.put("liveid",roomId);//添加liveid
            mExtends = jsonObject.toString();
            if (mAuthorBean!=null&&mReceiver!=null&&mGiftBean!=null) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.scheme);
        dest.writeString(this.creatime);
        dest.writeString(this.worldMessage);
        dest.writeFloat(this.worldDuration);
        dest.writeString(this.ts_id);
        dest.writeString(this.feedid);
        dest.writeString(this.mExtends);
        dest.writeParcelable(this.pag, flags);
    }

    protected ChatGiftWorld(Parcel in) {
        super(in);
        this.title = in.readString();
        this.scheme = in.readString();
        this.creatime = in.readString();
        this.worldMessage = in.readString();
        this.worldDuration = in.readFloat();
        this.ts_id = in.readString();
        this.feedid = in.readString();
        this.mExtends = in.readString();
        this.pag = in.readParcelable(Pag.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatGiftWorld> CREATOR = new Parcelable.Creator<ChatGiftWorld>() {
        @Override
        public ChatGiftWorld createFromParcel(Parcel source) {
            return new ChatGiftWorld(source);
        }

        @Override
        public ChatGiftWorld[] newArray(int size) {
            return new ChatGiftWorld[size];
        }
    };
}
