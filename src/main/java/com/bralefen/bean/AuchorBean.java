/*
 * Represents a user or anchor profile as a plain bean that is filled from server data, sent
 * between Android components through a Parcel, and asked for display values. Names are picked by
 * priority between the local remark, the verified real name and the nickname; the mystery-online
 * flag in member changes that choice and the shown level. Equipment lookups such as the mount,
 * entrance, chat background, title card and mini card choose between voice and non-voice variants
 * by asking the ProomStateGetter singleton at call time, so the same bean can answer differently
 * as room state changes. Identity is the effective uid, shared by equals and hashCode.
 * writeToParcel and the Parcel constructor must move fields in the same order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.ActivityItemBean;
import com.bralefen.bean.equipments.activity.TitleCardBean;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.bralefen.bossclub.BossClubInfo;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.user.UserRemarkUtils;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 主播实体
 */
public class AuchorBean extends BaseBean implements IStoreData {

    /**
     * Matched against MedalBean.kind in getTuHaoMedal to find the medal whose numeric value is
     * returned.
     */
    public static final String TUHAO_MEDAL_TOKEN = "tuhao";

    /**
     * Name-priority policies for getVerifiedName(int). 20 prefers the local remark and falls back
     * to the real name or the nickname. 30 returns only the remark. 10 skips the remark. Any other
     * value gives an empty string.
     */
    public static final int TYPE_NAME_PRIORITY_POLICY_REMARK = 20;
    public static final int TYPE_NAME_PRIORITY_POLICY_ONLY_REMARK = 30;
    public static final int TYPE_NAME_PRIORITY_POLICY_DEFAULT = 10;

    public long addtime;

    public enum GENDER_TYPE {
        MALE, FEMALE, UNKNOWN
    }

    /**
     * Gender codes are compared case-insensitively with gender in getGenderTyle. The "N" code is
     * also compared with option_student in isShowSchool.
     */
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    public static final String GENDER_UNKNOWN = "N";
    public static final String BIRTH_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Values compared exactly with identity_status by the four is*Status methods; a null or
     * unlisted status makes all four return false.
     */
    public static final String IDENTITY_STATUS_COMMON = "common";
    public static final String IDENTITY_STATUS_MYSTERY = "mystery";
    public static final String IDENTITY_STATUS_FORBIDDEN = "forbidden";
    public static final String IDENTITY_STATUS_HIDDEN = "hidden";

    public boolean isAtRoom = false;
    /**
     * Primary user id. getUid falls back to userid when this is empty, and equals and hashCode go
     * through getUid.
     */
    public String uid;
    public String id;
    public int new_user_flag;
    public long new_user_expired;
    public long watch_time_min;
    public long contribute_score;
    public long contribute_rank;
    public String company_name;
    public String userid;
    public String ip_province;
    public String receverUids;
    public String public_feature_levels;
    public boolean quanmaiType = false;
    public String nickname;
    public String name;
    public String appname;
    public String avatar;
    public String avatar_m;
    public String avatar_l;
    public String avatar_o;

    /**
     * Dynamic-avatar fields. They are parcelled after anchor_skill_certification, near the end of
     * the Parcel layout.
     */
    public String avatar_d;
    public String avatar_d_m;
    public String avatar_d_l;
    public String avatar_d_o;
    public String avatar_d_mp4;
    public String avatar_d_audit_mp4;
    public String avatar_d_audit_l;
    /**
     * Kept as a nullable Integer, so it is parcelled with writeValue and readValue, which preserve
     * null, rather than with writeInt.
     */
    public Integer avatar_d_audit_status;

    public String location;

    public ScreenShotBean screenshots;
    public AnchorRelationInfo relation_info;

    public String getAstro() {
        return astro;
    }

    public boolean followed;
    public boolean isfaned;
    public boolean isInvite;
    public List<MedalBean> medal;
    public String signature;
    public String gender;
    public String astro;
    public String birthday;
    public String type;
    public int feeds;
    public int lives;
    public int channel_level;
    public String channel_level_icon;

    public int watches;
    public long praises;
    public int followings;
    public int followers;
    public boolean blocked;
    public boolean verified;
    public VerifiedBean verifiedinfo;
    public long rank;

    public int level;
    public long exp;

    /**
     * Returns the fixed value 999 instead of level whenever member reports mystery_online;
     * otherwise it returns the stored level.
     */
    public int getShowLevel() {
        return member != null && member.mystery_online ? 999 : level;
    }

    public boolean notice;
    public String fieldControlType;
    public String living_txt;
    public long living;
    public int vs_status;
    public String vs_realname;
    public String vs_school;
    public String option_student;

    public boolean isCheck = false;
    public int issuperstart;
    public PersonFeed feed;

    /**
     * 个人标签信息
     */
    public Tags tags;

    /**
     * 才艺认证相关信息
     */
    public TalentVerificationInfo talent_verification;

    public boolean isYouke;
    public int authorlevel;
    public long authorexp;
    public int charmlevel;
    public long charmexp;

    public boolean charm_linked;
    public String distance;
    public String tag;
    public int show_live_guide;
    public boolean show_game_center;
    public ScoreInfo score_info;

    public boolean newbiew;
    public boolean selected;
    public String last_live_text;
    public List<WallDetail> wallDetail;
    public List<MiniGame> minigames;
    public boolean forbidden;

    public int feature_level;
    public String channel_verify_text;
    public String talent_verify_icon;
    public String make_friend_verify_text;
    public String make_friend_verify_icon;

    public String getTalentVerifyIcon() {
        return talent_verify_icon;
    }

    public String getMakeFriendVerifyIcon() {
        return make_friend_verify_icon;
    }

    public String getChannelVerifyText() {
        return channel_verify_text;
    }

    public int online;
    public String online_text;
    public String online_duration;

    /**
     * Two beans are equal when their effective uids (uid, or userid when uid is empty) match.
     * TextUtils.equals treats two nulls as equal, so two beans with neither id set compare equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AuchorBean)) {
            return false;
        }

        return TextUtils.equals(this.getUid(), ((AuchorBean) obj).getUid());
    }

    /**
     * Hashes the same effective uid that equals compares, so equal beans share a hash code. A
     * missing id hashes to 0, which keeps HashMap and HashSet use consistent.
     */
    @Override
    public int hashCode() {
        String effectiveUid = getUid();
        return effectiveUid != null ? effectiveUid.hashCode() : 0;
    }

    /**
     * 服务器返回的数据模型
     */
    public ServerData mServerData;

    public boolean isNewNoble;

    public EquipmentsBean equipments;

    public boolean vehicle_enable;


    /**
     * Never returns null: an empty or null display_uid becomes "".
     */
    public String getDisplayUid() {
        if (!TextUtils.isEmpty(display_uid)) {
            return display_uid;
        }else
            return "";
    }

    public String display_uid;
    public String live_id;

    /**
     * Falls back to the raw uid field, not to getUid, so the result is null when both display_uid
     * and uid are unset.
     */
    public String getDisplayUidOrUid() {
        if (!TextUtils.isEmpty(display_uid)) {
            return display_uid;
        } else
            return uid;
    }

    public long liveId;
    public String rrank;

    public KnightBean spanKnight;
    public int knight_status;
    public HiddenPrivilegeBean hidden_privilege;
    public boolean is_hide;
    public String works;
    public long lasttime;

    public String role_icon;
    public String name_skin;
    public boolean signature_style;
    public String border_style;

    /**
     * True only when role_icon is a non-empty string.
     */
    public boolean isProomRoleIncoValid() {
        return !TextUtils.isEmpty(role_icon);
    }

    public boolean showNameSkin() {
        return !TextUtils.isEmpty(name_skin);
    }

    public ClubBean club;
    public KnightInfo knight;
    public boolean show_mystery_online;

    public List<String> list_id;
    public List<String> wall;

    public boolean isNaming;
    public String namingImage = "";


    public FanClubInfo fan_club;

    public KnightGroupInfo knight_info;

    public LevelIconInfo level_icon;

    public LevelPics levelPics;

    public Clubinfo clubinfo;

    public VoiceSignatureBean voiceSignature;

    public RoomUserPackage room_user_package;

    public String gift_tray;

    public DisplayUidInfoBean display_uid_info;

    public List<AnchorSkillCertificationBean> anchor_skill_certification;

    public String contributeRank;

    public String family_name;
    public int family_category;

    /**
     * Used by clone. Fields keep their declared defaults here: isAtRoom and quanmaiType are false,
     * isCheck is false and namingImage is "".
     */
    public AuchorBean() {
    }

    public VipCardInfo vipCard;

    /**
     * Ignores the stored contributeRank field. It asks the LiveContributeRankManager singleton for
     * the rank of the raw uid field and converts the answer with String.valueOf.
     */
    public String getContributeRank() {
        return String.valueOf(LiveContributeRankManager.getInstance().getRank(uid));
    }

    public BossClubInfo bossClubInfo;
    public boolean isBoss;

    public boolean isVIPClub(){
         return false;
    }

    /** The level of the user's VIP (boss) club; 0 without one. */
    public int getVipClubLevel() {
        return bossClubInfo != null ? bossClubInfo.level : 0;
    }

    public AuchorGuardInfo guard;

    public String giftTitle;
    public GiftWallMiniCardBean gift_wall;

    public ActivityItemBean todayFirstSendMsgInRoomEquip;

    public int pos;

    /**
     * Reads the official flag from verifiedinfo, with false when verifiedinfo is absent.
     */
    public boolean isOfficial() {
        if (verifiedinfo != null) {
            return verifiedinfo.official;
        } else {
            return false;
        }
    }

    /**
     * Reads the system-group flag from verifiedinfo, with false when verifiedinfo is absent.
     */
    public boolean isSystemGroup() {
        if (verifiedinfo != null) {
            return verifiedinfo.systemGroup;
        } else {
            return false;
        }
    }

    /**
     * IStoreData hook. It keeps the server data reference as given, and that reference is later
     * written to the Parcel with the other fields.
     */
    @Override
    public void storeData(ServerData serverData) {
        this.mServerData = serverData;

    }

    /**
     * 按名称优先策略取展示名，未知策略返回空串
     */
    public String getVerifiedName(int fromType) {
        // The default "" is what an unrecognised fromType returns, because the switch has no
        // default branch.
        String name ="";
        switch (fromType) {
            case TYPE_NAME_PRIORITY_POLICY_REMARK: {
                // This local variable shadows the uid field, so a null id is looked up as "" in
                // the remark store.
                String uid = this.uid != null ? this.uid : "";
                name = UserRemarkUtils.getRemark(uid);
                // A found remark is thrown away while the user is mystery-online, and the verified
                // name is used instead. For example, with remark "Bob" and mystery_online true,
                // the result is the real name or nickname, not "Bob".
                if (TextUtils.isEmpty(name) || isMysteryOnline()) {
                    name = "";
                    if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
                        // Line breaks are removed so the name stays on one line. A real name
                        // "Li\nMing" becomes "LiMing".
                        name = verifiedinfo.realname.replace("\n", "");
                    } else if (!TextUtils.isEmpty(nickname)) {
                        name = nickname.replace("\n", "");
                    }
                }
                break;
            }
            // Returns the remark alone, with no fallback, so a user without a remark gets whatever
            // getRemark returns for an unknown uid.
            case TYPE_NAME_PRIORITY_POLICY_ONLY_REMARK: {
                name = uid != null ? uid : "";
                name = UserRemarkUtils.getRemark(name);
                break;
            }
            // Real name from verifiedinfo takes priority over nickname; if both are empty the
            // result stays "".
            case TYPE_NAME_PRIORITY_POLICY_DEFAULT: {
                if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
                    name = verifiedinfo.realname.replace("\n", "");
                } else if (!TextUtils.isEmpty(nickname)) {
                    name = nickname.replace("\n", "");
                }
                break;
            }
        }
        return name;
    }

    public String getVerifiedName() {
        return getVerifiedName(TYPE_NAME_PRIORITY_POLICY_DEFAULT);
    }

    /**
     * Same choice as policy 20, except that the remark is looked up with the raw uid field (which
     * may be null) instead of a null-guarded copy.
     */
    public String getDisplayName() {
        if (this.isMysteryOnline()) {
            return getVerifiedName();
        }
        String remark = UserRemarkUtils.getRemark(uid);
        return !TextUtils.isEmpty(remark) ? remark : getVerifiedName();
    }

    /**
     * Uses the default name order (real name, then nickname) and shortens the result. Example:
     * maxLength 3 and name "abcdef" give "abc...", which is six characters. A negative maxLength
     * makes substring throw on any name, even an empty one.
     */
    public String getVerifiedNameSubString(int maxLength) {
        String name = "";
        if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.realname)) {
            name = verifiedinfo.realname.replace("\n", "");
        } else if (!TextUtils.isEmpty(nickname)) {
            name = nickname.replace("\n", "");
        }
        // The "..." suffix is added after cutting, so the result can be up to maxLength + 3
        // characters long.
        if (name.length() > maxLength) {
            name = name.substring(0, maxLength) + "...";
        }
        return name;
    }

    /**
     * When vs_status is 2 (student verified), a positive verifiedinfo.type wins; otherwise the
     * fixed value 10 is returned. For any other vs_status, verifiedinfo.type is returned as is, or
     * 0 without verifiedinfo.
     */
    public int getVerifiedType() {
        if (vs_status == 2) {
            if (verifiedinfo != null && verifiedinfo.type > 0) {
                return verifiedinfo.type;
            }
            return 10;
        } else {
            return verifiedinfo != null ? verifiedinfo.type : 0;
        }
    }

    /**
     * Credentials from verifiedinfo take priority over the signature; the result is never null, at
     * worst "".
     */
    public String getVerifiedDes() {
        String des = "";
        if (verifiedinfo != null && !TextUtils.isEmpty(verifiedinfo.credentials)) {
            des = verifiedinfo.credentials;
        } else if (!TextUtils.isEmpty(signature)) {
            des = signature;
        }
        return des;
    }

    /**
     * Keeps only the text before the first line break of getVerifiedDes. Example: "Singer\nDancer"
     * gives "Singer". An empty description splits into one empty element, so the result is "".
     */
    public String getFirstRowDes() {
        String verified = getVerifiedDes();
        String[] arr = verified.split("\\n");
        if (arr != null && arr.length > 0) {
            verified = arr[0];
        } else {
            verified = "";
        }
        return verified;
    }

    /**
     * Effective id used across the class. It returns userid, which may itself be null, only when
     * uid is null or empty.
     */
    public String getUid() {
        if (!TextUtils.isEmpty(uid)) {
            return uid;
        } else {
            return userid;
        }
    }

    /**
     * A vs_status of exactly 2 means student verified; getVerifiedType uses the same test.
     */
    public boolean isStudentVerified() {
        return vs_status == 2;
    }

    /**
     * Compares identity_status with the "hidden" constant; null never matches.
     */
    public boolean isHiddenStatus() {
        return TextUtils.equals(IDENTITY_STATUS_HIDDEN, identity_status);
    }

    public boolean isForbiddenStatus() {
        return TextUtils.equals(IDENTITY_STATUS_FORBIDDEN, identity_status);
    }

    public boolean isMysteryStatus() {
        return TextUtils.equals(IDENTITY_STATUS_MYSTERY, identity_status);
    }

    public boolean isCommonStatus() {
        return TextUtils.equals(IDENTITY_STATUS_COMMON, identity_status);
    }

    /**
     * True unless option_student is exactly "N" (the GENDER_UNKNOWN code); a null option_student
     * counts as shown.
     */
    public boolean isShowSchool() {
        return !TextUtils.equals(option_student, GENDER_UNKNOWN);
    }

    /**
     * "F" or "f" maps to FEMALE and "M" or "m" to MALE. A null or other value maps to UNKNOWN,
     * because equalsIgnoreCase returns false for null.
     */
    public GENDER_TYPE getGenderTyle() {
        if (GENDER_FEMALE.equalsIgnoreCase(gender)) {
            return GENDER_TYPE.FEMALE;
        }
        if (GENDER_MALE.equalsIgnoreCase(gender)) {
            return GENDER_TYPE.MALE;
        }
        return GENDER_TYPE.UNKNOWN;
    }

    /**
     * Current display identity, matched against the IDENTITY_STATUS_* values.
     */
    public String identity_status;//当前用户展示身份

    /**
     * Builds a new bean and assigns the listed fields one by one. Object fields such as
     * verifiedinfo, equipments and the lists are shared by reference, not copied. Any field not
     * assigned here keeps the no-arg constructor's default in the copy.
     */
    @Override
    public AuchorBean clone() {
        AuchorBean auchor = new AuchorBean();
        auchor.uid = uid;
        auchor.id = id;
        auchor.userid = userid;
        auchor.watch_time_min =watch_time_min;
        auchor.contribute_score=contribute_score;
        auchor.contribute_rank=contribute_rank;

        auchor.receverUids = receverUids;
        auchor.public_feature_levels = public_feature_levels;
        auchor.quanmaiType = quanmaiType;
        auchor.nickname = nickname;
        auchor.name = name;
        auchor.appname = appname;
        auchor.avatar = avatar;
        auchor.avatar_l = avatar_l;
        auchor.avatar_o = avatar_o;

        auchor.avatar_d=avatar_d;
        auchor.avatar_d_m=avatar_d_m;
        auchor.avatar_d_l=avatar_d_l;
        auchor.avatar_d_o=avatar_d_o;
        auchor.avatar_d_mp4=avatar_d_mp4;
        auchor.avatar_d_audit_mp4=avatar_d_audit_mp4;
        auchor.avatar_d_audit_l=avatar_d_audit_l;
        auchor.avatar_d_audit_status=avatar_d_audit_status;

        auchor.location = location;

        auchor.followed = followed;
        auchor.isfaned = isfaned;
        auchor.signature = signature;
        auchor.gender = gender;
        auchor.astro = astro;
        auchor.lives = lives;
        auchor.living_txt = living_txt;
        auchor.channel_level = channel_level;
        auchor.talent_verification = talent_verification;
        auchor.watches = watches;
        auchor.praises = praises;
        auchor.followings = followings;
        auchor.followers = followers;
        auchor.type = type;
        auchor.blocked = blocked;
        auchor.verified = verified;
        auchor.verifiedinfo = verifiedinfo;
        auchor.equipments = equipments;
        auchor.vehicle_enable = vehicle_enable;
        auchor.display_uid = display_uid;
        auchor.live_id = live_id;
        auchor.liveId = liveId;
        auchor.rrank = rrank;

        auchor.lasttime = lasttime;
        auchor.role_icon = role_icon;
        auchor.name_skin = name_skin;

        auchor.list_id = list_id;
        auchor.wall = wall;
        auchor.last_live_text = last_live_text;
        auchor.fake_uid = fake_uid;
        auchor.new_user_flag = new_user_flag;
        auchor.new_user_expired = new_user_expired;
        auchor.contributeRank = contributeRank;
        auchor.guard = guard;
        auchor.gift_tray = gift_tray;
        auchor.display_uid_info = display_uid_info;
        auchor.anchor_skill_certification = anchor_skill_certification;
        return auchor;
    }

    /**
     * Scans medals in list order and returns the parsed value of the first one whose kind is
     * "tuhao". Example: kinds ["vip", "tuhao"] with medal "3" on the second gives 3. With no
     * match, or an empty or null list, the result is 0.
     */
    public int getTuHaoMedal() {
        if (medal != null && medal.size() > 0) {
            for (MedalBean mb : medal) {
                try {
                    // A non-numeric medal string, or a null list element, throws inside the try.
                    // The exception is printed and the loop moves on to the next medal instead of
                    // failing.
                    if (TextUtils.equals(TUHAO_MEDAL_TOKEN, mb.kind)) {
                        return Integer.parseInt(mb.medal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * 是否显示隐身观察者标签
     */
    public boolean isMysteryOnline() {
        // Shared switch behind getShowLevel, getVerifiedName and getDisplayName; without member it
        // is false.
        return member != null && member.mystery_online;
    }

    /**
     * 获取当前的标识等级
     */
    public String getShowGradeCode() {
        // Returns null when there is no member, or when member asks to hide its privilege icon.
        // Otherwise it returns the real grade code.
        if (member == null) return null;
        return this.isMemberHideMemberIcon() ? null : this.getGradeCode();
    }


    /**
     * Membership data. Its mystery_online flag and its icon-hiding rule drive the naming, level
     * and grade-code methods.
     */
    public MemberInfo member;

    /** The user's noble rank ("noble" in the user JSON); null for a user without one. */
    public NobleBean noble;

    /**
     * The noble rank's id, or null when the user has no noble object.
     */
    public String getNobleId() {
        return noble == null ? null : noble.id;
    }

    /**
     * 获取当前的真实等级标识
     */
    public String getGradeCode() {
        // Unlike getShowGradeCode, this ignores the icon-hiding rule and returns member.gradeCode
        // whenever member exists.
        if (member == null) return null;
        return member.gradeCode;
    }

    /**
     * Copied by clone and parcelled; it is separate from uid and is not used by equals.
     */
    public String fake_uid;

    public String getFakeUid() {
        return fake_uid;
    }

    /**
     * 是否是隐藏等级（隐身观察者）
     */
    public boolean isMemberHideMemberIcon() {
        // Uses the rule from member, while isHideMemberIcon below uses the rule from
        // hidden_privilege; the two can differ.
        return member != null && member.shouldHidePrivilegeIcon();
    }


    public boolean isHideMemberIcon() {
        return hidden_privilege != null && hidden_privilege.shouldHidePrivilegeIcon();
    }

    /**
     * The entrance effect counts only when the matching item (approach_voice in a voice room,
     * approach otherwise) exists with a non-empty id. The answer follows the room state at the
     * moment of the call.
     */
    public boolean isEnterEquipmentEnable() {
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                return equipments.activity.approach_voice != null && !TextUtils.isEmpty(equipments.activity.approach_voice.id);
            } else {
                return equipments.activity.approach != null && !TextUtils.isEmpty(equipments.activity.approach.id);
            }
        }
        return false;
    }

    /**
     * vehicle_enable is checked first, so a disabled vehicle hides the mount even when an item
     * with an id is present.
     */
    public boolean isMountEquipmentEnable() {
        if (!vehicle_enable) {
            return false;
        }
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                return equipments.activity.mounts_voice != null && !TextUtils.isEmpty(equipments.activity.mounts_voice.id);
            } else {
                return equipments.activity.mounts != null && !TextUtils.isEmpty(equipments.activity.mounts.id);
            }
        }
        return false;
    }

    public boolean isMountEnterEquipmentEnable() {
        return isMountEquipmentEnable() || isEnterEquipmentEnable();
    }

    /**
     * && binds tighter than ||, so this reads: mount or entrance equipment, or (tuhao medal above
     * 1 and not official), or isBoss. For example, a tuhao value of 2 on an official account shows
     * the entrance only through equipment or the boss flag.
     */
    public boolean shouldShowEnter() {
        return isMountEnterEquipmentEnable() || getTuHaoMedal() > 1 && !isOfficial() || isBoss;
    }

    /**
     * Returns the mount item for the current room kind; it may be null even when equipments
     * exists.
     */
    public ActivityItemBean getMountEnterExtra() {
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                return equipments.activity.mounts_voice;
            } else {
                return equipments.activity.mounts;
            }
        }
        return null;
    }

    /**
     * Returns "" when equipments, activity or the item is missing. It can still return null when
     * the item exists but its id is null.
     */
    public String getMountId() {
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                return equipments.activity.mounts_voice != null ? equipments.activity.mounts_voice.id : "";
            } else {
                return equipments.activity.mounts != null ? equipments.activity.mounts.id : "";
            }
        }
        return "";
    }

    /**
     * Returns the entrance item for the current room kind, or null.
     */
    public ActivityItemBean getEnterExtra() {
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                return equipments.activity.approach_voice;
            } else {
                return equipments.activity.approach;
            }
        }
        return null;
    }

    /**
     * Returns null when any link in equipments, activity, the mini card or its ext is missing for
     * the current room kind.
     */
    public String getMiniCardIconEffectExtra() {
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                if (equipments.activity.minicard_voice != null && equipments.activity.minicard_voice.ext != null) {
                    return equipments.activity.minicard_voice.ext.icon_effect_extra;
                }
            } else {
                if (equipments.activity.minicard != null && equipments.activity.minicard.ext != null) {
                    return equipments.activity.minicard.ext.icon_effect_extra;
                }
            }
        }
        return null;
    }

    /**
     * Uses minicard_voice in a voice room and minicard otherwise; either may give null.
     */
    public String getMiniCardUrl() {
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                if (equipments.activity.minicard_voice != null) {
                    return equipments.activity.minicard_voice.url;
                }
            } else {
                if (equipments.activity.minicard != null) {
                    return equipments.activity.minicard.url;
                }
            }
        }
        return null;
    }

    /**
     * Always reads the non-voice title, whatever the current room state.
     */
    public TitleCardBean getTitleCardBeanOutProom() {
        if (equipments != null && equipments.activity != null) {
            return equipments.activity.title;
        }
        return null;
    }

    /**
     * True only when the non-voice title exists and has a non-empty url.
     */
    public boolean isTitleCardValidOutProom() {
        if (equipments != null && equipments.activity != null && equipments.activity.title != null) {
            return !TextUtils.isEmpty(equipments.activity.title.url);
        }
        return false;
    }

    /**
     * Walks room_user_package, then worship_equip, then title, with null at the first missing
     * link; getTitleCardBean checks this before any equipment title.
     */
    public TitleCardBean getRoomWorshipTitle() {
        if (room_user_package != null) {
            if (room_user_package.worship_equip != null) {
                if (room_user_package.worship_equip.title != null) {
                    return room_user_package.worship_equip.title;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as getRoomWorshipTitle but for the chat background; getChatBgUrl gives it priority
     * over equipment backgrounds.
     */
    public ActivityItemBean getRoomWorshipChatBg() {
        if (room_user_package != null) {
            if (room_user_package.worship_equip != null) {
                if (room_user_package.worship_equip.chatbg != null) {
                    return room_user_package.worship_equip.chatbg;
                }
            }
        }
        return null;
    }

    /**
     * IM chat background with no voice variant; null when any link is missing.
     */
    public String getIMChatBgUrl() {
        if (equipments != null && equipments.activity != null) {
            return equipments.activity.chatbg_im != null ? equipments.activity.chatbg_im.url : null;
        }
        return null;
    }

    /**
     * Falls back to the base avatar when the medium size is empty.
     */
    public String getAvatarM() {
        if (TextUtils.isEmpty(avatar_m)) {
            return avatar;
        }
        return avatar_m;
    }

    /**
     * Same fallback rule as getAvatarM, applied to the large size.
     */
    public String getAvatarL() {
        return TextUtils.isEmpty(avatar_l) ? avatar : avatar_l;
    }

    /**
     * Same fallback rule, applied to avatar_o.
     */
    public String getAvatarO() {
        return TextUtils.isEmpty(avatar_o) ? avatar : avatar_o;
    }

    /**
     * Debug text made of a chosen set of fields; nested beans appear through their own toString.
     */
    @Override
    public String toString() {
        return "AuchorBean{" +
                "isAtRoom=" + isAtRoom +
                ", uid='" + uid + '\'' +
                ", id='" + id + '\'' +
                ", fake_uid='" + fake_uid + '\'' +
                ", new_user_flag='" + new_user_flag + '\'' +
                ", new_user_expired='" + new_user_expired + '\'' +
                ", watch_time_min='" + watch_time_min + '\'' +
                ", contribute_score='" + contribute_score + '\'' +
                ", contribute_rank='" + contribute_rank + '\'' +
                ", userid='" + userid + '\'' +
                ", quanmaiType=" + quanmaiType +
                ", nickname='" + nickname + '\'' +
                ", name='" + name + '\'' +
                ", appname='" + appname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", avatar_m='" + avatar_m + '\'' +
                ", avatar_l='" + avatar_l + '\'' +
                ", avatar_o='" + avatar_o + '\'' +
                ", avatar_d='" + avatar_d + '\'' +
                ", avatar_d_m='" + avatar_d_m + '\'' +
                ", avatar_d_l='" + avatar_d_l + '\'' +
                ", avatar_d_o='" + avatar_d_o + '\'' +
                ", avatar_d_mp4='" + avatar_d_mp4 + '\'' +
                ", avatar_d_audit_mp4='" + avatar_d_audit_mp4 + '\'' +
                ", avatar_d_audit_l='" + avatar_d_audit_l + '\'' +
                ", avatar_d_audit_status=" + avatar_d_audit_status +
                ", location='" + location + '\'' +
                ", followed=" + followed +
                ", signature='" + signature + '\'' +
                ", astro='" + astro + '\'' +
                ", birthday='" + birthday + '\'' +
                ", type='" + type + '\'' +
                ", feeds=" + feeds +
                ", lives=" + lives +
                ", channel_level=" + channel_level +
                ", watches=" + watches +
                ", praises=" + praises +
                ", followings=" + followings +
                ", followers=" + followers +
                ", blocked=" + blocked +
                ", verified=" + verified +
                ", verifiedinfo=" + verifiedinfo +
                ", rank=" + rank +
                ", level=" + level +
                ", exp=" + exp +
                ", notice=" + notice +
                ", fieldControlType='" + fieldControlType + '\'' +
                ", living=" + living +
                ", vs_status=" + vs_status +
                ", vs_realname='" + vs_realname + '\'' +
                ", vs_school='" + vs_school + '\'' +
                ", option_student='" + option_student + '\'' +
                ", isCheck=" + isCheck +
                ", issuperstart=" + issuperstart +
                ", tags=" + tags +
                ", authorlevel=" + authorlevel +
                ", authorexp=" + authorexp +
                ", charmlevel=" + charmlevel +
                ", charmexp=" + charmexp +
                ", charm_linked=" + charm_linked +
                ", show_live_guide=" + show_live_guide +
                ", show_game_center=" + show_game_center +
                ", score_info=" + score_info +
                ", newbiew=" + newbiew +
                ", selected=" + selected +
                ", distance='" + distance + '\'' +
                ", online=" + online +
                ", online_duration='" + online_duration + '\'' +
                ", mServerData=" + mServerData +
                ", isNewNoble=" + isNewNoble +
                ", isBoss=" + isBoss +
                ", equipments=" + equipments +
                ", vehicle_enable=" + vehicle_enable +
                ", display_uid='" + display_uid + '\'' +
                ", live_id='" + live_id + '\'' +
                ", liveId='" + liveId + '\'' +
                ", rrank='" + rrank + '\'' +
                ", spanKnight=" + spanKnight +
                ", knight_status=" + knight_status +
                ", hidden_privilege=" + hidden_privilege +
                ", is_hide=" + is_hide +
                ", role_icon='" + role_icon + '\'' +
                ", name_skin='" + name_skin + '\'' +
                ", signature_style=" + signature_style +
                ", border_style='" + border_style + '\'' +
                ", club=" + club +
                ", knight=" + knight +
                ", show_mystery_online=" + show_mystery_online +
                ", list_id=" + list_id +
                '\'' +
                ", wall=" + wall +
                '\'' +
                ", last_live_text=" + last_live_text +
                '\'' +
                ", pos=" + pos +
                ", gift_tray=" + gift_tray +
                ", display_uid_info=" + display_uid_info +
                '}';
    }

    /**
     * Checks only the equipment title for the current room kind, not the room worship title that
     * getTitleCardBean would return first. A title counts only with a non-empty url.
     */
    public boolean isTitleCardValid() {
        if (ProomStateGetter.getInstance().isVoiceRoom()) {
            if (equipments != null && equipments.activity != null && equipments.activity.title_voice != null) {
                return !TextUtils.isEmpty(equipments.activity.title_voice.url);
            }
            return false;
        }
        if (equipments != null && equipments.activity != null && equipments.activity.title != null) {
            return !TextUtils.isEmpty(equipments.activity.title.url);
        }
        return false;
    }

    /**
     * Order of choice: room worship title, then title_voice in a voice room or title otherwise.
     * The result is null when none exists.
     */
    public TitleCardBean getTitleCardBean() {
        TitleCardBean roomWorship = getRoomWorshipTitle();
        if (roomWorship != null) {
            return roomWorship;
        }

        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                return equipments.activity.title_voice;
            } else {
                return equipments.activity.title;
            }
        }

        return null;
    }

    /**
     * Picks a chat background URL in a fixed order. First, the today-first item applies during
     * voice live with its flag on. Next come the room worship background, then the equipment
     * background for the current room kind. Last, the today-first item again, only outside voice
     * rooms, when nothing else was found, voice live is off and both flags are on. Example:
     * non-voice room, no equipment or worship background, isVoiceLiveInRoom false and both flags
     * true gives the today-first url.
     */
    public String getChatBgUrl(boolean isVoiceLiveInRoom, boolean chatEquipTodayFirstSendMsgInRoomEnabled, boolean liveRoomShouldReloadFirstTimeMessage) {
        if (isVoiceLiveInRoom) {
            if (chatEquipTodayFirstSendMsgInRoomEnabled) {
                // Takes priority over all other backgrounds, but only while both the voice-live
                // and the today-first flags are true.
                ActivityItemBean todayFirst = getTodayFirstSendMsgInRoomEquipChatBg();
                if (todayFirst != null) {
                    return todayFirst.url;
                }
            }
        }
        // A worship background stops the search even when its url is null or empty.
        ActivityItemBean roomWorshipChatBg = getRoomWorshipChatBg();
        if (roomWorshipChatBg != null) {
            return roomWorshipChatBg.url;
        }

        // In a voice room only chatbg_voice is read, and in other rooms only chatbg; result stays
        // null if the matching item is missing.
        String result = null;
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                if (equipments.activity.chatbg_voice != null) {
                    result = equipments.activity.chatbg_voice.url;
                }
            } else {
                if (equipments.activity.chatbg != null) {
                    result = equipments.activity.chatbg.url;
                }
            }
        }

        // The last fallback applies only outside voice rooms and only when no equipment background
        // was found; during voice live nothing more is tried.
        if (TextUtils.isEmpty(result) && !ProomStateGetter.getInstance().isVoiceRoom()) {
            if (isVoiceLiveInRoom) {

            } else if (chatEquipTodayFirstSendMsgInRoomEnabled) {
                // The today-first item is used here only when reloading of the first-time message
                // is requested as well.
                if (liveRoomShouldReloadFirstTimeMessage) {
                    ActivityItemBean todayFirst = getTodayFirstSendMsgInRoomEquipChatBg();
                    if (todayFirst != null) {
                        result = todayFirst.url;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Plain accessor for the today-first item, which is parcelled with the other fields but not
     * copied by clone.
     */
    public ActivityItemBean getTodayFirstSendMsgInRoomEquipChatBg() {
        return todayFirstSendMsgInRoomEquip;
    }

    /**
     * Unlike the other equipment getters, the voice choice comes from the caller's flag and not
     * from ProomStateGetter.
     */
    public String getBorderUrl(boolean isVoiceLiveInRoom) {
        if (equipments != null && equipments.activity != null) {
            if (isVoiceLiveInRoom) {
                if (equipments.activity.border_voice != null) {
                    return equipments.activity.border_voice.url;
                }
            } else {
                if (equipments.activity.border != null) {
                    return equipments.activity.border.url;
                }
            }
        }
        return null;
    }

    /**
     * Null when score_info is missing or its icon is empty, so callers never receive an empty
     * string.
     */
    public String getScoreInfoIcon() {
        if (score_info != null && !TextUtils.isEmpty(score_info.icon)) {
            return score_info.icon;
        } else {
            return null;
        }
    }

    /**
     * Tries medium, then base, then large. The large size is returned without a check, so the
     * result may still be null or empty.
     */
    public String tryGetAvatarM() {
        if (!TextUtils.isEmpty(avatar_m)) {
            return avatar_m;
        } else if (!TextUtils.isEmpty(avatar)) {
            return avatar;
        } else {
            return avatar_l;
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every value written here must be read back in the same position and with the matching type
     * in AuchorBean(Parcel). Adding, removing or reordering a write without the same change there
     * shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseBean part is written first; the constructor reads it first with super(in) to
        // keep the layout aligned.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isAtRoom ? (byte) 1 : (byte) 0);
        dest.writeString(this.uid);
        dest.writeString(this.id);
        dest.writeLong(this.watch_time_min);
        dest.writeLong(this.contribute_score);
        dest.writeLong(this.contribute_rank);
        dest.writeString(this.userid);
        dest.writeString(this.receverUids);
        dest.writeString(this.public_feature_levels);
        dest.writeByte(this.quanmaiType ? (byte) 1 : (byte) 0);
        dest.writeString(this.nickname);
        dest.writeString(this.name);
        dest.writeString(this.appname);
        dest.writeString(this.avatar);
        dest.writeString(this.avatar_m);
        dest.writeString(this.avatar_l);
        dest.writeString(this.avatar_o);
        dest.writeString(this.location);
        dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isfaned ? (byte) 1 : (byte) 0);
        dest.writeString(this.signature);
        dest.writeString(this.gender);
        dest.writeString(this.astro);
        dest.writeString(this.birthday);
        dest.writeString(this.type);
        dest.writeInt(this.feeds);
        dest.writeInt(this.lives);
        dest.writeInt(this.channel_level);
        dest.writeInt(this.watches);
        dest.writeLong(this.praises);
        dest.writeInt(this.followings);
        dest.writeInt(this.followers);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.verifiedinfo, flags);
        dest.writeByte(this.isYouke ? (byte) 1 : (byte) 0);
        dest.writeLong(this.rank);
        dest.writeInt(this.level);
        dest.writeLong(this.exp);
        dest.writeByte(this.notice ? (byte) 1 : (byte) 0);
        // Typed lists are written with writeTypedList and rebuilt with createTypedArrayList and
        // the item CREATOR; a null list is preserved as null.
        dest.writeTypedList(this.wallDetail);
        dest.writeTypedList(this.minigames);
        dest.writeByte(this.forbidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.fieldControlType);
        dest.writeString(this.living_txt);
        dest.writeLong(this.living);
        dest.writeInt(this.vs_status);
        dest.writeString(this.vs_realname);
        dest.writeString(this.vs_school);
        dest.writeString(this.option_student);
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeInt(this.issuperstart);
        dest.writeParcelable(this.feed, flags);
        dest.writeParcelable(this.tags, flags);
        dest.writeParcelable(this.talent_verification, flags);
        dest.writeInt(this.authorlevel);
        dest.writeLong(this.authorexp);
        dest.writeInt(this.charmlevel);
        dest.writeLong(this.charmexp);
        dest.writeByte(this.charm_linked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.show_live_guide);
        dest.writeByte(this.show_game_center ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.score_info, flags);
        dest.writeByte(this.newbiew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.distance);
        dest.writeString(this.tag);
        dest.writeInt(this.online);
        dest.writeString(this.online_text);
        dest.writeString(this.online_duration);
        dest.writeParcelable(this.mServerData, flags);
        dest.writeByte(this.isNewNoble ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBoss ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.equipments, flags);
        dest.writeByte(this.vehicle_enable ? (byte) 1 : (byte) 0);
        dest.writeString(this.display_uid);
        dest.writeString(this.live_id);
        dest.writeLong(this.liveId);
        dest.writeString(this.rrank);
        dest.writeParcelable(this.spanKnight, flags);
        dest.writeInt(this.knight_status);
        dest.writeParcelable(this.hidden_privilege, flags);
        dest.writeByte(this.is_hide ? (byte) 1 : (byte) 0);
        dest.writeString(this.works);
        dest.writeLong(this.lasttime);
        dest.writeString(this.role_icon);
        dest.writeString(this.name_skin);
        dest.writeByte(this.signature_style ? (byte) 1 : (byte) 0);
        dest.writeString(this.border_style);
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.knight, flags);
        dest.writeByte(this.show_mystery_online ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.list_id);
        dest.writeStringList(this.wall);
        dest.writeByte(this.isNaming ? (byte) 1 : (byte) 0);
        dest.writeString(this.namingImage);
        dest.writeInt(this.feature_level);
        dest.writeString(this.channel_verify_text);
        dest.writeString(this.talent_verify_icon);
        dest.writeString(this.make_friend_verify_text);
        dest.writeString(this.make_friend_verify_icon);
        dest.writeParcelable(this.fan_club, flags);
        dest.writeParcelable(this.knight_info, flags);
        dest.writeParcelable(this.level_icon, flags);
        dest.writeString(this.last_live_text);
        dest.writeString(this.fake_uid);
        dest.writeInt(this.new_user_flag);
        dest.writeLong(this.new_user_expired);
        dest.writeParcelable(this.levelPics, flags);
        dest.writeParcelable(this.clubinfo, flags);
        dest.writeParcelable(this.voiceSignature, flags);
        dest.writeParcelable(this.room_user_package, flags);
        dest.writeString(this.contributeRank);
        dest.writeParcelable(this.member, flags);
        dest.writeParcelable(this.todayFirstSendMsgInRoomEquip, flags);
        dest.writeParcelable(this.guard, flags);
        dest.writeString(this.gift_tray);
        dest.writeParcelable(this.display_uid_info, flags);
        dest.writeTypedList(this.anchor_skill_certification);
        dest.writeString(this.avatar_d);
        dest.writeString(this.avatar_d_m);
        dest.writeString(this.avatar_d_l);
        dest.writeString(this.avatar_d_o);
        dest.writeString(this.avatar_d_mp4);
        dest.writeString(this.avatar_d_audit_mp4);
        dest.writeString(this.avatar_d_audit_l);
        // writeValue adds a type tag, so a null status survives the round trip, which writeInt
        // could not do.
        dest.writeValue(this.avatar_d_audit_status);
        dest.writeString(this.family_name);
        dest.writeInt(this.family_category);
        // The latest field in the layout. New fields go after this line here and after the noble
        // read in the constructor.
        dest.writeParcelable(this.noble, flags);
    }

    /**
     * Mirrors writeToParcel step by step. Booleans come back from bytes (non-zero means true), and
     * each nested Parcelable is read with its own class loader.
     */
    protected AuchorBean(Parcel in) {
        // Must run first so the BaseBean fields use up their part of the Parcel before this class
        // reads its own.
        super(in);
        this.isAtRoom = in.readByte() != 0;
        this.uid = in.readString();
        this.id = in.readString();
        this.watch_time_min = in.readLong();
        this.contribute_score = in.readLong();
        this.contribute_rank = in.readLong();
        this.userid = in.readString();
        this.receverUids = in.readString();
        this.public_feature_levels = in.readString();
        this.quanmaiType = in.readByte() != 0;
        this.nickname = in.readString();
        this.name = in.readString();
        this.appname = in.readString();
        this.avatar = in.readString();
        this.avatar_m = in.readString();
        this.avatar_l = in.readString();
        this.avatar_o = in.readString();
        this.location = in.readString();
        this.followed = in.readByte() != 0;
        this.isfaned = in.readByte() != 0;
        this.signature = in.readString();
        this.gender = in.readString();
        this.astro = in.readString();
        this.birthday = in.readString();
        this.type = in.readString();
        this.feeds = in.readInt();
        this.lives = in.readInt();
        this.channel_level = in.readInt();
        this.watches = in.readInt();
        this.praises = in.readLong();
        this.followings = in.readInt();
        this.followers = in.readInt();
        this.blocked = in.readByte() != 0;
        this.verified = in.readByte() != 0;
        this.verifiedinfo = in.readParcelable(VerifiedBean.class.getClassLoader());
        this.isYouke = in.readByte() != 0;
        this.rank = in.readLong();
        this.level = in.readInt();
        this.exp = in.readLong();
        this.notice = in.readByte() != 0;
        this.wallDetail = in.createTypedArrayList(WallDetail.CREATOR);
        this.minigames = in.createTypedArrayList(MiniGame.CREATOR);
        this.forbidden = in.readByte() != 0;
        this.fieldControlType = in.readString();
        this.living_txt = in.readString();
        this.living = in.readLong();
        this.vs_status = in.readInt();
        this.vs_realname = in.readString();
        this.vs_school = in.readString();
        this.option_student = in.readString();
        this.isCheck = in.readByte() != 0;
        this.issuperstart = in.readInt();
        this.feed = in.readParcelable(PersonFeed.class.getClassLoader());
        this.tags = in.readParcelable(Tags.class.getClassLoader());
        this.talent_verification = in.readParcelable(TalentVerificationInfo.class.getClassLoader());
        this.authorlevel = in.readInt();
        this.authorexp = in.readLong();
        this.charmlevel = in.readInt();
        this.charmexp = in.readLong();
        this.charm_linked = in.readByte() != 0;
        this.show_live_guide = in.readInt();
        this.show_game_center = in.readByte() != 0;
        this.score_info = in.readParcelable(ScoreInfo.class.getClassLoader());
        this.newbiew = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.distance = in.readString();
        this.tag = in.readString();
        this.online = in.readInt();
        this.online_text = in.readString();
        this.online_duration = in.readString();
        this.mServerData = in.readParcelable(ServerData.class.getClassLoader());
        this.isNewNoble = in.readByte() != 0;
        this.isBoss = in.readByte() != 0;
        this.equipments = in.readParcelable(EquipmentsBean.class.getClassLoader());
        this.vehicle_enable = in.readByte() != 0;
        this.display_uid = in.readString();
        this.live_id = in.readString();
        this.liveId = in.readLong();
        this.rrank = in.readString();
        this.spanKnight = in.readParcelable(KnightBean.class.getClassLoader());
        this.knight_status = in.readInt();
        this.hidden_privilege = in.readParcelable(HiddenPrivilegeBean.class.getClassLoader());
        this.is_hide = in.readByte() != 0;
        this.works = in.readString();
        this.lasttime = in.readLong();
        this.role_icon = in.readString();
        this.name_skin = in.readString();
        this.signature_style = in.readByte() != 0;
        this.border_style = in.readString();
        this.club = in.readParcelable(ClubBean.class.getClassLoader());
        this.knight = in.readParcelable(KnightInfo.class.getClassLoader());
        this.show_mystery_online = in.readByte() != 0;
        this.list_id = in.createStringArrayList();
        this.wall = in.createStringArrayList();
        this.isNaming = in.readByte() != 0;
        this.namingImage = in.readString();
        this.feature_level = in.readInt();
        this.channel_verify_text = in.readString();
        this.talent_verify_icon = in.readString();
        this.make_friend_verify_text = in.readString();
        this.make_friend_verify_icon = in.readString();
        this.fan_club = in.readParcelable(FanClubInfo.class.getClassLoader());
        this.knight_info = in.readParcelable(KnightGroupInfo.class.getClassLoader());
        this.level_icon = in.readParcelable(LevelIconInfo.class.getClassLoader());
        this.last_live_text = in.readString();
        this.fake_uid = in.readString();
        this.new_user_flag = in.readInt();
        this.new_user_expired = in.readLong();
        this.levelPics = in.readParcelable(LevelPics.class.getClassLoader());
        this.clubinfo = in.readParcelable(Clubinfo.class.getClassLoader());
        this.voiceSignature = in.readParcelable(VoiceSignatureBean.class.getClassLoader());
        this.room_user_package = in.readParcelable(RoomUserPackage.class.getClassLoader());
        this.contributeRank = in.readString();
        this.member = in.readParcelable(MemberInfo.class.getClassLoader());
        this.todayFirstSendMsgInRoomEquip = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.guard = in.readParcelable(AuchorGuardInfo.class.getClassLoader());
        this.gift_tray = in.readString();
        this.display_uid_info = in.readParcelable(DisplayUidInfoBean.class.getClassLoader());
        this.anchor_skill_certification = in.createTypedArrayList(AnchorSkillCertificationBean.CREATOR);
        this.avatar_d = in.readString();
        this.avatar_d_m = in.readString();
        this.avatar_d_l = in.readString();
        this.avatar_d_o = in.readString();
        this.avatar_d_mp4 = in.readString();
        this.avatar_d_audit_mp4 = in.readString();
        this.avatar_d_audit_l = in.readString();
        // Reads back the tagged value written by writeValue, giving null when null was written.
        this.avatar_d_audit_status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.family_name = in.readString();
        this.family_category = in.readInt();
        this.noble = in.readParcelable(NobleBean.class.getClassLoader());
    }

    /**
     * Required by Parcelable to rebuild beans through the protected Parcel constructor and to size
     * typed arrays.
     */
    public static final Parcelable.Creator<AuchorBean> CREATOR = new Parcelable.Creator<AuchorBean>() {
        @Override
        public AuchorBean createFromParcel(Parcel source) {
            return new AuchorBean(source);
        }

        @Override
        public AuchorBean[] newArray(int size) {
            return new AuchorBean[size];
        }
    };
}
