/*
 * Builds AuchorBean instances: one method fills a bean from the logged-in user's stored profile
 * through UserUtilsLite and UserUtils, and the others copy a chosen subset of fields from an
 * existing AuchorBean into a new one. The copy methods assign object fields such as verifiedinfo
 * and equipments by reference, so the source and the copy share those objects and a change through
 * one shows in the other. The copy methods read tempAuthor without a null check, so they need a
 * non-null argument.
 */
package com.bralefen.bean;

import android.text.TextUtils;

import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;

import java.util.ArrayList;

public class CreateAuthorBeanHelper {
    /**
     * Reads each profile field from stored user state. When isMysteryMysteryResultModel is true
     * and the member is online in mystery mode, the avatar and nickname are replaced with the
     * mystery skin's values and the verified real name is blanked.
     */
    public static AuchorBean createFromUser(boolean isMysteryMysteryResultModel) {
        AuchorBean bean = new AuchorBean();
        // Returns an empty bean rather than null when UserUtilsLite.isLogin() is false, so callers need
        // no null check.
        if (!UserUtilsLite.isLogin()) {
            return bean;
        }
        bean.uid = UserUtilsLite.getUserId();
        bean.fake_uid = UserUtilsLite.getFakeUid();
        bean.display_uid = UserUtilsLite.getDisplayUid();
        bean.avatar = UserUtilsLite.getUserAvatar();
        bean.avatar_m = UserUtilsLite.getUserAvatarM();
        bean.avatar_l = UserUtilsLite.getUserAvatarL();
        bean.nickname = UserUtilsLite.getUserNickname();
        bean.signature = UserUtils.getSignature();
        bean.astro = UserUtilsLite.getUserAstro();
        bean.gender = UserUtilsLite.getUserGender();
        bean.location = UserUtilsLite.getUserLocation();
        bean.exp = UserUtilsLite.getUserExp();
        bean.level = UserUtilsLite.getUserLevel();
        bean.newbiew = UserUtilsLite.isNewbie();
        bean.verified = UserUtilsLite.isUserVerified();
        // A new VerifiedBean is made on each call, so blanking realname further down changes only
        // this bean.
        bean.verifiedinfo = new VerifiedBean();
        bean.verifiedinfo.type = UserUtilsLite.getVerifiedType();
        bean.verifiedinfo.realname = UserUtilsLite.getVerifiedRealName();
        bean.verifiedinfo.credentials = UserUtilsLite.getVerifiedCredentials();
        bean.verifiedinfo.official = UserUtilsLite.isVerifiedOfficial();

        bean.equipments = UserUtils.getEquipments();
        bean.hidden_privilege = UserUtils.getHiddenPrivilege();
        bean.display_uid_info = UserUtils.getDisplayUidInfo();

        // vehicle_enable is set to true on every logged-in path, whatever the stored state holds.
        bean.vehicle_enable = true;
        // A medal list is built only for a positive level. For example, a level of 3 gives one
        // MedalBean with kind tuhao and medal "3". At zero or below, bean.medal keeps its default.
        int tuhao = UserUtils.getTuhaoLevel();
        if (tuhao > 0) {
            ArrayList<MedalBean> medal = new ArrayList<>();
            MedalBean tuhaoMedal = new MedalBean();
            tuhaoMedal.kind = "tuhao";
            tuhaoMedal.medal = String.valueOf(tuhao);
            medal.add(tuhaoMedal);
            bean.medal = medal;
        }

        // Member info is attached only when UserUtils.getNobleId() is non-empty. Otherwise bean.member
        // keeps its default.
        if (!TextUtils.isEmpty(UserUtils.getNobleId())) {
            MemberInfo memberInfo = new MemberInfo();
            memberInfo.gradeCode = UserUtils.getNobleId();
            memberInfo.mystery_online = UserUtils.getMysteryOnline();
            memberInfo.mystery_id = UserUtils.getMysteryId();
            memberInfo.options = UserUtils.getNobleOptions();
            MysterySkinBean mysterySkinBean = UserUtils.getMysterySkin();
            memberInfo.high_mystery_man_skin_info = mysterySkinBean;


            // Both the flag and mystery_online must be true. The realname is blanked even when the
            // skin is null, and in that case avatar and nickname stay the user's own.
            if (isMysteryMysteryResultModel && memberInfo.mystery_online) {
                if (mysterySkinBean != null) {
                    bean.avatar = mysterySkinBean.avatar_m;
                    bean.nickname = mysterySkinBean.nick_name;
                }
                bean.verifiedinfo.realname = "";

            }

            bean.member = memberInfo;
        }
        return bean;
    }

    /**
     * Copies the field set for a user profile, including authorlevel, authorexp, follower and
     * following counts, and equipments. Every field not listed keeps AuchorBean's default.
     */
    public static AuchorBean buildAuchorBeanForUserProfile(AuchorBean tempAuthor) {
        AuchorBean author = new AuchorBean();
        author.uid = tempAuthor.uid;
        author.gender = tempAuthor.gender;
        author.nickname = tempAuthor.nickname;
        author.avatar = tempAuthor.avatar;
        author.avatar_l = tempAuthor.avatar_l;
        author.level = tempAuthor.level;
        author.authorlevel = tempAuthor.authorlevel;
        author.exp = tempAuthor.exp;
        author.authorexp = tempAuthor.authorexp;
        author.astro = tempAuthor.astro;
        author.followed = tempAuthor.followed;
        author.followers = tempAuthor.followers;
        author.followings = tempAuthor.followings;
        author.location = tempAuthor.location;
        author.verifiedinfo = tempAuthor.verifiedinfo;
        author.signature = tempAuthor.signature;
        author.vs_status = tempAuthor.vs_status;
        author.verified = tempAuthor.verified;
        author.equipments = tempAuthor.equipments;

        return author;
    }

    /**
     * Unlike the profile builder, this adds birthday, family_name and family_category, and leaves
     * out authorlevel, authorexp, follower counts and equipments.
     */
    public static AuchorBean buildAuchorBeanForReplayCollection(AuchorBean tempAuthor) {
        AuchorBean author = new AuchorBean();
        author.uid = tempAuthor.uid;
        author.gender = tempAuthor.gender;
        author.nickname = tempAuthor.nickname;
        author.avatar = tempAuthor.avatar;
        author.birthday = tempAuthor.birthday;
        author.family_name = tempAuthor.family_name;
        author.family_category = tempAuthor.family_category;
        author.avatar_l = tempAuthor.avatar_l;
        author.level = tempAuthor.level;
        author.exp = tempAuthor.exp;
        author.followed = tempAuthor.followed;
        author.location = tempAuthor.location;
        author.verifiedinfo = tempAuthor.verifiedinfo;
        author.signature = tempAuthor.signature;
        author.vs_status = tempAuthor.vs_status;
        author.verified = tempAuthor.verified;

        return author;
    }

    /**
     * A small chat field set, and the only builder here that copies errmsg.
     */
    public static AuchorBean buildAuchorBeanForImChatView(AuchorBean tempAuthor) {
        AuchorBean author = new AuchorBean();
        author.uid = tempAuthor.uid;
        author.nickname = tempAuthor.nickname;
        author.avatar = tempAuthor.avatar;
        author.level = tempAuthor.level;
        author.exp = tempAuthor.exp;
        author.followed = tempAuthor.followed;
        author.verifiedinfo = tempAuthor.verifiedinfo;
        author.errmsg = tempAuthor.errmsg;
        author.signature = tempAuthor.signature;
        author.vs_status = tempAuthor.vs_status;
        author.verified = tempAuthor.verified;

        return author;
    }

    /**
     * Copies only uid and gender. Every other field keeps its default.
     */
    public static AuchorBean buildAuchorBeanForFollowActivity(AuchorBean tempAuthor) {
        AuchorBean author = new AuchorBean();
        author.uid = tempAuthor.uid;
        author.gender = tempAuthor.gender;
        return author;
    }
}
