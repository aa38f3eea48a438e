/*
 * Models a chat message that carries a reward image, a close image, styled text, a background
 * image, a click target, a weight and a duration, plus lists that limit which screen orientations
 * and scenes it may appear in. parse fills these fields from the message JSON. canShowChat and
 * canShowLandChat then test the lists against the caller's current context. writeToParcel and the
 * Parcel constructor carry the whole object across a Parcel. TextStyle and ChatGoto are built from
 * JSON subobjects through JSONUtils. parse never references GradientColor, ImageBackground,
 * BackgroundStyle or ArrowSize.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatZhongJiangChat extends BaseChatText {

    public static final String TAG = "ChatZhongJiangChat";

    public String reward_pic;//中奖礼物图片
    public String close_pic;//关闭按钮
    public TextStyle text_style;//滚动文字
    public String background_pic;//背景图
    public ChatGoto click_goto;//点击跳转
    /**
     * A null or empty list means no orientation restriction. parse fills the list only when
     * screen_orientation holds a JSON array.
     */
    private List<String> screenOrientationList;//horizontal-横屏 vertical-竖屏
    /**
     * Follows the same rule as screenOrientationList, for the scene key.
     */
    private List<String> sceneList;//public_room-公共直播间
    public int weight;//权重
    /**
     * Filled from dot_attr. Every value stored by parse is a String, even though the map's value
     * type is Object.
     */
    public Map<String, Object> dotMap;
    /**
     * Defaults to 10 when the JSON has no duration. It is read as an int and widened to long.
     */
    public long duration;

    /**
     * Known scene values. canShowChat matches them through List.contains, so the case of the
     * strings must match exactly.
     */
    public interface Scene {
        String LiveRoom = "live_room";//直播间
        String PublicRoom = "public_room";//公共直播间
    }

    /**
     * The values canShowLandChat maps its boolean onto: true becomes horizontal and false becomes
     * vertical.
     */
    public interface ScreenOrientation {
        String Horizontal = "horizontal";
        String Vertical = "vertical";
    }

    public ChatZhongJiangChat() {
        super();
    }

    /**
     * Returns true only when both checks pass, and a null or empty list passes any value. Example:
     * with screenOrientationList [vertical] and no scene list, canShowChat("vertical",
     * "public_room") is true, while canShowChat("horizontal", "public_room") is false. A null
     * argument fails any non-empty list filled by parse, since parse never adds null.
     */
    public boolean canShowChat(String screenOrientation, String scene) {

        boolean canShowScreenOrientation = false;
        if (screenOrientationList != null && screenOrientationList.size() > 0) {
            canShowScreenOrientation = screenOrientationList.contains(screenOrientation);
        } else {
            canShowScreenOrientation = true;
        }

        boolean canShowScene = false;
        if (sceneList != null && sceneList.size() > 0) {
            canShowScene = sceneList.contains(scene);
        } else {
            canShowScene = true;
        }

        return canShowScene && canShowScreenOrientation;
    }


    /**
     * Checks only the orientation list and ignores sceneList; isLandFeeds true is tested as
     * horizontal. Example: with [horizontal, vertical] both inputs pass, but with [horizontal]
     * only true passes.
     */
    public boolean canShowLandChat(boolean isLandFeeds) {

        String landFeeds = isLandFeeds ? ScreenOrientation.Horizontal : ScreenOrientation.Vertical;

        boolean canShowScreenOrientation = false;
        if (screenOrientationList != null && screenOrientationList.size() > 0) {
            canShowScreenOrientation = screenOrientationList.contains(landFeeds);
        } else {
            canShowScreenOrientation = true;
        }
        return canShowScreenOrientation;
    }

    /**
     * Always returns true: every key is optional, and a text_style or click_goto that fails to
     * convert simply leaves that field as it was. reward_pic, close_pic, background_pic, weight
     * and duration are overwritten on every call. The lists, text_style, dotMap and click_goto
     * keep their earlier values when their keys are absent.
     */
    @Override
    public boolean parse(JSONObject chat) {

        reward_pic = chat.optString("reward_pic", "");
        close_pic = chat.optString("close_pic", "");

        // When the key holds a non-array value, optJSONArray gives null and the list stays as it
        // was, which on a fresh object means unrestricted. An empty array creates an empty list,
        // which canShowChat also treats as unrestricted.
        if (chat.has("screen_orientation")) {

            JSONArray orientationArray = chat.optJSONArray("screen_orientation");
            if (orientationArray != null) {
                screenOrientationList = new ArrayList<>();

                int length = orientationArray.length();
                for (int index = 0; index < length; index++) {
                    // optString turns a non-string entry into its string form, so a numeric entry
                    // is compared as text later.
                    String orientation = orientationArray.optString(index);
                    screenOrientationList.add(orientation);
                }
            }

        }

        if (chat.has("scene")) {

            JSONArray sceneArray = chat.optJSONArray("scene");
            if( sceneArray != null ){
                sceneList = new ArrayList<>();
                int length = sceneArray.length();
                for (int index = 0; index < length; index++) {
                    String scene = sceneArray.optString(index);
                    sceneList.add(scene);
                }
            }
        }

        JSONObject textStyleJSON = chat.optJSONObject("text_style");
        if (textStyleJSON != null) {
            try {
                // The subobject is serialized back to a string so JSONUtils can map it onto
                // TextStyle. If an exception is thrown, text_style keeps its previous value.
                text_style = (TextStyle) JSONUtils.fromJson(TextStyle.class, textStyleJSON.toString());
            }catch (Exception e){

            }
        }

        JSONObject dot_attr = chat.optJSONObject("dot_attr");
        if (dot_attr != null) {
            dotMap = new HashMap<>();

            // Each value is read with optString, so numbers and nested objects are flattened to
            // their string form before they go into dotMap.
            Iterator<String> it = dot_attr.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = dot_attr.optString(key);
                dotMap.put(key, value);
            }
        }

        // No fallback is given, so a missing key yields the empty string from optString, the same
        // result as the explicit defaults above.
        background_pic = chat.optString("background_pic");

        JSONObject click_goto_json = chat.optJSONObject("click_goto");
        if (click_goto_json != null) {
            try {
                click_goto = (ChatGoto) JSONUtils.fromJson(ChatGoto.class, click_goto_json.toString());
            }catch (Exception e){
            }
        }

        weight = chat.optInt("weight");
        // Example: {"duration": 5} gives 5, a missing key gives 10, a non-numeric string gives 10,
        // and 5.9 is truncated to 5.
        duration = chat.optInt("duration", 10);

        return true;
    }

    @Override
    public String toString() {
        // Lists the display fields, but dotMap is left out.
        return "ChatZhongjiangChat{" +
                ", reward_pic='" + reward_pic + '\'' +
                ", close_pic='" + close_pic + '\'' +
                ", text_style=" + text_style +
                ", background_pic=" + background_pic +
                ", click_goto=" + click_goto +
                ", screenOrientationList=" + screenOrientationList +
                ", sceneList=" + sceneList +
                ", weight=" + weight +
                ", duration=" + duration +
                '}';
    }

    /**
     * Holds one word and its color string. TextStyle keeps a list of these in special_style, and
     * the Parcel order is word, then color.
     */
    public static class TextColor implements Parcelable {
        public String word;
        public String color;

        public TextColor() {
        }

        @Override
        public String toString() {
            return "TextColor{" +
                    "word='" + word + '\'' +
                    ", color='" + color + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.word);
            dest.writeString(this.color);
        }

        protected TextColor(Parcel in) {
            this.word = in.readString();
            this.color = in.readString();
        }

        public static final Parcelable.Creator<TextColor> CREATOR = new Parcelable.Creator<TextColor>() {
            @Override
            public TextColor createFromParcel(Parcel source) {
                return new TextColor(source);
            }

            @Override
            public TextColor[] newArray(int size) {
                return new TextColor[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds text content with a common color and a bold flag, plus the per-word overrides in
     * special_style.
     */
    public static class TextStyle implements Parcelable {
        public String content;
        public String common_color;
        public List<TextColor> special_style;
        public boolean common_bold;

        public TextStyle() {
        }

        /**
         * common_bold is left out of the text.
         */
        @Override
        public String toString() {
            return "TextStyle{" +
                    "content='" + content + '\'' +
                    ", common_color='" + common_color + '\'' +
                    ", special_style=" + special_style +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.common_color);
            // writeTypedList writes each TextColor without its class name, which is why the reader
            // needs TextColor.CREATOR. A null list is written as length -1 and read back as null.
            dest.writeTypedList(this.special_style);
            // The flag goes as one byte, 1 for true and 0 for false, and the reader treats any
            // nonzero byte as true.
            dest.writeByte(common_bold ? (byte) 1 : (byte) 0);
        }

        protected TextStyle(Parcel in) {
            this.content = in.readString();
            this.common_color = in.readString();
            this.special_style = in.createTypedArrayList(TextColor.CREATOR);
            this.common_bold = in.readByte() != 0;
        }

        public static final Parcelable.Creator<TextStyle> CREATOR = new Parcelable.Creator<TextStyle>() {
            @Override
            public TextStyle createFromParcel(Parcel source) {
                return new TextStyle(source);
            }

            @Override
            public TextStyle[] newArray(int size) {
                return new TextStyle[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds a left and a right color string, written to and read from the Parcel in that order.
     */
    public static class GradientColor implements Parcelable {
        public String left;
        public String right;

        public GradientColor() {
        }

        @Override
        public String toString() {
            return "GradientColor{" +
                    "left='" + left + '\'' +
                    ", right='" + right + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.left);
            dest.writeString(this.right);
        }

        protected GradientColor(Parcel in) {
            this.left = in.readString();
            this.right = in.readString();
        }

        public static final Parcelable.Creator<GradientColor> CREATOR = new Parcelable.Creator<GradientColor>() {
            @Override
            public GradientColor createFromParcel(Parcel source) {
                return new GradientColor(source);
            }

            @Override
            public GradientColor[] newArray(int size) {
                return new GradientColor[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * The only constructor takes a Parcel and is protected, so code outside the package and its
     * subclasses can obtain an instance only through CREATOR.
     */
    public static class ImageBackground implements Parcelable {
        public String url;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
        }

        protected ImageBackground(Parcel in) {
            this.url = in.readString();
        }

        public static final Creator<ImageBackground> CREATOR = new Creator<ImageBackground>() {
            @Override
            public ImageBackground createFromParcel(Parcel source) {
                return new ImageBackground(source);
            }

            @Override
            public ImageBackground[] newArray(int size) {
                return new ImageBackground[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds a gradient color, an image, and a width and height kept as strings.
     */
    public static class BackgroundStyle implements Parcelable {
        public GradientColor color;
        public ImageBackground image;
        public String width;
        public String height;

        public BackgroundStyle() {
        }

        @Override
        public String toString() {
            return "BackgroundStyle{" +
                    "color=" + color +
                    "image=" + image +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeParcelable records the class name before the data, so a null color or image is
            // allowed. The reader needs a class loader to find each class again.
            dest.writeParcelable(this.color, flags);
            dest.writeParcelable(this.image, flags);
            dest.writeString(this.width);
            dest.writeString(this.height);
        }

        protected BackgroundStyle(Parcel in) {
            this.color = in.readParcelable(GradientColor.class.getClassLoader());
            this.image = in.readParcelable(ImageBackground.class.getClassLoader());
            this.width = in.readString();
            this.height = in.readString();
        }

        public static final Parcelable.Creator<BackgroundStyle> CREATOR = new Parcelable.Creator<BackgroundStyle>() {
            @Override
            public BackgroundStyle createFromParcel(Parcel source) {
                return new BackgroundStyle(source);
            }

            @Override
            public BackgroundStyle[] newArray(int size) {
                return new BackgroundStyle[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Describes where a click leads. Three type constants are declared for the type field, and url
     * holds the target.
     */
    public static class ChatGoto implements Parcelable {
        public static final String CHAT_GOTO_H5 = "h5";
        public static final String CHAT_GOTO_SCHEME = "scheme";
        public static final String CHAT_GOTO_INTERFACE = "interface";
        public String type;
        public String url;
        public boolean guest_login;

        public ChatGoto() {
        }

        @Override
        public String toString() {
            return "ChatGoto{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", guest_login=" + guest_login +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.url);
            // As in TextStyle, the boolean travels as a single byte.
            dest.writeByte(guest_login ? (byte) 1 : (byte) 0);
        }

        protected ChatGoto(Parcel in) {
            this.type = in.readString();
            this.url = in.readString();
            this.guest_login = in.readByte() != 0;
        }

        public static final Parcelable.Creator<ChatGoto> CREATOR = new Parcelable.Creator<ChatGoto>() {
            @Override
            public ChatGoto createFromParcel(Parcel source) {
                return new ChatGoto(source);
            }

            @Override
            public ChatGoto[] newArray(int size) {
                return new ChatGoto[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Holds two int dimensions. Like ImageBackground, code outside the package and its subclasses
     * can create one only through CREATOR.
     */
    public static class ArrowSize implements Parcelable {
        public int width;
        public int height;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        protected ArrowSize(Parcel in) {
            this.width = in.readInt();
            this.height = in.readInt();
        }

        public static final Creator<ArrowSize> CREATOR = new Creator<ArrowSize>() {
            @Override
            public ArrowSize createFromParcel(Parcel source) {
                return new ArrowSize(source);
            }

            @Override
            public ArrowSize[] newArray(int size) {
                return new ArrowSize[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Reads base fields first, then the same fields in the order writeToParcel writes them.
     * Any field added to one method must be added to the other at the same position.
     */
    protected ChatZhongJiangChat(Parcel in) {
        super(in);
        this.reward_pic = in.readString();
        this.close_pic = in.readString();
        // readParcelable needs the nested class's loader, and it returns null when writeParcelable
        // was given a null field.
        this.text_style = in.readParcelable(TextStyle.class.getClassLoader());
        this.background_pic = in.readString();
        this.click_goto = in.readParcelable(ChatGoto.class.getClassLoader());
        // createStringArrayList returns null for a list written as null. An unrestricted null list
        // therefore stays null after the round trip, and an empty list stays empty.
        this.screenOrientationList = in.createStringArrayList();
        this.sceneList = in.createStringArrayList();
        this.weight = in.readInt();
        // readHashMap returns a raw map assigned without a type check. A null dotMap round-trips
        // as null.
        this.dotMap = in.readHashMap(ChatZhongJiangChat.class.getClassLoader());
        // duration was written with writeLong, so it must be read with readLong, even though parse
        // fills it from an int.
        this.duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.reward_pic);
        dest.writeString(this.close_pic);
        dest.writeParcelable(this.text_style, flags);
        dest.writeString(this.background_pic);
        dest.writeParcelable(this.click_goto, flags);
        dest.writeStringList(this.screenOrientationList);
        dest.writeStringList(this.sceneList);
        dest.writeInt(this.weight);
        // writeMap tags each value with its type, so the String values from parse come back as
        // String.
        dest.writeMap(this.dotMap);
        dest.writeLong(this.duration);
    }

    public static final Creator<ChatZhongJiangChat> CREATOR = new Creator<ChatZhongJiangChat>() {
        @Override
        public ChatZhongJiangChat createFromParcel(Parcel source) {
            return new ChatZhongJiangChat(source);
        }

        @Override
        public ChatZhongJiangChat[] newArray(int size) {
            return new ChatZhongJiangChat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
