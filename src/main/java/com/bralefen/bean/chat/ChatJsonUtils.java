/*
 * Turns chat and live-room JSON payloads from the org.json library into the app's bean objects:
 * user profiles, gifts with their nested property blocks, link-PK state, live announcements and
 * scripted virtual fights. Each public parse method builds its bean by hand, reading keys with the
 * opt* getters so that absent keys fall back to empty strings, zero, false or NaN, and it hands
 * some sub-objects to JSONUtils.fromJson. Larger structures are assembled by private helpers.
 * parseGiftBean feeds parseGiftProperty, which feeds parseGiftAndroidProperty, and
 * parseVirtualFight builds a role table that every parsePKAction call then reads. Apart from the
 * parsers, a static map caches one AuchorBean per string key; joinLiveCache fills it,
 * removeLiveCache empties it, and the three lookup methods read it.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AnchorRelationInfo;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorGuardInfo;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.DisplayUidInfoBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.MedalBean;
import com.bralefen.bean.MemberInfo;
import com.bralefen.bean.QuanmaiReceiver;
import com.bralefen.bean.RoomUserPackage;
import com.bralefen.bean.ScreenShotBean;
import com.bralefen.bean.VerifiedBean;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftInteractiveInfo;
import com.bralefen.bean.comment.GiftKeepRepeat;
import com.bralefen.bean.comment.GiftNamedInfoBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.PKActionItem.ActionDesc;
import com.bralefen.bean.comment.PKActionItem.PKProgress;
import com.bralefen.bean.comment.PKActionItem.PKSpliteAction;
import com.bralefen.bean.comment.Pag;
import com.bralefen.bean.comment.UserBuffBean;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.bean.comment.VirtualPKInfo.Action;
import com.bralefen.bean.comment.VirtualPKInfo.Bubble;
import com.bralefen.bean.comment.VirtualPKInfo.Expedition;
import com.bralefen.bean.comment.VirtualPKInfo.ExpeditionTime;
import com.bralefen.bean.comment.VirtualPKInfo.FailHint;
import com.bralefen.bean.comment.VirtualPKInfo.InvadeUser;
import com.bralefen.bean.comment.VirtualPKInfo.InvadeWindow;
import com.bralefen.bean.comment.VirtualPKInfo.Plugin;
import com.bralefen.bean.comment.VirtualPKInfo.Result;
import com.bralefen.bean.comment.VirtualPKInfo.Role;
import com.bralefen.bean.comment.VirtualPKInfo.Stone;
import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.ActivityItemBean;
import com.bralefen.bossclub.BossClubInfo;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftSendTogether;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.utils.NumberUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean.GiftInfo;
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean.PkinfoBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean.PkinfoBean.SupportersBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatJsonUtils {
    /**
     * Process-wide cache of one AuchorBean per string key, shared by every caller of this class.
     * Entries appear only through joinLiveCache and leave only through removeLiveCache, so a key
     * keeps its bean until it is removed explicitly. A second join with the same key replaces the
     * earlier bean.
     */
    private static Map<String, AuchorBean> stepLiveAuchorMap = new HashMap<>();

    /**
     * Returns the cached bean for the key, or null when joinLiveCache has not stored one or
     * removeLiveCache has already dropped it.
     */
    public static AuchorBean getLiveAuchor(String str) {
        return stepLiveAuchorMap.get(str);
    }

    /**
     * Gives the uid of the cached bean, and an empty string rather than null when the key has no
     * entry. Callers can therefore compare or concatenate the result without a null check.
     */
    public static String getLiveAuchorUid(String str) {
        AuchorBean auchorBean = stepLiveAuchorMap.get(str);
        return auchorBean != null ? auchorBean.getUid() : "";
    }

    /**
     * True only when a bean is cached under the key and its uid equals the second argument.
     * TextUtils.equals compares by content and treats two nulls as equal, so a cached bean with a
     * null uid matches a null second argument.
     */
    public static boolean isLiveAuchor(String str, String str2) {
        AuchorBean auchorBean = stepLiveAuchorMap.get(str);
        return auchorBean != null && TextUtils.equals(auchorBean.getUid(), str2);
    }

    /**
     * Stores or replaces the bean under the key. The lookup methods above return nothing useful
     * for a key until this has been called for it.
     */
    public static void joinLiveCache(String str, AuchorBean auchorBean) {
        stepLiveAuchorMap.put(str, auchorBean);
    }

    /**
     * Builds an AuchorBean from a user object and returns null for null input. Scalar keys use
     * opt* getters, so a missing key leaves "" for strings, 0 for numbers and false for flags.
     * Several nested objects go to JSONUtils.fromJson only when they are present as objects. A
     * JSONException escapes only from the medal loop. A failure while reading display_uid_info is
     * caught and printed, and parsing continues.
     */
    public static AuchorBean parseAuchorBean(JSONObject jSONObject) throws JSONException {
        EquipmentsBean equipmentsBean = null;
        if (jSONObject == null) {
            return null;
        }
        AuchorBean auchorBean = new AuchorBean();
        // The id is read from "userid" first and from "uid" only when "userid" is missing or
        // empty. Given {"uid":"42"} the bean gets uid "42", and given {"userid":"7","uid":"42"} it
        // gets "7".
        auchorBean.uid = jSONObject.optString("userid");
        if (TextUtils.isEmpty(auchorBean.uid)) {
            auchorBean.uid = jSONObject.optString("uid");
        }
        auchorBean.display_uid = jSONObject.optString("display_uid");
        auchorBean.nickname = jSONObject.optString("nickname");
        auchorBean.appname = jSONObject.optString("appname");
        auchorBean.avatar = jSONObject.optString("avatar");
        auchorBean.avatar_d = jSONObject.optString("avatar_d");
        auchorBean.avatar_d_m = jSONObject.optString("avatar_d_m");
        auchorBean.avatar_d_l = jSONObject.optString("avatar_d_l");
        auchorBean.avatar_d_o = jSONObject.optString("avatar_d_o");
        // optLong and optInt return 0 for absent keys and for values that are not numbers, so exp,
        // level and the other counters are never left unset.
        auchorBean.exp = jSONObject.optLong("exp");
        auchorBean.level = jSONObject.optInt("level");
        auchorBean.newbiew = jSONObject.optBoolean("newbiew");
        auchorBean.distance = jSONObject.optString("distance");
        auchorBean.tag = jSONObject.optString("tag");
        auchorBean.isNewNoble = jSONObject.optBoolean("is_new_noble", false);
        auchorBean.isBoss = jSONObject.optBoolean("is_boss", false);
        JSONObject optJSONObject = jSONObject.optJSONObject("bossClubInfo");
        if (optJSONObject != null) {
            auchorBean.bossClubInfo = JSONUtils.fromJson(BossClubInfo.class, optJSONObject.toString());
        }
        auchorBean.authorlevel = jSONObject.optInt("authorlevel");
        auchorBean.charmlevel = jSONObject.optInt("charmlevel");
        auchorBean.charmexp = jSONObject.optInt("charmexp");
        auchorBean.role_icon = jSONObject.optString("role_icon");
        auchorBean.name_skin = jSONObject.optString("name_skin");
        auchorBean.contribute_score = jSONObject.optLong("contribute_score");
        auchorBean.contribute_rank = jSONObject.optLong("contribute_rank");
        // isYouke is set purely from the length of the resolved uid: 18 or more characters sets it
        // true, and otherwise it keeps the bean's default. An empty uid therefore never sets it.
        if (auchorBean.uid != null && auchorBean.uid.length() >= 18) {
            auchorBean.isYouke = true;
        }
        // The verified flag and the verifiedinfo object are read independently, so one can be
        // present without the other. verifiedinfo stays null unless its object exists.
        auchorBean.verified = jSONObject.optBoolean("verified");
        JSONObject optJSONObject2 = jSONObject.optJSONObject("verifiedinfo");
        if (optJSONObject2 != null) {
            auchorBean.verifiedinfo = new VerifiedBean();
            auchorBean.verifiedinfo.type = optJSONObject2.optInt("type");
            auchorBean.verifiedinfo.realname = optJSONObject2.optString("realname");
            auchorBean.verifiedinfo.credentials = optJSONObject2.optString("credentials");
            auchorBean.verifiedinfo.official = optJSONObject2.optBoolean("official");
        }
        // The medal list is created only when the "medal" key holds an array. A missing key leaves
        // the field null, while an empty array yields an empty list.
        JSONArray optJSONArray = jSONObject.optJSONArray("medal");
        if (optJSONArray != null) {
            auchorBean.medal = new ArrayList<>();
            int length = optJSONArray.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject, unlike optJSONObject, throws JSONException when an entry is not
                // an object. The exception leaves the whole method through its throws clause, so
                // one malformed medal aborts the profile.
                JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                if (jSONObject2 != null) {
                    MedalBean medalBean = new MedalBean();
                    medalBean.kind = jSONObject2.optString("kind");
                    medalBean.medal = jSONObject2.optString("medal");
                    auchorBean.medal.add(medalBean);
                }
            }
        }
        auchorBean.rank = jSONObject.optLong("rank");
        auchorBean.vehicle_enable = jSONObject.optBoolean("vehicle_enable");
        // member arrives here as a string, either a nested object rendered as text or a string
        // value, and it is handed to JSONUtils.fromJson only when that text is non-empty.
        String optString = jSONObject.optString("member");
        if (!TextUtils.isEmpty(optString)) {
            auchorBean.member = JSONUtils.fromJson(MemberInfo.class, optString);
        }
        // display_uid_info is passed through even when absent, in which case optString yields "".
        // Any exception from the conversion is printed and swallowed, so the remaining fields are
        // still parsed.
        try {
            auchorBean.display_uid_info = JSONUtils.fromJson(DisplayUidInfoBean.class, jSONObject.optString("display_uid_info"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the three text fields of the knight object are copied into a new KnightBean, which
        // is stored as spanKnight.
        JSONObject optJSONObject3 = jSONObject.optJSONObject("knight");
        if (optJSONObject3 != null) {
            KnightBean knightBean = new KnightBean();
            knightBean.clubName = optJSONObject3.optString("clubName");
            knightBean.levelIcon = optJSONObject3.optString("levelIcon");
            knightBean.levelIconColor = optJSONObject3.optString("levelIconColor");
            String.format("ChatJsonUtils clubName:%s,levelIcon:%s,levelIconColor:%s", new Object[]{knightBean.clubName, knightBean.levelIcon, knightBean.levelIconColor});
            auchorBean.spanKnight = knightBean;
        }
        JSONObject optJSONObject4 = jSONObject.optJSONObject("club");
        if (optJSONObject4 != null) {
            auchorBean.club = JSONUtils.fromJson(ClubBean.class, optJSONObject4.toString());
        }
        JSONObject optJSONObject5 = jSONObject.optJSONObject("hidden_privilege");
        if (optJSONObject5 != null) {
            auchorBean.hidden_privilege = JSONUtils.fromJson(HiddenPrivilegeBean.class, optJSONObject5.toString());
        }
        JSONObject optJSONObject6 = jSONObject.optJSONObject("relation_info");
        if (optJSONObject6 != null) {
            auchorBean.relation_info = JSONUtils.fromJson(AnchorRelationInfo.class, optJSONObject6.toString());
        }
        // This assignment runs after the fromJson conversion near the top and replaces its result.
        // The field ends up holding the hand-built copy from parseBossClubInfo, or null when
        // "bossClubInfo" is not an object.
        auchorBean.bossClubInfo = parseBossClubInfo(jSONObject.optJSONObject("bossClubInfo"));
        // The equipments result is held in a local and only assigned to the bean further down,
        // together with the verify texts. It stays null when the key is absent.
        JSONObject optJSONObject7 = jSONObject.optJSONObject("equipments");
        if (optJSONObject7 != null) {
            equipmentsBean = JSONUtils.fromJson(EquipmentsBean.class, optJSONObject7.toString());
        }
        // The package, first-send equipment, screenshot and guard objects each follow the same
        // pattern. The object is re-serialised with toString and converted by JSONUtils.fromJson,
        // and the field stays null when the key is missing.
        JSONObject roomUserPackageObject = jSONObject.optJSONObject("room_user_package");
        if (roomUserPackageObject != null) {
            auchorBean.room_user_package = JSONUtils.fromJson(RoomUserPackage.class, roomUserPackageObject.toString());
        }
        JSONObject firstSendEquipObject = jSONObject.optJSONObject("today_first_send_msg_in_room_equip");
        if (firstSendEquipObject != null) {
            auchorBean.todayFirstSendMsgInRoomEquip = JSONUtils.fromJson(ActivityItemBean.class, firstSendEquipObject.toString());
        }
        JSONObject screenshotsObject = jSONObject.optJSONObject("screenshots");
        if (screenshotsObject != null) {
            auchorBean.screenshots = JSONUtils.fromJson(ScreenShotBean.class, screenshotsObject.toString());
        }
        auchorBean.channel_verify_text = jSONObject.optString("channel_verify_text");
        auchorBean.make_friend_verify_text = jSONObject.optString("make_friend_verify_text");
        auchorBean.make_friend_verify_icon = jSONObject.optString("make_friend_verify_icon");
        auchorBean.talent_verify_icon = jSONObject.optString("talent_verify_icon");
        auchorBean.equipments = equipmentsBean;
        auchorBean.gift_tray = jSONObject.optString("gift_tray");
        JSONObject guardObject = jSONObject.optJSONObject("guard");
        if (guardObject != null) {
            auchorBean.guard = JSONUtils.fromJson(AuchorGuardInfo.class, guardObject.toString());
        }
        return auchorBean;
    }

    /**
     * Hand-parses the boss club block and returns null for null input. That null lets
     * parseAuchorBean pass optJSONObject's result straight in. Width and height default to 0 when
     * absent.
     */
    private static BossClubInfo parseBossClubInfo(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        BossClubInfo bossClubInfo = new BossClubInfo();
        bossClubInfo.uid = jSONObject.optString("uid");
        bossClubInfo.level = jSONObject.optInt("level");
        bossClubInfo.status = jSONObject.optInt("status");
        bossClubInfo.score = jSONObject.optLong("score");
        bossClubInfo.vest = jSONObject.optString("vest");
        bossClubInfo.icon = jSONObject.optString("icon");
        bossClubInfo.name = jSONObject.optString("name");
        bossClubInfo.width = jSONObject.optInt("width", 0);
        bossClubInfo.height = jSONObject.optInt("height", 0);
        // optDouble returns a double, and narrowing to float may lose precision on long fractions.
        // A missing key yields 0.0 because of the explicit fallback.
        bossClubInfo.leftpadding = (float) jSONObject.optDouble("leftpadding", 0.0d);
        return bossClubInfo;
    }

    /**
     * Parses the link-PK context. The caller passes a non-null object, since there is no guard
     * here. Every field except the bean itself is filled only inside the pkinfo branch.
     */
    private static ContextBean parseContextBean(JSONObject jSONObject) {
        ContextBean contextBean = new ContextBean();
        JSONArray optJSONArray = jSONObject.optJSONArray("pkinfo");
        // Everything below is skipped unless "pkinfo" is a non-empty array. With
        // {"pkinfo":[],"topic":"t"} the returned bean has no topic, no punish text and no
        // pk_method from the JSON.
        if (optJSONArray != null && optJSONArray.length() > 0) {
            List<PkinfoBean> arrayList = new ArrayList<>();
            int length = optJSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                // Entries that are not objects are skipped, so the resulting list can be shorter
                // than the JSON array.
                if (optJSONObject != null) {
                    PkinfoBean pkinfoBean = new PkinfoBean();
                    pkinfoBean.setUid(optJSONObject.optString("uid"));
                    pkinfoBean.setLiveid(optJSONObject.optString("liveid"));
                    pkinfoBean.setLinkid(optJSONObject.optString("linkid"));
                    pkinfoBean.setNo(optJSONObject.optInt("no"));
                    pkinfoBean.setScore(optJSONObject.optInt("score"));
                    // The supporters list is attached only when the array is non-empty. Otherwise
                    // the PkinfoBean's supporters stay at whatever its constructor leaves.
                    JSONArray optJSONArray2 = optJSONObject.optJSONArray("supporters");
                    if (optJSONArray2 != null && optJSONArray2.length() > 0) {
                        int length2 = optJSONArray2.length();
                        List<SupportersBean> arrayList2 = new ArrayList<>();
                        for (int i2 = 0; i2 < length2; i2++) {
                            JSONObject optJSONObject2 = optJSONArray2.optJSONObject(i2);
                            SupportersBean supportersBean = new SupportersBean();
                            supportersBean.setUid(optJSONObject2.optString("uid"));
                            supportersBean.setAvatar(optJSONObject2.optString("avatar"));
                            supportersBean.is_mvp = optJSONObject2.optBoolean("is_mvp");
                            arrayList2.add(supportersBean);
                        }
                        pkinfoBean.setSupporters(arrayList2);
                    }
                    arrayList.add(pkinfoBean);
                }
            }
            // pk_method falls back to 1 rather than 0 when the key is missing or not numeric.
            // fastStart explicitly falls back to 0.
            contextBean.pk_method = jSONObject.optInt("pk_method", 1);
            JSONObject optJSONObject3 = jSONObject.optJSONObject("gift_info");
            if (optJSONObject3 != null) {
                // gift_info is re-serialised and converted by JSONUtils.fromJson only when present
                // as an object.
                contextBean.gift_info = JSONUtils.fromJson(GiftInfo.class, optJSONObject3.toString());
            }
            contextBean.setPkinfo(arrayList);
            contextBean.setTopic(jSONObject.optString("topic"));
            contextBean.setFastStart(jSONObject.optInt("fastStart", 0));
            contextBean.punish = jSONObject.optString("punish");
            contextBean.award_percent = jSONObject.optInt("award_percent");
        }
        return contextBean;
    }

    /**
     * Copies the four effect-file keys (ver, ext, url, md5) into a GiftEffectModel. It is used for
     * each entry of a custom repeat's effect_v3 list and expects a non-null object.
     */
    private static GiftEffectModel parseEffectModel(JSONObject jSONObject) {
        GiftEffectModel giftEffectModel = new GiftEffectModel();
        giftEffectModel.ver = jSONObject.optString("ver");
        giftEffectModel.ext = jSONObject.optString("ext");
        giftEffectModel.url = jSONObject.optString("url");
        giftEffectModel.md5 = jSONObject.optString("md5");
        return giftEffectModel;
    }

    /**
     * Parses the Android-specific gift property block. Most keys are flat opt* reads, with
     * sub-objects for pag, preview, the five effect variants and send_together. The caller
     * guarantees a non-null object. Absent numeric flags read as 0 and absent strings as "".
     */
    private static GiftPropertyAndroid parseGiftAndroidProperty(JSONObject jSONObject) {
        GiftPropertyAndroid giftPropertyAndroid = new GiftPropertyAndroid();
        giftPropertyAndroid.graffitiGift = jSONObject.optInt("graffitiGift");
        giftPropertyAndroid.repeatGift = jSONObject.optInt("repeatGift");
        giftPropertyAndroid.faceuGift = jSONObject.optInt("faceuGift");
        giftPropertyAndroid.faceuRepeatNum = jSONObject.optString("faceuRepeatNum");
        giftPropertyAndroid.effectGift = jSONObject.optInt("effectGift");
        giftPropertyAndroid.interactiveGift = jSONObject.optInt("interactiveGift");
        giftPropertyAndroid.business_id = jSONObject.optInt("business_id");
        giftPropertyAndroid.repeat_gift_num = jSONObject.optInt("repeat_gift_num");
        giftPropertyAndroid.repeat_gift_name = jSONObject.optString("repeat_gift_name");
        giftPropertyAndroid.ugly_time = jSONObject.optInt("ugly_time");
        giftPropertyAndroid.privilege = jSONObject.optInt("privilege");
        giftPropertyAndroid.action = jSONObject.optString("action");
        giftPropertyAndroid.effectPngGift = jSONObject.optInt("effectPngGift");
        giftPropertyAndroid.effectPngGroupGift = jSONObject.optInt("effectPngGroupGift");
        giftPropertyAndroid.gift_hide_room_message = jSONObject.optInt("gift_hide_room_message");
        giftPropertyAndroid.gift_hide_effect = jSONObject.optInt("gift_hide_effect");
        giftPropertyAndroid.gift_hide_left_number = jSONObject.optInt("gift_hide_left_number");
        giftPropertyAndroid.random_gift_repeat_duration = jSONObject.optLong("random_gift_repeat_duration");
        giftPropertyAndroid.effectWebmGift = jSONObject.optInt("effectWebmGift");
        giftPropertyAndroid.effectH264Gift = jSONObject.optInt("effectH264Gift");
        giftPropertyAndroid.effectComboGift = jSONObject.optInt("effectComboGift");
        giftPropertyAndroid.effect3DGift = jSONObject.optInt("effect3DGift");
        giftPropertyAndroid.effectVirtualGift = jSONObject.optInt("effectVirtualGift");
        giftPropertyAndroid.effectVirtualGiftPublic = jSONObject.optInt("effectVirtualGiftPublic");
        giftPropertyAndroid.rand_pic = jSONObject.optString("rand_pic");
        giftPropertyAndroid.isWorldGift = jSONObject.optInt("isWorldGift");
        giftPropertyAndroid.worldDesc = jSONObject.optString("worldDesc");
        giftPropertyAndroid.worldHeadIcon = jSONObject.optString("worldHeadIcon");
        giftPropertyAndroid.worldBackground = jSONObject.optString("worldBackground");
        giftPropertyAndroid.worldIcon = jSONObject.optString("worldIcon");
        giftPropertyAndroid.worldTitle = jSONObject.optString("worldTitle");
        giftPropertyAndroid.worldDuration = jSONObject.optString("worldDuration");
        giftPropertyAndroid.screenshottime = jSONObject.optString("screenshottime");
        giftPropertyAndroid.isHeartbeatGift = jSONObject.optInt("is_heartbeat_gift");
        // pag is converted only when the key exists. When it exists but holds a non-object value,
        // optString still returns text and that text is what gets converted.
        if (jSONObject.has("pag")) {
            giftPropertyAndroid.pag = JSONUtils.fromJson(Pag.class, jSONObject.optString("pag"));
        }
        giftPropertyAndroid.buff_type = jSONObject.optString("buff_type");
        // optDouble without a fallback returns NaN when "buff_ratio" is missing or not numeric, so
        // the float field can be NaN rather than 0.
        giftPropertyAndroid.buff_ratio = (float) jSONObject.optDouble("buff_ratio");
        giftPropertyAndroid.buff_time = jSONObject.optInt("buff_time");
        // Unlike pag, buff_room_effect is converted unconditionally, so an absent key passes "" to
        // JSONUtils.fromJson.
        giftPropertyAndroid.buff_room_effect = JSONUtils.fromJson(BuffRoomEffectBean.class, jSONObject.optString("buff_room_effect"));
        giftPropertyAndroid.labalGift = jSONObject.optInt("labalGift");
        giftPropertyAndroid.duration = jSONObject.optInt("duration");
        // rand_pics is created only for a non-empty array. optString turns non-string entries into
        // their text form, and absent positions into "".
        JSONArray optJSONArray = jSONObject.optJSONArray("rand_pics");
        if (optJSONArray != null && optJSONArray.length() > 0) {
            giftPropertyAndroid.rand_pics = new ArrayList<>();
            int length = optJSONArray.length();
            for (int i = 0; i < length; i++) {
                String optString = optJSONArray.optString(i);
                giftPropertyAndroid.rand_pics.add(optString);
            }
        }
        giftPropertyAndroid.pic = jSONObject.optString("pic");
        giftPropertyAndroid.desctop = jSONObject.optString("desctop");
        giftPropertyAndroid.desc = jSONObject.optString("desc");
        giftPropertyAndroid.level = jSONObject.optInt("level");
        giftPropertyAndroid.tagImage = jSONObject.optString("tagImage");
        giftPropertyAndroid.click_toast = jSONObject.optString("click_toast");
        giftPropertyAndroid.activity_gift = jSONObject.optString("activity_gift");
        giftPropertyAndroid.new_guard_action = jSONObject.optString("new_guard_action");
        giftPropertyAndroid.activity_skip_toast = jSONObject.optString("activity_skip_toast");
        // The preview model is filled by hand with ver, ext and url only. Its md5 is not read
        // here, unlike parseEffectModel and parsePropertyEffect.
        JSONObject previewObject = jSONObject.optJSONObject("preview");
        if (previewObject != null) {
            giftPropertyAndroid.preview = new GiftEffectModel();
            giftPropertyAndroid.preview.ver = previewObject.optString("ver");
            giftPropertyAndroid.preview.ext = previewObject.optString("ext");
            giftPropertyAndroid.preview.url = previewObject.optString("url");
            JSONObject optJSONObject = previewObject.optJSONObject("interactiveInfo");
            if (optJSONObject != null) {
                giftPropertyAndroid.preview.interactiveInfo = new GiftInteractiveInfo();
                giftPropertyAndroid.preview.interactiveInfo.sn = optJSONObject.optString("sn");
                giftPropertyAndroid.preview.interactiveInfo.ts_id = optJSONObject.optString("ts_id");
                giftPropertyAndroid.preview.interactiveInfo.hit = optJSONObject.optInt("hit");
                giftPropertyAndroid.preview.interactiveInfo.interactiveType = optJSONObject.optInt("interactiveType");
                // The optJSONArray local, which held rand_pics, is reused for the prize array.
                // rand_pics has already been copied into its own list, so reassigning the local
                // does not affect it.
                optJSONArray = optJSONObject.optJSONArray("prizes");
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    giftPropertyAndroid.preview.interactiveInfo.prizes = new ArrayList<>();
                    int length2 = optJSONArray.length();
                    for (int i2 = 0; i2 < length2; i2++) {
                        // optInt turns each prize entry into an int, and a non-numeric entry
                        // becomes 0 instead of being dropped.
                        int optInt = optJSONArray.optInt(i2);
                        giftPropertyAndroid.preview.interactiveInfo.prizes.add(Integer.valueOf(optInt));
                    }
                }
            }
        }
        giftPropertyAndroid.is_new_guard = jSONObject.optInt("is_new_guard");
        giftPropertyAndroid.new_guard_life = jSONObject.optInt("new_guard_life");
        giftPropertyAndroid.new_guard_level = jSONObject.optInt("new_guard_level");
        giftPropertyAndroid.guard_show_space = jSONObject.optInt("guard_show_space");
        giftPropertyAndroid.is_user_image = jSONObject.optInt("is_user_image");
        // The five effect variants share one local and one parser. Each is set only when its key
        // holds an object, so an absent variant leaves its field null.
        JSONObject effectObject = jSONObject.optJSONObject("effect");
        if (effectObject != null) {
            giftPropertyAndroid.effect = parsePropertyEffect(effectObject);
        }
        effectObject = jSONObject.optJSONObject("effectWebm");
        if (effectObject != null) {
            giftPropertyAndroid.effectWebm = parsePropertyEffect(effectObject);
        }
        effectObject = jSONObject.optJSONObject("effectH264");
        if (effectObject != null) {
            giftPropertyAndroid.effectH264 = parsePropertyEffect(effectObject);
        }
        effectObject = jSONObject.optJSONObject("effectCombo");
        if (effectObject != null) {
            giftPropertyAndroid.effectCombo = parsePropertyEffect(effectObject);
        }
        effectObject = jSONObject.optJSONObject("effectPngGroup");
        if (effectObject != null) {
            giftPropertyAndroid.effectPngGroup = parsePropertyEffect(effectObject);
        }
        giftPropertyAndroid.effect_priority = jSONObject.optInt("effect_priority");
        // send_together is converted only when the key is present, like pag.
        if (jSONObject.has("send_together")) {
            giftPropertyAndroid.send_together = JSONUtils.fromJson(GiftSendTogether.class, jSONObject.optString("send_together"));
        }
        return giftPropertyAndroid;
    }

    /**
     * Builds a GiftBean from a gift message and returns null for null input. Top-level fields come
     * first, then the optional property block, the relativeInfo block with its nested repeat,
     * property and virtual-fight data, and the interactive_info block. A final step fills a
     * missing top-level property from relativeInfo. JSONException can only come from
     * parseGiftProperty's declaration.
     */
    public static GiftBean parseGiftBean(JSONObject jSONObject) throws JSONException {
        if (jSONObject == null) {
            return null;
        }
        GiftBean giftBean = new GiftBean();
        giftBean.subtype = jSONObject.optInt("subtype");
        giftBean.giftid = jSONObject.optString("giftid");
        giftBean.giftname = jSONObject.optString("giftname");
        giftBean.amount = jSONObject.optInt("amount");
        giftBean.icon = jSONObject.optString("icon");
        giftBean.pic = jSONObject.optString("pic");
        giftBean.content = jSONObject.optString("content");
        giftBean.discount = jSONObject.optLong("discount");
        // Only repeatNum is taken from giftjson. Without that object repeatNum keeps the bean's
        // default.
        JSONObject optJSONObject = jSONObject.optJSONObject("giftjson");
        if (optJSONObject != null) {
            giftBean.repeatNum = optJSONObject.optInt("repeatNum");
        }
        JSONObject propertyObject = jSONObject.optJSONObject("property");
        if (propertyObject != null) {
            giftBean.property = parseGiftProperty(propertyObject);
        }
        // relativeInfo is built only when present, and optJSONObject is reused for it after
        // giftjson has been consumed. Both property fallback and virtual-fight parsing live inside
        // this branch.
        optJSONObject = jSONObject.optJSONObject("relativeInfo");
        if (optJSONObject != null) {
            JSONObject optJSONObject2;
            giftBean.relativeInfo = new GiftRelativeInfo();
            giftBean.relativeInfo.repeatId = optJSONObject.optString("repeatId");
            giftBean.relativeInfo.repeatIndex = optJSONObject.optString("repeatIndex");
            giftBean.relativeInfo.virtualimage = optJSONObject.optString("virtualimage");
            giftBean.relativeInfo.user_image = optJSONObject.optString("user_image");
            giftBean.relativeInfo.recVimage = optJSONObject.optString("recVimage");
            giftBean.relativeInfo.repeatNum = optJSONObject.optInt("repeatNum");
            JSONObject keepRepeatObject = optJSONObject.optJSONObject("keepRepeat");
            if (keepRepeatObject != null) {
                GiftKeepRepeat giftKeepRepeat = new GiftKeepRepeat();
                giftKeepRepeat.number = keepRepeatObject.optInt("number");
                giftBean.relativeInfo.keepRepeat = giftKeepRepeat;
            }
            giftBean.relativeInfo.ktv = optJSONObject.optInt("ktv");
            giftBean.relativeInfo.pointArray = optJSONObject.optString("pointArray");
            // screenratio arrives as a string, not a number. It goes to NumberUtils.parseFloatOr
            // with 1.0f as the second argument.
            giftBean.relativeInfo.displayRatio = NumberUtils.parseFloatOr(optJSONObject.optString("screenratio"), 1.0f);
            // displayTime comes from the gift amount rather than from any relativeInfo key. This
            // relies on amount having been read near the top of the method.
            giftBean.relativeInfo.displayTime = NumberUtils.getLevelWeight(giftBean.amount);
            optJSONObject2 = optJSONObject.optJSONObject("property");
            if (optJSONObject2 != null) {
                giftBean.relativeInfo.property = parseGiftProperty(optJSONObject2);
            }
            // The custom repeat block keeps isAllIn false when absent, via the explicit fallback.
            // Its effect_v3 list exists only for a non-empty array, and non-object entries are
            // skipped.
            optJSONObject2 = optJSONObject.optJSONObject("customRepeat");
            if (optJSONObject2 != null) {
                giftBean.relativeInfo.customRepeat = new GiftCustomRepeatBean();
                giftBean.relativeInfo.customRepeat.type = optJSONObject2.optString("type");
                giftBean.relativeInfo.customRepeat.title = optJSONObject2.optString("title");
                giftBean.relativeInfo.customRepeat.number = optJSONObject2.optInt("number");
                giftBean.relativeInfo.customRepeat.isAllIn = optJSONObject2.optBoolean("isAllIn", false);
                giftBean.relativeInfo.customRepeat.allInNum = optJSONObject2.optInt("allInNum");
                JSONArray effectArray = optJSONObject2.optJSONArray("effect_v3");
                if (effectArray != null && effectArray.length() > 0) {
                    giftBean.relativeInfo.customRepeat.effect_v3 = new ArrayList<>();
                    int length = effectArray.length();
                    for (int i = 0; i < length; i++) {
                        optJSONObject2 = effectArray.optJSONObject(i);
                        if (optJSONObject2 != null) {
                            GiftEffectModel parseEffectModel = parseEffectModel(optJSONObject2);
                            giftBean.relativeInfo.customRepeat.effect_v3.add(parseEffectModel);
                        }
                    }
                }
            }
            giftBean.relativeInfo.effect_repeat_num = optJSONObject.optInt("effect_repeat_num");
            giftBean.relativeInfo.effect_repeat_type = optJSONObject.optInt("effect_repeat_type");
            // parseVirtualFight returns null for a missing "virtualFight" object, so virtualFight
            // is null unless the key holds an object.
            optJSONObject2 = optJSONObject.optJSONObject("virtualFight");
            giftBean.relativeInfo.virtualFight = parseVirtualFight(optJSONObject2);
        }
        // The prize list here is created whenever "prizes" is an array, even an empty one. The
        // preview parser needs a non-empty array before creating its list.
        JSONObject optJSONObject3 = jSONObject.optJSONObject("interactive_info");
        if (optJSONObject3 != null) {
            giftBean.interactive_info = new GiftInteractiveInfo();
            JSONArray prizesArray = optJSONObject3.optJSONArray("prizes");
            if (prizesArray != null) {
                giftBean.interactive_info.prizes = new ArrayList<>();
                for (int i = 0; i < prizesArray.length(); i++) {
                    giftBean.interactive_info.prizes.add(Integer.valueOf(prizesArray.optInt(i)));
                }
            }
            giftBean.interactive_info.hit = optJSONObject3.optInt("hit");
            giftBean.interactive_info.interactiveType = optJSONObject3.optInt("interactiveType");
            giftBean.interactive_info.sn = optJSONObject3.optString("sn");
            giftBean.interactive_info.ts_id = optJSONObject3.optString("ts_id");
        }
        // When the top-level "property" is absent but relativeInfo carries one, both fields point
        // to the same GiftPropertyBean instance. With {"relativeInfo":{"property":{...}}}
        // giftBean.property ends up referring to relativeInfo.property.
        if (giftBean.property == null && giftBean.relativeInfo != null && giftBean.relativeInfo.property != null) {
            giftBean.property = giftBean.relativeInfo.property;
        }
        return giftBean;
    }

    /**
     * Reads the title-effect images and the receiver ids of a gift. The receivers list is always
     * non-null, and it is empty when the array is missing.
     */
    private static GiftNamedInfoBean parseGiftNamedInfo(JSONObject jSONObject) {
        GiftNamedInfoBean giftNamedInfoBean = new GiftNamedInfoBean();
        giftNamedInfoBean.effect_bottom_image = jSONObject.optString("effect_bottom_image");
        giftNamedInfoBean.effect_header_image = jSONObject.optString("effect_header_image");
        giftNamedInfoBean.effect_tail_image = jSONObject.optString("effect_tail_image");
        JSONArray optJSONArray = jSONObject.optJSONArray("receivers");
        List<Long> arrayList = new ArrayList<>();
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                try {
                    // optLong returns 0 for entries that are not numbers, so every array position
                    // produces exactly one list element. For [5,"x",7] the list is [5,0,7].
                    arrayList.add(Long.valueOf(optJSONArray.optLong(i)));
                } catch (Exception e) {
                    arrayList.add(Long.valueOf(0L));
                }
            }
        }
        giftNamedInfoBean.receivers = arrayList;
        return giftNamedInfoBean;
    }

    /**
     * Builds the link-PK state. The argument must be non-null because, unlike parseGiftBean, there
     * is no null guard. Scalar timestamps are kept as strings except punish_end_time. The context
     * object goes through parseContextBean, and the pkinfo object goes to PkInfoOutBean.parse.
     */
    public static LinkPkGetPkInfoBean parseGiftPKBean(JSONObject jSONObject) {
        LinkPkGetPkInfoBean linkPkGetPkInfoBean = new LinkPkGetPkInfoBean();
        linkPkGetPkInfoBean.setPkid(jSONObject.optString("pkid"));
        linkPkGetPkInfoBean.setLiveid(jSONObject.optString("liveid"));
        linkPkGetPkInfoBean.setSponsor(jSONObject.optString("sponsor"));
        linkPkGetPkInfoBean.setTime_limit(jSONObject.optString("time_limit"));
        linkPkGetPkInfoBean.setIs_official(jSONObject.optString("is_official"));
        linkPkGetPkInfoBean.setBegin_time(jSONObject.optString("begin_time"));
        linkPkGetPkInfoBean.setEnd_time(jSONObject.optString("end_time"));
        linkPkGetPkInfoBean.setStatus(jSONObject.optInt("status"));
        linkPkGetPkInfoBean.setNew_status(jSONObject.optInt("new_status"));
        linkPkGetPkInfoBean.setWinner(jSONObject.optInt("winner"));
        linkPkGetPkInfoBean.punish_end_time = jSONObject.optLong("punish_end_time");
        linkPkGetPkInfoBean.award_amount_diff = jSONObject.optLong("award_amount_diff");
        // The context is set only when the key holds an object. Otherwise the bean's context stays
        // at its default.
        JSONObject optJSONObject = jSONObject.optJSONObject("context");
        if (optJSONObject != null) {
            linkPkGetPkInfoBean.setContext(parseContextBean(optJSONObject));
        }
        // Any exception from PkInfoOutBean.parse is printed and the pkinfo field is left unset.
        // The rest of the bean is still returned.
        JSONObject optJSONObject2 = jSONObject.optJSONObject("pkinfo");
        if (optJSONObject2 != null) {
            try {
                PkInfoOutBean pkInfoOutBean = new PkInfoOutBean();
                pkInfoOutBean.parse(optJSONObject2);
                linkPkGetPkInfoBean.setPkinfo(pkInfoOutBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return linkPkGetPkInfoBean;
    }

    /**
     * Parses the shared gift property block used both at the top level of a gift and inside
     * relativeInfo. It delegates the Android sub-block to parseGiftAndroidProperty and the title
     * block to parseGiftNamedInfo. The caller passes a non-null object.
     */
    private static GiftPropertyBean parseGiftProperty(JSONObject jSONObject) throws JSONException {
        GiftPropertyBean giftPropertyBean = new GiftPropertyBean();
        giftPropertyBean.repeatGift = jSONObject.optInt("repeatGift");
        giftPropertyBean.effectGift = jSONObject.optInt("effectGift");
        giftPropertyBean.privilege = jSONObject.optInt("privilege");
        giftPropertyBean.effectPngGift = jSONObject.optInt("effectPngGift");
        giftPropertyBean.effectPngGroupGift = jSONObject.optInt("effectPngGroupGift");
        giftPropertyBean.gift_hide_room_message = jSONObject.optInt("gift_hide_room_message");
        giftPropertyBean.gift_hide_effect = jSONObject.optInt("gift_hide_effect");
        giftPropertyBean.gift_hide_left_number = jSONObject.optInt("gift_hide_left_number");
        giftPropertyBean.gift_hide_pk_effect = jSONObject.optInt("gift_hide_pk_effect");
        giftPropertyBean.random_gift_repeat_duration = jSONObject.optLong("random_gift_repeat_duration");
        giftPropertyBean.show_repeat_number = jSONObject.optInt("show_repeat_number");
        giftPropertyBean.desctop = jSONObject.optString("desctop");
        giftPropertyBean.descexp = jSONObject.optString("descexp");
        giftPropertyBean.desc = jSONObject.optString("desc");
        giftPropertyBean.packname = jSONObject.optString("packname");
        giftPropertyBean.level = jSONObject.optInt("level");
        giftPropertyBean.level_icon = jSONObject.optString("level_icon");
        giftPropertyBean.deduct_type = jSONObject.optString("deduct_type");
        giftPropertyBean.buff_type = jSONObject.optString("buff_type");
        giftPropertyBean.buff_biz_type = jSONObject.optString("buff_biz_type");
        giftPropertyBean.buff_time = jSONObject.optInt("buff_time");
        // buff_room_effect and user_buff_price are converted unconditionally, so absent keys hand
        // "" to JSONUtils.fromJson.
        giftPropertyBean.buff_room_effect = JSONUtils.fromJson(BuffRoomEffectBean.class, jSONObject.optString("buff_room_effect"));
        // As in the Android block, a missing buff_ratio gives NaN rather than 0.
        giftPropertyBean.buff_ratio = (float) jSONObject.optDouble("buff_ratio");
        // buff_effect is copied by hand with all four file keys, md5 included.
        JSONObject optJSONObject = jSONObject.optJSONObject("buff_effect");
        if (optJSONObject != null) {
            giftPropertyBean.buff_effect = new GiftEffectModel();
            giftPropertyBean.buff_effect.ver = optJSONObject.optString("ver");
            giftPropertyBean.buff_effect.ext = optJSONObject.optString("ext");
            giftPropertyBean.buff_effect.url = optJSONObject.optString("url");
            giftPropertyBean.buff_effect.md5 = optJSONObject.optString("md5");
        }
        giftPropertyBean.business_id = jSONObject.optInt("business_id");
        giftPropertyBean.repeat_gift_num = jSONObject.optInt("repeat_gift_num");
        giftPropertyBean.repeat_gift_name = jSONObject.optString("repeat_gift_name");
        giftPropertyBean.skin_index = jSONObject.optInt("skin_index");
        giftPropertyBean.labalGift = jSONObject.optInt("labalGift");
        giftPropertyBean.pic = jSONObject.optString("pic");
        giftPropertyBean.duration = jSONObject.optInt("duration");
        giftPropertyBean.is_only_effect = jSONObject.optInt("is_only_effect");
        giftPropertyBean.user_buff_price = JSONUtils.fromJson(UserBuffBean.class, jSONObject.optString("user_buff_price"));
        new StringBuilder().append("**parseGiftProperty**business_id=").append(giftPropertyBean.business_id).append(",giftPropertyBean.repeat_gift_num=").append(giftPropertyBean.repeat_gift_num).append(",giftPropertyBean.repeat_gift_name=").append(giftPropertyBean.repeat_gift_name);
        // The Android property block and the gift title block are each parsed only when present as
        // objects, so either field can stay null.
        JSONObject propertyAndroidObject = jSONObject.optJSONObject("property_android");
        if (propertyAndroidObject != null) {
            giftPropertyBean.property_android = parseGiftAndroidProperty(propertyAndroidObject);
        }
        JSONObject userTitleInfoObject = jSONObject.optJSONObject("gift_user_title_info");
        if (userTitleInfoObject != null) {
            giftPropertyBean.gift_user_title_info = parseGiftNamedInfo(userTitleInfoObject);
        }
        giftPropertyBean.receiver_ids_hide = jSONObject.optInt("receiver_ids_hide");
        return giftPropertyBean;
    }

    /**
     * Copies the five announcement keys. It expects a non-null object, and absent keys leave "" or
     * 0.
     */
    public static LiveAnnouncement parseLiveAnnouncement(JSONObject jSONObject) {
        LiveAnnouncement liveAnnouncement = new LiveAnnouncement();
        liveAnnouncement.liveid = jSONObject.optString("liveid");
        liveAnnouncement.authorid = jSONObject.optString("authorid");
        liveAnnouncement.type = jSONObject.optInt("type");
        liveAnnouncement.notice = jSONObject.optString("notice");
        liveAnnouncement.version = jSONObject.optInt("version");
        return liveAnnouncement;
    }

    /**
     * Parses one side of a scripted fight step. Role names and uids are looked up in the map that
     * parseVirtualFight builds from "roles", so that map must be filled before this runs. Four
     * arrays of split actions are filtered through parsePKActionSplite. The optional start and end
     * progress blocks are clamped and turned into ratios.
     */
    private static PKActionItem parsePKAction(JSONObject jSONObject, HashMap<String, Role> hashMap) {
        PKActionItem pKActionItem = new PKActionItem();
        pKActionItem.duration = jSONObject.optInt("duration");
        pKActionItem.isMirror = jSONObject.optInt("isMirror");
        pKActionItem.uniqueName = jSONObject.optString("uniqueName");
        JSONObject optJSONObject = jSONObject.optJSONObject("actionDesc");
        if (optJSONObject != null) {
            pKActionItem.actionDesc = new ActionDesc();
            pKActionItem.actionDesc.actionType = optJSONObject.optString("actionType");
            pKActionItem.actionDesc.actionName = optJSONObject.optString("actionName");
            pKActionItem.actionDesc.actionEffect = optJSONObject.optString("actionEffect");
        }
        // The lookup uses uniqueName as read, so an item whose uniqueName is "" can still match a
        // role stored under "". The uid copies below check for that case, but the name copy here
        // does not.
        Role role = hashMap.get(pKActionItem.uniqueName);
        if (role != null) {
            pKActionItem.name = role.name;
        }
        // The four arrays share one pattern: non-object entries and entries without a "unit" are
        // dropped, and the rest are appended in order to the item's matching list.
        JSONArray optJSONArray = jSONObject.optJSONArray("actionArray");
        if (optJSONArray != null) {
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                if (optJSONObject2 != null) {
                    PKSpliteAction parsePKActionSplite = parsePKActionSplite(optJSONObject2);
                    if (parsePKActionSplite != null) {
                        pKActionItem.actionArray.add(parsePKActionSplite);
                    }
                }
            }
        }
        optJSONArray = jSONObject.optJSONArray("replaceActionArray");
        if (optJSONArray != null) {
            for (int i2 = 0; i2 < optJSONArray.length(); i2++) {
                JSONObject optJSONObject3 = optJSONArray.optJSONObject(i2);
                if (optJSONObject3 != null) {
                    PKSpliteAction parsePKActionSplite2 = parsePKActionSplite(optJSONObject3);
                    if (parsePKActionSplite2 != null) {
                        pKActionItem.replaceActionArray.add(parsePKActionSplite2);
                    }
                }
            }
        }
        optJSONArray = jSONObject.optJSONArray("effectArray");
        if (optJSONArray != null) {
            for (int i3 = 0; i3 < optJSONArray.length(); i3++) {
                JSONObject optJSONObject4 = optJSONArray.optJSONObject(i3);
                if (optJSONObject4 != null) {
                    PKSpliteAction parsePKActionSplite3 = parsePKActionSplite(optJSONObject4);
                    if (parsePKActionSplite3 != null) {
                        pKActionItem.effectArray.add(parsePKActionSplite3);
                    }
                }
            }
        }
        optJSONArray = jSONObject.optJSONArray("replaceEffectArray");
        if (optJSONArray != null) {
            for (int i4 = 0; i4 < optJSONArray.length(); i4++) {
                JSONObject optJSONObject5 = optJSONArray.optJSONObject(i4);
                if (optJSONObject5 != null) {
                    PKSpliteAction parsePKActionSplite4 = parsePKActionSplite(optJSONObject5);
                    if (parsePKActionSplite4 != null) {
                        pKActionItem.replaceEffectArray.add(parsePKActionSplite4);
                    }
                }
            }
        }
        // Progress values are clamped from above only. blood 120 with blood_total 100 stores blood
        // 100 and a ratio of 1.0. blood 30 with total 120 gives 0.25. A negative value passes
        // through unchanged.
        JSONObject startInfoObject = jSONObject.optJSONObject("startInfo");
        if (startInfoObject != null) {
            pKActionItem.startInfo = new PKProgress();
            // The role uid is copied only when the item names a role and that role was found.
            // Otherwise the progress uid keeps its default.
            if (!(TextUtils.isEmpty(pKActionItem.uniqueName) || role == null)) {
                pKActionItem.startInfo.uid = role.uid;
            }
            int bloodTotal = startInfoObject.optInt("blood_total");
            int blood = startInfoObject.optInt("blood");
            if (blood > bloodTotal) {
                blood = bloodTotal;
            }
            pKActionItem.startInfo.blood_total = bloodTotal;
            pKActionItem.startInfo.blood = blood;
            // The ratio is computed only for a positive total, which avoids dividing by zero. With
            // a total of 0 the percent keeps the PKProgress default, and the same holds for anger
            // below.
            if (bloodTotal > 0) {
                pKActionItem.startInfo.booldPercent = ((float) blood) / ((float) bloodTotal);
            }
            int angerTotal = startInfoObject.optInt("anger_total");
            int anger = startInfoObject.optInt("anger");
            if (anger > angerTotal) {
                anger = angerTotal;
            }
            pKActionItem.startInfo.anger_total = angerTotal;
            pKActionItem.startInfo.anger = anger;
            if (angerTotal > 0) {
                pKActionItem.startInfo.angerPercent = ((float) anger) / ((float) angerTotal);
            }
        }
        // The end block is clamped and converted exactly like the start block, with its own
        // totals.
        JSONObject endInfoObject = jSONObject.optJSONObject("endInfo");
        if (endInfoObject != null) {
            PKProgress pKProgress;
            pKActionItem.endInfo = new PKProgress();
            if (!(TextUtils.isEmpty(pKActionItem.uniqueName) || role == null)) {
                pKActionItem.endInfo.uid = role.uid;
            }
            int bloodTotal = endInfoObject.optInt("blood_total");
            int blood = endInfoObject.optInt("blood");
            if (blood > bloodTotal) {
                blood = bloodTotal;
            }
            pKActionItem.endInfo.blood_total = bloodTotal;
            pKActionItem.endInfo.blood = blood;
            if (bloodTotal > 0) {
                pKActionItem.endInfo.booldPercent = ((float) blood) / ((float) bloodTotal);
            }
            int angerTotal = endInfoObject.optInt("anger_total");
            int anger = endInfoObject.optInt("anger");
            if (anger > angerTotal) {
                anger = angerTotal;
            }
            pKActionItem.endInfo.anger_total = angerTotal;
            pKActionItem.endInfo.anger = anger;
            if (angerTotal > 0) {
                pKActionItem.endInfo.angerPercent = ((float) anger) / ((float) angerTotal);
            }
            // dropBlood is computed only when a start block also exists, and it uses the already
            // clamped values. Start blood 100 and end blood 60 give 40, and a heal gives a
            // negative drop. This is why startInfo must be parsed first.
            if (pKActionItem.startInfo != null) {
                pKProgress = pKActionItem.endInfo;
                pKProgress.dropBlood = pKActionItem.startInfo.blood - pKActionItem.endInfo.blood;
            }
        }
        return pKActionItem;
    }

    /**
     * Returns one timed action entry, or null when it has no "unit". Callers treat null as "skip".
     * A missing "time" becomes NaN, because optDouble's default is NaN.
     */
    private static PKSpliteAction parsePKActionSplite(JSONObject jSONObject) {
        PKSpliteAction pKSpliteAction = new PKSpliteAction();
        pKSpliteAction.unit = jSONObject.optString("unit");
        pKSpliteAction.time = (float) jSONObject.optDouble("time");
        pKSpliteAction.type = jSONObject.optInt("type");
        pKSpliteAction.image = jSONObject.optString("image");
        if (TextUtils.isEmpty(pKSpliteAction.unit)) {
            return null;
        }
        return pKSpliteAction;
    }

    /**
     * Builds the plugin panel data of a virtual fight and returns null for null input.
     * parseVirtualFight can therefore pass optJSONObject results directly, for both "plugin" and
     * "prePlugin". Nested objects become InvadeUser, Bubble and Expedition instances only when
     * present.
     */
    private static Plugin parsePlugin(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        JSONObject optJSONObject;
        int i;
        JSONArray optJSONArray;
        int i2;
        String optString;
        Plugin plugin = new Plugin();
        plugin.liveId = jSONObject.optString("liveId");
        plugin.uid = jSONObject.optString("uid");
        plugin.userMystery = jSONObject.optBoolean("userMystery");
        // member and equipments are converted from optString results without a presence check, so
        // absent keys reach JSONUtils.fromJson as "".
        plugin.member = JSONUtils.fromJson(MemberInfo.class, jSONObject.optString("member"));
        plugin.equipments = JSONUtils.fromJson(EquipmentsBean.class, jSONObject.optString("equipments"));
        plugin.nickname = jSONObject.optString("nickname");
        plugin.roleKey = jSONObject.optString("roleKey");
        plugin.avatar = jSONObject.optString("avatar");
        plugin.gender = jSONObject.optString("gender");
        plugin.property = jSONObject.optString("property");
        plugin.endTime = jSONObject.optLong("endTime");
        plugin.conNow = jSONObject.optInt("conNow");
        plugin.conTotal = jSONObject.optInt("conTotal");
        plugin.conProgress = jSONObject.optInt("conProgress");
        plugin.levelStr = jSONObject.optString("levelStr");
        plugin.giftLevel = jSONObject.optInt("giftLevel");
        plugin.is_user_image = jSONObject.optInt("is_user_image");
        plugin.isMystery = jSONObject.optBoolean("isMystery");
        plugin.uniqId = jSONObject.optString("uniqId");
        plugin.screenshot = jSONObject.optString("screenshot");
        plugin.fightStatus = jSONObject.optInt("fightStatus");
        plugin.tagImg = jSONObject.optString("tagImg");
        plugin.randomInvading = jSONObject.optBoolean("randomInvading");
        // The JSON key "goto" is stored in gotoInvade.
        optJSONObject = jSONObject.optJSONObject("invadeData");
        if (optJSONObject != null) {
            plugin.invadeData = new InvadeUser();
            plugin.invadeData.invadeAuthorIcon = optJSONObject.optString("invadeAuthorIcon");
            plugin.invadeData.invadeAuthorName = optJSONObject.optString("invadeAuthorName");
            plugin.invadeData.invadeUserName = optJSONObject.optString("invadeUserName");
            plugin.invadeData.gotoInvade = optJSONObject.optString("goto");
        }
        // All three bubbles (animal, user, author) share the same layout: keep and interval
        // default to 0, and empty or missing message strings are left out. ["hi","",null] becomes
        // a single "hi" message.
        optJSONObject = jSONObject.optJSONObject("animalBubble");
        if (optJSONObject != null) {
            Bubble bubble = new Bubble();
            plugin.animalBubble = bubble;
            bubble.keep = optJSONObject.optLong("keep");
            plugin.animalBubble.interval = optJSONObject.optLong("interval");
            JSONArray optJSONArray2 = optJSONObject.optJSONArray("messages");
            if (optJSONArray2 != null) {
                plugin.animalBubble.messages = new ArrayList<>();
                for (i = 0; i < optJSONArray2.length(); i++) {
                    String optString2 = optJSONArray2.optString(i);
                    if (!TextUtils.isEmpty(optString2)) {
                        plugin.animalBubble.messages.add(optString2);
                    }
                }
            }
        }
        optJSONObject = jSONObject.optJSONObject("userBubble");
        if (optJSONObject != null) {
            Bubble bubble = new Bubble();
            plugin.userBubble = bubble;
            bubble.keep = optJSONObject.optLong("keep");
            plugin.userBubble.interval = optJSONObject.optLong("interval");
            optJSONArray = optJSONObject.optJSONArray("messages");
            if (optJSONArray != null) {
                plugin.userBubble.messages = new ArrayList<>();
                for (i2 = 0; i2 < optJSONArray.length(); i2++) {
                    optString = optJSONArray.optString(i2);
                    if (!TextUtils.isEmpty(optString)) {
                        plugin.userBubble.messages.add(optString);
                    }
                }
            }
        }
        optJSONObject = jSONObject.optJSONObject("authorBubble");
        if (optJSONObject != null) {
            Bubble bubble = new Bubble();
            plugin.authorBubble = bubble;
            bubble.keep = optJSONObject.optLong("keep");
            plugin.authorBubble.interval = optJSONObject.optLong("interval");
            optJSONArray = optJSONObject.optJSONArray("messages");
            if (optJSONArray != null) {
                plugin.authorBubble.messages = new ArrayList<>();
                for (i2 = 0; i2 < optJSONArray.length(); i2++) {
                    optString = optJSONArray.optString(i2);
                    if (!TextUtils.isEmpty(optString)) {
                        plugin.authorBubble.messages.add(optString);
                    }
                }
            }
        }
        // Each numList entry becomes one ExpeditionTime holding an author string and a time read
        // with optLong.
        optJSONObject = jSONObject.optJSONObject("expedition");
        if (optJSONObject != null) {
            plugin.expedition = new Expedition();
            optJSONArray = optJSONObject.optJSONArray("numList");
            if (optJSONArray != null) {
                plugin.expedition.numList = new ArrayList<>();
                for (i2 = 0; i2 < optJSONArray.length(); i2++) {
                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(i2);
                    ExpeditionTime expeditionTime = new ExpeditionTime();
                    expeditionTime.author = optJSONObject2.optString("author");
                    expeditionTime.time = optJSONObject2.optLong("time");
                    plugin.expedition.numList.add(expeditionTime);
                }
            }
        }
        return plugin;
    }

    /**
     * Same four keys as parseEffectModel but builds the GiftPropertyEffect type used by the
     * Android block's effect variants.
     */
    private static GiftPropertyEffect parsePropertyEffect(JSONObject jSONObject) {
        GiftPropertyEffect giftPropertyEffect = new GiftPropertyEffect();
        giftPropertyEffect.ver = jSONObject.optString("ver");
        giftPropertyEffect.ext = jSONObject.optString("ext");
        giftPropertyEffect.url = jSONObject.optString("url");
        giftPropertyEffect.md5 = jSONObject.optString("md5");
        return giftPropertyEffect;
    }

    /**
     * Wraps a user profile with income and balance figures. The profile is parsed by
     * parseAuchorBean from the same object, so the receiver_* keys sit beside the user keys rather
     * than in a nested object. Null input returns null, and a JSONException from the medal loop
     * propagates.
     */
    public static QuanmaiReceiver parseQuanmaiReceiver(JSONObject jSONObject) throws JSONException {
        if (jSONObject == null) {
            return null;
        }
        AuchorBean parseAuchorBean = parseAuchorBean(jSONObject);
        if (parseAuchorBean == null) {
            return null;
        }
        QuanmaiReceiver quanmaiReceiver = new QuanmaiReceiver();
        quanmaiReceiver.auchorBean = parseAuchorBean;
        quanmaiReceiver.receiver_income_p_seven_days = jSONObject.optLong("receiver_income_p_seven_days");
        quanmaiReceiver.receiver_balance = jSONObject.optLong("receiver_balance");
        quanmaiReceiver.receiver_income = jSONObject.optLong("receiver_income");
        quanmaiReceiver.receiver_income_b = jSONObject.optLong("receiver_income_b");
        quanmaiReceiver.receiver_income_p = jSONObject.optLong("receiver_income_p");
        quanmaiReceiver.receiver_income_p_single_feed = jSONObject.optLong("receiver_income_p_single_feed");
        return quanmaiReceiver;
    }

    /**
     * Parses a scripted virtual fight and returns null for null input. The order of steps matters:
     * roles are read first into both a list and a uniqueName map, and the actions that follow
     * resolve names and uids through that map. Result, invade window and plugin blocks are
     * independent and optional.
     */
    public static VirtualPKInfo parseVirtualFight(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        VirtualPKInfo virtualPKInfo = new VirtualPKInfo();
        virtualPKInfo.duration = jSONObject.optLong("duration");
        // The map exists only for the duration of this call and is passed to every parsePKAction
        // call below.
        HashMap<String, Role> hashMap = new HashMap<>();
        JSONArray optJSONArray = jSONObject.optJSONArray("roles");
        if (optJSONArray != null) {
            virtualPKInfo.roles = new ArrayList<>();
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    Role role = new Role();
                    role.uniqueName = optJSONObject.optString("uniqueName");
                    role.unit = optJSONObject.optString("unit");
                    role.gender = optJSONObject.optString("gender");
                    role.property = optJSONObject.optString("property");
                    role.type = optJSONObject.optInt("type");
                    role.isMirror = optJSONObject.optInt("isMirror");
                    role.name = optJSONObject.optString("name");
                    role.uid = optJSONObject.optString("uid");
                    virtualPKInfo.roles.add(role);
                    // When two roles share a uniqueName, both stay in the roles list but the map
                    // keeps only the later one, so actions resolve to the last role listed.
                    hashMap.put(role.uniqueName, role);
                }
            }
        }
        // The scene key is capitalised as "Scene", and its "bgImg" value is stored in bgImage.
        JSONObject sceneObject = jSONObject.optJSONObject("Scene");
        if (sceneObject != null) {
            virtualPKInfo.bgImage = sceneObject.optString("bgImg");
            virtualPKInfo.sceneId = sceneObject.optString("sceneId");
        }
        JSONArray optJSONArray2 = jSONObject.optJSONArray("action");
        if (optJSONArray2 != null) {
            virtualPKInfo.actions = new ArrayList<>();
            for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                JSONObject optJSONObject2 = optJSONArray2.optJSONObject(i2);
                if (optJSONObject2 != null) {
                    Action action = new Action();
                    // magicName uses the array index, including positions skipped for not being
                    // objects. If entry 1 is not an object, the actions are named pk_0 and pk_2.
                    action.magicName = "pk_" + i2;
                    JSONObject actionObject = optJSONObject2.optJSONObject("da");
                    // Each action may carry up to three parsed sides ("da", "beida" and "common"),
                    // each left null when absent.
                    if (actionObject != null) {
                        action.da = parsePKAction(actionObject, hashMap);
                    }
                    actionObject = optJSONObject2.optJSONObject("beida");
                    if (actionObject != null) {
                        action.beida = parsePKAction(actionObject, hashMap);
                    }
                    actionObject = optJSONObject2.optJSONObject("common");
                    if (actionObject != null) {
                        action.common = parsePKAction(actionObject, hashMap);
                    }
                    virtualPKInfo.actions.add(action);
                }
            }
        }
        // Result strings such as the experience and time texts are kept as text. The two lists are
        // created whenever their arrays exist, and non-object entries are skipped.
        JSONObject resultObject = jSONObject.optJSONObject("resultMsg");
        if (resultObject != null) {
            virtualPKInfo.resultMsg = new Result();
            virtualPKInfo.resultMsg.isWin = resultObject.optBoolean("isWin");
            virtualPKInfo.resultMsg.status = resultObject.optInt("status");
            virtualPKInfo.resultMsg.fightExp = resultObject.optString("fightExp");
            virtualPKInfo.resultMsg.occupyExp = resultObject.optString("occupyExp");
            virtualPKInfo.resultMsg.occupyTime = resultObject.optString("occupyTime");
            virtualPKInfo.resultMsg.from = resultObject.optString("from");
            virtualPKInfo.resultMsg.to = resultObject.optString("to");
            virtualPKInfo.resultMsg.locked = resultObject.optString("locked");
            virtualPKInfo.resultMsg.unLocked = resultObject.optString("unLocked");
            optJSONArray2 = resultObject.optJSONArray("titleList");
            if (optJSONArray2 != null) {
                virtualPKInfo.resultMsg.titleList = new ArrayList<>();
                for (int i = 0; i < optJSONArray2.length(); i++) {
                    JSONObject optJSONObject3 = optJSONArray2.optJSONObject(i);
                    if (optJSONObject3 != null) {
                        FailHint failHint = new FailHint();
                        failHint.title = optJSONObject3.optString("title");
                        failHint.btnTitle = optJSONObject3.optString("btnTitle");
                        failHint.actionType = optJSONObject3.optString("actionType");
                        virtualPKInfo.resultMsg.titleList.add(failHint);
                    }
                }
            }
            optJSONArray2 = resultObject.optJSONArray("stoneList");
            if (optJSONArray2 != null) {
                virtualPKInfo.resultMsg.stoneList = new ArrayList<>();
                for (int i = 0; i < optJSONArray2.length(); i++) {
                    JSONObject optJSONObject4 = optJSONArray2.optJSONObject(i);
                    if (optJSONObject4 != null) {
                        Stone stone = new Stone();
                        stone.color = optJSONObject4.optString("color");
                        stone.icon = optJSONObject4.optString("icon");
                        stone.name = optJSONObject4.optString("name");
                        stone.message = optJSONObject4.optString("message");
                        stone.num = optJSONObject4.optInt("num");
                        virtualPKInfo.resultMsg.stoneList.add(stone);
                    }
                }
            }
        }
        // The invade window keeps its own InvadeUser, parsed the same way as the plugin's
        // invadeData, with "goto" stored in gotoInvade.
        JSONObject invadeWindowObject = jSONObject.optJSONObject("invadeWindow");
        if (invadeWindowObject != null) {
            virtualPKInfo.invadeWindow = new InvadeWindow();
            virtualPKInfo.invadeWindow.giftName = invadeWindowObject.optString("giftName");
            virtualPKInfo.invadeWindow.giftIcon = invadeWindowObject.optString("giftIcon");
            virtualPKInfo.invadeWindow.sender = invadeWindowObject.optString("sender");
            virtualPKInfo.invadeWindow.senderName = invadeWindowObject.optString("senderName");
            virtualPKInfo.invadeWindow.receiverName = invadeWindowObject.optString("receiverName");
            virtualPKInfo.invadeWindow.receiver = invadeWindowObject.optString("receiver");
            virtualPKInfo.invadeWindow.receiverAvatar = invadeWindowObject.optString("receiverAvatar");
            virtualPKInfo.invadeWindow.isInvade = invadeWindowObject.optBoolean("isInvade");
            JSONObject invadeDataObject = invadeWindowObject.optJSONObject("invadeData");
            if (invadeDataObject != null) {
                virtualPKInfo.invadeWindow.invadeData = new InvadeUser();
                virtualPKInfo.invadeWindow.invadeData.invadeAuthorIcon = invadeDataObject.optString("invadeAuthorIcon");
                virtualPKInfo.invadeWindow.invadeData.invadeAuthorName = invadeDataObject.optString("invadeAuthorName");
                virtualPKInfo.invadeWindow.invadeData.invadeUserName = invadeDataObject.optString("invadeUserName");
                virtualPKInfo.invadeWindow.invadeData.gotoInvade = invadeDataObject.optString("goto");
            }
        }
        // parsePlugin's null guard means a missing "plugin" or "prePlugin" object leaves that
        // field null.
        virtualPKInfo.plugin = parsePlugin(jSONObject.optJSONObject("plugin"));
        virtualPKInfo.prePlugin = parsePlugin(jSONObject.optJSONObject("prePlugin"));
        return virtualPKInfo;
    }

    /**
     * Drops the cached bean for the key. Afterwards getLiveAuchor returns null, getLiveAuchorUid
     * returns "" and isLiveAuchor returns false for it until joinLiveCache stores a bean again.
     */
    public static void removeLiveCache(String str) {
        stepLiveAuchorMap.remove(str);
    }
}
