/*
 * Models one item of a content feed and turns its wire forms into the right concrete subclass.
 * fromJSON reads the integer "type" key, passes the whole object to the matching subclass parser,
 * then copies shared fields onto the result from the nested "feed" object and from top-level keys.
 * For Android parcels, writeToParcel writes the type first; CREATOR hands the parcel to
 * getConcreteClass, which reads that int back and passes the rest of the parcel, with the type, to
 * a subclass constructor. The protected BaseFeed(Parcel) constructor reads the shared fields in
 * the order writeToParcel wrote them after the type. reportExposure and isAllowReport share
 * reportTime to keep exposure reports at least ten seconds apart.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.ActionFeed;
import com.bralefen.bean.ActionFeedHot;
import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.bean.DividerFeed;
import com.bralefen.bean.IDVideoFeed;
import com.bralefen.bean.RecommendFocusFeed;
import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.bean.RoomEnterGuidanceBean;
import com.bralefen.bean.TagsBannerFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Abstract root of every feed item: each concrete subclass is chosen by the type code, IReport
 * supplies the exposure timing below, and FeedFilter supplies filterLiveFeed.
 */
public abstract class BaseFeed implements Parcelable, IReport, FeedFilter {
    /**
     * 信息流默认的Style
     */
    public static final int STYLE_CLASS_NORMAL = 0; // 默认 0

    public static final int STYLE_CLASS_BIG = 1; // 大窗

    public static final int STYLE_CLASS_SMALL = 2; // 小窗

    /**
     * 未知或无效的类型
     */
    public static final int TYPE_UNKNWON = -1;
    /**
     * 正在发布的类型
     */
    public static final int TYPE_PUBLISH = -2;
    /**
     * 标题
     */
    public static final int TYPE_TITLE = -3;
    /**
     * 空占位
     */
    public static final int TYPE_EMPTY = -5;
    /**
     * 直播
     */
    public static final int TYPE_LIVE = 1;
    /**
     * 回放
     */
    public static final int TYPE_REPLAY = 2;
    /**
     * 图片
     */
    public static final int TYPE_IMAGE = 3;
    /**
     * 视频
     */
    public static final int TYPE_VIDEO = 4;
    /**
     * 转发
     */
    public static final int TYPE_FORWARD = 5;
    /**
     * 活动
     */
    public static final int TYPE_ACTIVITY = 6;
    /**
     * 热 banner
     */
    public static final int TYPE_HOT_ACTIVITY = 7;
    /**
     * 回放合集
     */
    public static final int TYPE_REPLAY_COLLECTION = 8;
    /**
     * ID 视频
     */
    public static final int TYPE_ID_VIDEO = 11;
    /**
     * 功能icon合集
     */
    public static final int TYPE_ACTION_ICONS = 12;
    /**
     * 新版 功能icon合集
     */
    public static final int TYPE_ACTION_ICONS_NEW = 27;
    /**
     * 广告位或推荐位
     */
    public static final int TYPE_ACTIVITY_BANNER = 13;
    /**
     * 分隔符
     */
    public static final int TYPE_DIVIDER = 14;
    /**
     * 推荐关注
     */
    public static final int TYPE_RECOMMEND_FOLLOW = 15;
    /**
     * 投票
     */
    public static final int TYPE_VOTE = 16;
    /**
     * 文本Feed，没事件点击，只是文本Feed
     */
    public static final int TYPE_TEXT = 17;
    /**
     * Banner
     */
    public static final int TYPE_HEADLINE = 18;
    /**
     * 普通单个Banner
     */
    public static final int TYPE_TAGS_BANNER = 19;
    /**
     * 单个web动态
     */
    public static final int TYPE_WEB_DYNAMIC = 20;
    /**
     * tag的热门标签
     */
    public static final int TYPE_TAGS_HOT = 21;
    /**
     * 热点头部icon合集
     */
    public static final int TYPE_ACTION_ICONS_HOT = 22;
    /**
     * 跳转频道
     */
    public static final int TYPE_DISPATCH_CHANNEL = 24;
    /**
     * 发现语聊项，兼容老版本
     */
    public static final int TYPE_VOICE = 25;
    private static final int TYPE_VOICE_ANCHOR = 26;
    /**
     * 发现语聊项，新版本实现
     */
    public static final int TYPE_VOICE_QCHAT = 26;

    /**
     * 关注，收藏的Feed的类型
     */
    public static final int TYPE_FOCUS_AND_COLLECT = 9001;
    /**
     * 可能感兴趣的人
     */
    public static final int TYPE_INTERESTED_PEOPLE = 9002;
    /**
     * 精选话题标题
     */
    public static final int TYPE_SELECTED_TOPIC_TITLE = 9003;
    /**
     * 话题与要闻
     */
    public static final int TYPE_TOPICS_AND_NEWS = 9004;
    /**
     * 达人榜
     */
    public static final int TYPE_TALENT_RANK = 9005;
    /**
     * 人气推荐Tab数据：星秀
     */
    public static final int TYPE_POPULARPARTY = 36;
    /**
     * 人气推荐Tab数据：PAL密友
     */
    public static final int TYPE_PAL_ROOM = 37;
    /**
     * 人气推荐Tab数据：直播间排麦
     */
    public static final int TYPE_BANDSTAND = 38;
    /**
     * 人气推荐Tab数据：派对房间
     */
    public static final int TYPE_PARTY_ROOM = 39;
    /**
     * 人气推荐Tab数据：精选推荐
     */
    public static final int TYPE_PARTY_FEATURED = 900001;
    /**
     * 轮播栏跳转的feed
     */
    public static final int TYPE_CAROUSEL_FEED = 41;
    /**
     * 推荐关注运营项
     */
    public static final int TYPE_RECOMMAND_FLOW_FEED = 42;
    /**
     * 2列PK
     */
    public static final int TYPE_TOW_COLUMN_PK = 43;
    /**
     * 四列PK
     */
    public static final int TYPE_FOUR_COLUMN_PK = 44;
    /**
     * 2024的1v1布局
     */
    public static final int TYPE_PK_FEED_2024 = 45;
    /**
     * 文字+按钮的飘窗类型
     */
    public static final int TYPE_TEXT_BTN = 33;

    public static final int TYPE_PLAQUES = 30;

    public static final int TYPE_EXPANSION_WALL_FEED = 50;

    /**
     * 队伍
     */
    public static final int TYPE_GAME_TEAM = 52;

    /**
     * 语聊房Feed，2026新改版
     */
    public static final int TYPE_VOICE_ROOM_FEED_2026 = 54;
    /**
     * These values go into feed_style; fromJSON reads the top-level "feed_style" key and uses
     * SQUARE when it is absent.
     */
    public static final int FEED_STYLE_SQUARE = 1;//广场
    public static final int FEED_STYLE_PROOM = 2;//派对房间
    public static final int FEED_STYLE_GAME = 3;//小游戏
    public static final int FEED_STYLE_PK = 4;
    public static final int FEED_STYLE_PARTY_ROOM = 5;

    /**
     * 维护feed类型
     */
    public int type;

    /**
     * Filled from "relateid" inside the nested "feed" object; getListId returns it and
     * getListRelateid wraps it, and it is the second value written to a parcel.
     */
    public String relateid;

    @Nullable
    public String tjdot;


    public RoomEnterGuidanceBean room_entry_guidance;

    public String firstSource; // 调用方

    public String secondSource; // feed分组

    public String thirdSource; // feed分组标题

    public String dynamicId;

    public int rankNum;

    public int rankNumInsert = 0;

    public String slide_relate_type = "";

    public String guid_bottom_image = "";

    /**
     * Holds one of the FEED_STYLE_* codes, copied from JSON in fromJSON and carried across
     * parcels.
     */
    public int feed_style; // 信息流类型

    public boolean isPlaying;

    public int isDistributeUser;//是否是分销商,1是分销用户

    public String fromWhere;

    public boolean prohibit_play_in_list;

    public boolean local;

    public boolean force_play_in_list;

    public boolean allow_relateid_duplicate; // 是否允许relateid重复的feed存在

    public boolean clearFromAfterUse = false;

    /**
     * 安卓窗口样式
     * 1 表示 一行一个feed
     * 2 代表 一行2个feed
     */
    public int big_window_style = 1;

    /**
     * Unparceling goes through getConcreteClass, so the object created is the subclass named by
     * the leading type int, not a bare BaseFeed.
     */
    public static final Creator<BaseFeed> CREATOR = new Creator<BaseFeed>() {

        @Override
        public BaseFeed createFromParcel(Parcel source) {
            return getConcreteClass(source);
        }

        @Override
        public BaseFeed[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new BaseFeed[size];
        }

    };

    /**
     * Set only by fromJSON from the "class" key; writeToParcel does not write it, so a feed
     * rebuilt from a parcel keeps its field default.
     */
    public int styleClass;//style_class

    /**
     * Millisecond timestamp of the last exposure report; 0 until reportExposure runs, so the first
     * isAllowReport check passes.
     */
    @Ignore
    public Long reportTime = 0L;

    public BaseFeed() {
    }

    /**
     * Returns null for a null object; otherwise the "type" value picks the parser. When a parser
     * yields a feed, the shared fields are then set on it, so each subclass parser only has to
     * handle its own keys.
     */
    public static BaseFeed fromJSON(JSONObject obj) {
        if (obj == null) {
            return null;
        }

        BaseFeed feed = null;
        // optInt yields 0 when "type" is missing or not a number; 0 matches no case and falls to
        // the default branch.
        int type = obj.optInt("type");

        switch (type) {
            case TYPE_LIVE:
                feed = LiveFeed.fromJSON(obj);
                break;
            case TYPE_REPLAY:
                feed = ReplayFeed.fromJSON(obj);
                break;
            case TYPE_IMAGE:
                feed = ImageFeed.fromJSON(obj);
                break;
            case TYPE_VIDEO:
                feed = VideoFeed.fromJSON(obj);
                break;
            case TYPE_FORWARD:
                feed = ForwardFeed.fromJSON(obj);
                break;
            case TYPE_ACTIVITY:
                feed = ActivityInfo.fromJSON(obj);
                break;
            case TYPE_HOT_ACTIVITY:
                feed = BannerInfo.fromJSON(obj);
                break;
            case TYPE_REPLAY_COLLECTION:
                feed = ReplayCollectionInfo.fromJSON(obj);
                break;
            case TYPE_ID_VIDEO:
                feed = IDVideoFeed.fromJSON(obj);
                break;
            case TYPE_ACTION_ICONS:
            case TYPE_ACTION_ICONS_NEW:
                feed = ActionFeed.fromJSON(obj);
                break;
            case TYPE_ACTION_ICONS_HOT:
                feed = ActionFeedHot.fromJSON(obj);
                break;
            case TYPE_ACTIVITY_BANNER:
                feed = ActivityBannerFeed.fromJSON(obj);
                break;
            case TYPE_DIVIDER:
                feed = DividerFeed.fromJSON(obj);
                break;
            case TYPE_RECOMMEND_FOLLOW:
                feed = RecommendFollowFeed.Companion.fromJSON(obj);
                break;
            case TYPE_VOTE:
                feed = VoteFeed.Companion.fromJSON(obj);
                break;
            case TYPE_TEXT:
                feed = TextFeed.fromJSON(obj);
                break;
            case TYPE_HEADLINE:
                feed = HeadLineFeed.fromJSON(obj);
                break;
            case TYPE_TAGS_BANNER:
                feed = TagsBannerFeed.fromJSON(obj);
                break;
            case TYPE_WEB_DYNAMIC:
                feed = WebDynamicFeed.fromJSON(obj);
                break;
            case TYPE_PARTY_FEATURED:
                feed = PartyFeaturedFeed.fromJSON(obj);
                break;
            case TYPE_POPULARPARTY:
                feed = PopularPartyListLiveFeed.fromJSON(obj);
                break;
            case TYPE_PAL_ROOM:
                feed = PalRoomListLiveFeed.fromJSON(obj);
                break;
            case TYPE_BANDSTAND:
                feed = BandstandListLiveFeed.fromJSON(obj);
                break;
            case TYPE_PARTY_ROOM:
                feed = PartyRoomFeed.fromJSON(obj);
                break;
            case TYPE_VOICE:
                feed = VoiceFeed.fromJSON(obj);
                break;
            case TYPE_DISPATCH_CHANNEL:
                feed = DispatchChannelFeed.fromJSON(obj);
                break;

            case TYPE_CAROUSEL_FEED:
                feed = TopCarouselFeed.fromJSON(obj);
                break;
            case TYPE_TEXT_BTN:
                feed = TextBtnFeed.fromJSON(obj);
                break;
            case TYPE_RECOMMAND_FLOW_FEED:
                feed = RecommendFocusFeed.Companion.fromJSON(obj);
                break;
            case TYPE_VOICE_QCHAT:
                feed = VoiceAnchorFeed.Companion.fromJSON(obj);

                break;
            case TYPE_GAME_TEAM:
                // This type is built by JSONUtils from the "data" sub-object alone; if "data" is
                // absent, feed stays null, the shared fields below are skipped and fromJSON
                // returns null.
                JSONObject jsonObject = obj.optJSONObject("data");
                if (jsonObject != null) {
                    feed = JSONUtils.fromJson(GameTeamFeed2.class, jsonObject.toString());
                }
                break;
            case TYPE_EXPANSION_WALL_FEED:
                feed = ExpansionWallFeed.fromJSON(obj);
                break;
            case TYPE_PK_FEED_2024:
                feed = PkFeed2024.fromJSON(obj);
                break;
            case TYPE_PLAQUES:
                feed = PlaquesFeed.fromJSON(obj);
                break;
            case TYPE_TOW_COLUMN_PK:
                feed = PKListLiveFeed.fromJSON(obj);
                break;
            case TYPE_FOUR_COLUMN_PK:
                feed = PKFourLiveFeed.Companion.fromJSON(obj);
                break;
            case TYPE_VOICE_ROOM_FEED_2026:
                feed = VoiceRoomFeed2026.fromJSON(obj);
                break;
            default:
                // Unrecognised codes still produce an object, with the raw type passed along so it
                // is kept.
                feed = UnKnwonFeed.fromJSON(obj, type);
                break;
        }

        // The "feed" sub-object carries relateid, tjdot, the play flags and the room-entry
        // guidance; when it is missing those fields keep whatever the subclass parser set.
        JSONObject objFeed = obj.optJSONObject("feed");

        // A null from a subclass parser skips all shared-field copying and is returned as is.
        if (feed != null) {
            if (objFeed != null) {
                feed.relateid = objFeed.optString("relateid");
                feed.tjdot = objFeed.optString("tjdot");
                feed.prohibit_play_in_list = objFeed.optBoolean("prohibit_play_in_list", false);
                feed.force_play_in_list = objFeed.optBoolean("force_play_in_list", false);

                // The guidance bean is parsed from the string form of the "room_entry_guidance"
                // value.
                feed.room_entry_guidance = JSONUtils.fromJson(RoomEnterGuidanceBean.class, objFeed.optString("room_entry_guidance"));
            }
            // These three keys are read from the top-level object, not from "feed", and are
            // applied even when "feed" is absent.
            feed.feed_style = obj.optInt("feed_style", FEED_STYLE_SQUARE);//默认为1
            feed.styleClass = obj.optInt("class", STYLE_CLASS_NORMAL);
            // Only the exact value 2 is kept; 0, 3 or a missing key all become 1, so the field is
            // always 1 or 2.
            feed.big_window_style = (obj.optInt("big_window_style") == 2 ? 2 : 1);
        }
        return feed;
    }

    /**
     * Base form returns null; callers must accept null when a subclass supplies no author.
     */
    public String getAuthorId() {
        return null;
    }

    /**
     * Reads the leading type int written by writeToParcel and hands the rest of the parcel to the
     * matching subclass. This switch covers fewer types than fromJSON: any type without a case
     * here is rebuilt as UnKnwonFeed.
     */
    public static BaseFeed getConcreteClass(Parcel source) {
        // Consumes the type int that writeToParcel wrote first; the parcel position now sits at
        // relateid, which is where the subclass constructor and BaseFeed(Parcel) expect to start.
        int input = source.readInt();
        BaseFeed baseFeed;
        switch (input) {
            case TYPE_LIVE:
                baseFeed = new LiveFeed(source, input);
                break;
            case TYPE_REPLAY:
                baseFeed = new ReplayFeed(source, input);
                break;
            case TYPE_IMAGE:
                baseFeed = new ImageFeed(source, input);
                break;
            case TYPE_VIDEO:
                baseFeed = new VideoFeed(source, input);
                break;
            case TYPE_FORWARD:
                baseFeed = new ForwardFeed(source, input);
                break;
            case TYPE_REPLAY_COLLECTION:
                baseFeed = new ReplayCollectionInfo(source, input);
                break;
            case TYPE_ACTIVITY:
                baseFeed = new ActivityInfo(source, input);
                break;
            case TYPE_HOT_ACTIVITY:
                baseFeed = new BannerInfo(source, input);
                break;
            case TYPE_ID_VIDEO:
                baseFeed = new IDVideoFeed(source, input);
                break;
            case TYPE_ACTION_ICONS:
            case TYPE_ACTION_ICONS_NEW:
                baseFeed = new ActionFeed(source, input);
                break;
            case TYPE_ACTIVITY_BANNER:
                baseFeed = new ActivityBannerFeed(source, input);
                break;
            case TYPE_DIVIDER:
                baseFeed = new DividerFeed(source, input);
                break;
            case TYPE_VOTE:
                baseFeed = new VoteFeed(source, input);
                break;
            case TYPE_TEXT:
                baseFeed = new TextFeed(source, input);
                break;
            case TYPE_HEADLINE:
                baseFeed = new HeadLineFeed(source, input);
                break;
            case TYPE_TAGS_BANNER:
                baseFeed = new TagsBannerFeed(source, input);
                break;
            case TYPE_WEB_DYNAMIC:
                baseFeed = new WebDynamicFeed(source, input);
                break;
            case TYPE_PARTY_FEATURED:
                baseFeed = new PartyFeaturedFeed(source, input);
                break;
            case TYPE_VOICE:
                baseFeed = new VoiceFeed(source, input);
                break;
            case TYPE_TEXT_BTN:
                baseFeed = new TextBtnFeed(source, input);
                break;
            case TYPE_CAROUSEL_FEED:
                baseFeed = new TopCarouselFeed(source, input);
                break;
            default:
                baseFeed = new UnKnwonFeed(source, input);
                break;
        }

        return baseFeed;
    }

    /**
     * Base form identifies the item in a list by relateid, which may be null when the JSON had no
     * "feed" object.
     */
    public String getListId() {
        return relateid;
    }

    /**
     * Always returns a new one-element list holding relateid, even when relateid is null.
     */
    public List<String> getListRelateid() {
        List<String> relateids = new ArrayList<>();
        relateids.add(relateid);
        return relateids;
    }

    @Override
    public void reportExposure() {
        // Records the current time so isAllowReport can measure the gap since this report.
        reportTime = System.currentTimeMillis();
    }

    @Override
    public boolean isAllowReport() {
        // Allows a report only after more than 10,000 ms have passed: reported at 1,000,000 ms, a
        // check at 1,009,000 gives 9,000 and returns false, a check at 1,010,001 returns true;
        // exactly 10,000 returns false.
        return System.currentTimeMillis() - reportTime > 10 * 1000;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type must come first because getConcreteClass reads it before any other value to
        // choose the subclass.
        dest.writeInt(this.type);
        // Each following write must match, in order and kind, a read in BaseFeed(Parcel); adding,
        // removing or reordering one here without the same change there shifts every later value.
        dest.writeString(this.relateid);
        dest.writeString(tjdot);
        // flags is passed through so the nested bean is written with the same parcel flags as this
        // feed.
        dest.writeParcelable(this.room_entry_guidance, flags);
        dest.writeString(this.firstSource);
        dest.writeString(this.secondSource);
        dest.writeString(this.thirdSource);
        dest.writeString(this.dynamicId);
        dest.writeInt(this.rankNum);
        dest.writeInt(this.rankNumInsert);
        dest.writeString(this.slide_relate_type);
        dest.writeInt(this.feed_style);
        // The boolean is written as a byte, 1 for true and 0 for false, and read back as any
        // non-zero byte meaning true.
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
    }

    /**
     * Does not read the type, because getConcreteClass has already consumed it; reading it here
     * would offset every field by one value.
     */
    protected BaseFeed(Parcel in) {
        this.relateid = in.readString();
        this.tjdot = in.readString();
        // RoomEnterGuidanceBean's class loader is supplied so the nested Parcelable can be
        // resolved when it is read back.
        this.room_entry_guidance = in.readParcelable(RoomEnterGuidanceBean.class.getClassLoader());
        this.firstSource = in.readString();
        this.secondSource = in.readString();
        this.thirdSource = in.readString();
        this.dynamicId = in.readString();
        this.rankNum = in.readInt();
        this.rankNumInsert = in.readInt();
        this.slide_relate_type = in.readString();
        this.feed_style = in.readInt();
        // Fields not written by writeToParcel, such as the play-in-list flags, styleClass,
        // big_window_style, tjdot's companions outside this list and reportTime, are not read here
        // and keep their declared defaults.
        this.isPlaying = in.readByte() != 0;
    }

    @Override
    public boolean filterLiveFeed() {
        return false;
    }
}
