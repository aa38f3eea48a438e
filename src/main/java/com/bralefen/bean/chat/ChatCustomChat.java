/*
 * Models one configurable chat entry parsed from JSON: images, text and background styles, a click
 * target, filters for screen orientation and scene, and optional arrow and stick settings. parse
 * fills the fields from the JSON and turns nested objects into the static nested classes through
 * JSONUtils. It ignores a failed conversion, so that field keeps its earlier value. canShowChat,
 * isSupportVersion and stickBottom read the parsed state afterwards to decide whether and where
 * the entry appears. The class and every nested class are Parcelable, and each writeToParcel
 * writes fields in exactly the order its Parcel constructor reads them.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatCustomChat extends BaseChatText {

    public String pic;
    public String arrow_pic;
    public TextStyle text_style;
    public BackgroundStyle background_style;
    /**
     * Built from the dot_attr object; every value is stored as the string from optString, so a
     * number 5 in the JSON comes back as "5" even though the map is typed to Object.
     */
    public Map<String, Object> dotMap;
    public ChatGoto click_goto;
    /**
     * Null until parse finds a screen_orientation array; a null or empty list means canShowChat
     * does not filter on orientation.
     */
    private List<String> screenOrientationList;
    /**
     * Null until parse finds a scene array; a null or empty list means canShowChat does not filter
     * on scene.
     */
    private List<String> sceneList;
    public boolean manual_closeable;
    public ArrowSize arrow_size;// 箭头尺寸
    public Stick stick;

    /**
     * Compared with CURRENT_VERSION by isSupportVersion; parse sets it to 1 when the JSON has no
     * version key.
     */
    public long version; // 版本
    public int weight;   // 权重
    public boolean only_audience; // 是否只给观众
    public static final long CURRENT_VERSION = 1;
    public static final String TAG = "ChatCustomChat";

    public ChatCustomChat() {

    }

    /**
     * Each filter list passes its check when it is null or empty; otherwise the argument must
     * equal one of its entries, and both checks must pass. Example: with screenOrientationList
     * ["vertical"] and no scene list, ("vertical", "public_room") returns true and ("horizontal",
     * "live_room") returns false.
     */
    public boolean canShowChat(String screenOrientation,String scene) {
        boolean canShowByScreenOrientation = true;
        boolean canShowByScene = true;
        if(screenOrientationList != null && screenOrientationList.size() > 0) {
            canShowByScreenOrientation = screenOrientationList.contains(screenOrientation);
        }
        if(sceneList != null && sceneList.size() > 0) {
            canShowByScene = sceneList.contains(scene);
        }
        return canShowByScreenOrientation && canShowByScene;
    }

    /**
     * True only when version is exactly 1; because parse defaults a missing version to 1, JSON
     * without that key counts as supported, while 0 or 2 does not.
     */
    public boolean isSupportVersion() {
        return version == CURRENT_VERSION ? true : false;
    }

    /**
     * Reads every field from the JSON and returns true in all cases, even when nested objects fail
     * to convert. Missing keys fall back to the opt defaults: empty strings for pic and arrow_pic,
     * false for the booleans, 0 for weight and 1 for version.
     */
    @Override
    public boolean parse(JSONObject json){
        pic = json.optString("pic","");
        arrow_pic = json.optString("arrow_pic","");
        // The list is replaced only when the key holds an actual JSON array; a string or object
        // under screen_orientation leaves the previous list in place.
        if(json.has("screen_orientation")) {
            JSONArray screenOrientationJSON = json.optJSONArray("screen_orientation");
            if(screenOrientationJSON != null) {
                screenOrientationList = new ArrayList<>();
                // optString converts each element to text, so a non-string element such as 1 is
                // stored as "1".
                for(int i = 0, size = screenOrientationJSON.length(); i<size; i++) {
                    screenOrientationList.add(screenOrientationJSON.optString(i));
                }
            }
        }
        if(json.has("scene")) {
            JSONArray sceneJSON = json.optJSONArray("scene");
            if(sceneJSON != null) {
                sceneList = new ArrayList<>();
                for(int i = 0, size = sceneJSON.length(); i<size; i++) {
                    sceneList.add(sceneJSON.optString(i));
                }
            }
        }
        // Nested objects are turned back into JSON text and handed to JSONUtils.fromJson; any
        // exception is ignored, so text_style keeps its previous value, null on a fresh instance,
        // and background_style, click_goto, arrow_size and stick below follow the same pattern.
        JSONObject textStyleJSON = json.optJSONObject("text_style");
        if (textStyleJSON != null) {
            try {
                text_style = JSONUtils.fromJson(TextStyle.class, textStyleJSON.toString());
            } catch (Exception e) {}
        }

        // dotMap is rebuilt from scratch whenever dot_attr is an object, so keys from an earlier
        // parse do not carry over; without dot_attr the old map stays.
        JSONObject dotJson = json.optJSONObject("dot_attr");
        if(dotJson != null) {
            dotMap = new HashMap<>();
            Iterator iterator = dotJson.keys();
            while(iterator.hasNext()) {
                String key = (String) iterator.next();
                dotMap.put(key, dotJson.optString(key));
            }

        }

        JSONObject styleJson = json.optJSONObject("background_style");
        if (styleJson != null) {
            try {
                background_style = JSONUtils.fromJson(BackgroundStyle.class, styleJson.toString());
            } catch (Exception e) {}
        }

        JSONObject clickJson = json.optJSONObject("click_goto");
        if (clickJson != null) {
            try {
                click_goto = JSONUtils.fromJson(ChatGoto.class, clickJson.toString());
            } catch (Exception e) {}

        }
        // Defaults to false when the key is missing.
        manual_closeable = json.optBoolean("manual_closeable",false);
        if(json.has("arrow_size")) {
            JSONObject arrowSizeJson = json.optJSONObject("arrow_size");
            if (arrowSizeJson != null) {
                try {
                    arrow_size = JSONUtils.fromJson(ArrowSize.class, arrowSizeJson.toString());
                } catch (Exception e) {}
            }
        }
        if(json.has("stick")) {
            JSONObject stickJSON = json.optJSONObject("stick");
            if(stickJSON != null) {
                try {
                    stick = JSONUtils.fromJson(Stick.class, stickJSON.toString());
                } catch (Exception e) {}
            }
        }
        version = json.optLong("version", 1);
        // optInt with no fallback gives 0 for a missing weight, and optBoolean gives false for a
        // missing only_audience.
        weight = json.optInt("weight");
        only_audience = json.optBoolean("only_audience");
        return true;
    }

    /**
     * True only when stick was parsed and its position is exactly "bottom"; TextUtils.equals
     * returns false for a null position, so a stick without position does not throw.
     */
    public boolean stickBottom(){
        if(stick == null){
            return false;
        }
        return TextUtils.equals(stick.position, "bottom");
    }

    @Override
    public String toString() {
        return "ChatCustomChat{" +
                "version=" + version +
                ", pic='" + pic + '\'' +
                ", arrow_pic='" + arrow_pic + '\'' +
                ", text_style=" + text_style +
                ", background_style=" + background_style +
                ", click_goto=" + click_goto +
                ", screenOrientationList=" + screenOrientationList +
                ", sceneList=" + sceneList +
                ", manual_closeable=" + manual_closeable +
                ", arrow_size=" + arrow_size +
                ", stick=" + stick +
                ", weight=" + weight +
                ", only_audience=" + only_audience +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the superclass data first, then these five fields; the Parcel constructor must read
     * them back in the same order and types, so any field added here needs a matching read at the
     * same spot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pic);
        dest.writeString(this.arrow_pic);
        dest.writeParcelable(this.text_style, flags);
        dest.writeParcelable(this.background_style, flags);
        dest.writeParcelable(this.click_goto, flags);
    }

    /**
     * Reads in writeToParcel order after super(in); each nested Parcelable is loaded with its own
     * class loader so readParcelable can find its CREATOR.
     */
    protected ChatCustomChat(Parcel in) {
        super(in);
        this.pic = in.readString();
        this.arrow_pic = in.readString();
        this.text_style = in.readParcelable(TextStyle.class.getClassLoader());
        this.background_style = in.readParcelable(BackgroundStyle.class.getClassLoader());
        this.click_goto = in.readParcelable(ChatGoto.class.getClassLoader());
    }

    /**
     * Used by the Android Parcel machinery to rebuild single instances and typed arrays of this
     * class.
     */
    public static final Creator<ChatCustomChat> CREATOR = new Creator<ChatCustomChat>() {
        @Override
        public ChatCustomChat createFromParcel(Parcel source) {
            return new ChatCustomChat(source);
        }

        @Override
        public ChatCustomChat[] newArray(int size) {
            return new ChatCustomChat[size];
        }
    };

    /**
     * Text content with a base color string and a list of per-word colors; filled by JSONUtils in
     * parse or rebuilt from a Parcel.
     */
    public static class TextStyle implements Parcelable {
        public String content;
        public String common_color;
        public List<TextColor> special_color;
        public String font;
        public String desc;

        public TextStyle() {

        }

        public String toString() {
            return "TextStyle{" +
                    "content='" + content + '\'' +
                    ", common_color='" + common_color + '\'' +
                    ", special_color=" + special_color +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order is content, common_color, special_color, font; the constructor below must read in
         * that same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.common_color);
            dest.writeTypedList(this.special_color);
            dest.writeString(this.font);
        }

        protected TextStyle(Parcel in) {
            this.content = in.readString();
            this.common_color = in.readString();
            // createTypedArrayList pairs with writeTypedList and rebuilds each element through
            // TextColor.CREATOR; a list written as null comes back as null.
            this.special_color = in.createTypedArrayList(TextColor.CREATOR);
            this.font = in.readString();
        }

        public static final Creator<TextStyle> CREATOR = new Creator<TextStyle>() {
            @Override
            public TextStyle createFromParcel(Parcel source) {
                return new TextStyle(source);
            }

            @Override
            public TextStyle[] newArray(int size) {
                return new TextStyle[size];
            }
        };
    }

    /**
     * Pairs a word with a color string; instances live in TextStyle.special_color and are parceled
     * word then color.
     */
    public static class TextColor implements Parcelable {
        public String word;
        public String color;

        public TextColor() {

        }

        public String toString() {
            return "TextColor{" +
                    "word='" + word + '\'' +
                    ", color='" + color + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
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

        public static final Creator<TextColor> CREATOR = new Creator<TextColor>() {
            @Override
            public TextColor createFromParcel(Parcel source) {
                return new TextColor(source);
            }

            @Override
            public TextColor[] newArray(int size) {
                return new TextColor[size];
            }
        };
    }

    /**
     * Background made of a GradientColor, an ImageBackground, and width and height kept as
     * strings.
     */
    public static class BackgroundStyle implements Parcelable {
        public GradientColor color;
        public ImageBackground image;
        public String width;
        public String height;

        public BackgroundStyle() {

        }

        public String toString() {
            return "BackgroundStyle{" +
                    "color=" + color +
                    "image=" + image +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Nested Parcelables go first, then width and height, matching the constructor's read
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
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

        public static final Creator<BackgroundStyle> CREATOR = new Creator<BackgroundStyle>() {
            @Override
            public BackgroundStyle createFromParcel(Parcel source) {
                return new BackgroundStyle(source);
            }

            @Override
            public BackgroundStyle[] newArray(int size) {
                return new BackgroundStyle[size];
            }
        };
    }

    /**
     * Holds a single url string and declares only the Parcel constructor.
     */
    public static class ImageBackground implements Parcelable {
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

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
    }

    /**
     * Two color strings named left and right, parceled in that order.
     */
    public static class GradientColor implements Parcelable {
        public String left;
        public String right;

        public GradientColor() {

        }

        public String toString() {
            return "GradientColor{" +
                    "left='" + left + '\'' +
                    ", right='" + right + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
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

        public static final Creator<GradientColor> CREATOR = new Creator<GradientColor>() {
            @Override
            public GradientColor createFromParcel(Parcel source) {
                return new GradientColor(source);
            }

            @Override
            public GradientColor[] newArray(int size) {
                return new GradientColor[size];
            }
        };
    }

    /**
     * The three constants give the type values h5, scheme and interface; url and guest_login
     * complete the target.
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

        public String toString() {
            return "ChatGoto{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", guest_login=" + guest_login +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.url);
            // guest_login travels as a byte 1 or 0 and is read back as true for any nonzero byte.
            dest.writeByte(this.guest_login ? (byte) 1 : (byte) 0);
        }

        protected ChatGoto(Parcel in) {
            this.type = in.readString();
            this.url = in.readString();
            this.guest_login = in.readByte() != 0;
        }

        public static final Creator<ChatGoto> CREATOR = new Creator<ChatGoto>() {
            @Override
            public ChatGoto createFromParcel(Parcel source) {
                return new ChatGoto(source);
            }

            @Override
            public ChatGoto[] newArray(int size) {
                return new ChatGoto[size];
            }
        };
    }

    /**
     * Arrow width and height as ints, parceled width then height; declares only the Parcel
     * constructor.
     */
    public static class ArrowSize implements Parcelable {

        public int width;
        public int height;

        protected ArrowSize(Parcel in) {
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
        }

        @Override
        public int describeContents() {
            return 0;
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
    }

    /**
     * position is what stickBottom compares with "bottom"; timeout is an int and timeout_action a
     * string, parceled in field order.
     */
    public static class Stick implements Parcelable {
        public String position;
        public int timeout;
        public String timeout_action;

        protected Stick (Parcel in) {
            position = in.readString();
            timeout = in.readInt();
            timeout_action = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(position);
            dest.writeInt(timeout);
            dest.writeString(timeout_action);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Stick> CREATOR = new Creator<Stick>() {

            @Override
            public Stick createFromParcel(Parcel source) {
                return new Stick(source);
            }

            @Override
            public Stick[] newArray(int size) {
                return new Stick[size];
            }
        };
    }

    /**
     * canShowChat matches its argument against the parsed list with equals, so these constants
     * only pass when the JSON entries are spelled the same.
     */
    public interface ScreenOrientation {
        String Vertical = "vertical";
        String Horizontal = "horizontal";
    }

    /**
     * Checked the same way against sceneList in canShowChat.
     */
    public interface Scene {
        String LiveRoom = "live_room";
        String PublicRoom = "public_room";
    }
}
