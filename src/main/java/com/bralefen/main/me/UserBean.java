/*
 * Carries one user's profile: numeric counters, display strings, and two flags describing the
 * current user's relation to this user (following, blocking). All fields are plain package-visible
 * values with getters and setters; ActivityFans flips focusedByMe after a follow or unfollow
 * result. writeToParcel fixes the wire order as uid, lives, watchers, praises, focusNum, fansNum,
 * nickname, signature, avatar, city, then the two flags, which differs from the field declaration
 * order (praises is declared before watchers). Any reader must follow that written order, not the
 * field order, or counts and strings land in the wrong fields.
 */
package com.bralefen.main.me;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBean implements Parcelable {

	int uid;
	int lives;
	int praises;
	int watchers;
	int focusNum; // 关注数
	int fansNum; // 粉丝数
	String nickname;
	String signature;
	String city;
	String avatar;
	/**
	 * Set from the follow/unfollow result handling in ActivityFans, so the list can redraw the
	 * row's follow state in place.
	 */
	boolean focusedByMe;
	boolean blockedByMe;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setFocusedByMe(boolean focusedByMe) {
		this.focusedByMe = focusedByMe;
	}

	public int getLives() {
		return lives;
	}

	public void setLives(int lives) {
		this.lives = lives;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setBlockedByMe(boolean blockedByMe) {
		this.blockedByMe = blockedByMe;
	}

	public int getWatchers() {
		return watchers;
	}

	public void setWatchers(int watchers) {
		this.watchers = watchers;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getPraises() {
		return praises;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPraises(int praises) {
		this.praises = praises;
	}

	public static final Parcelable.Creator<UserBean> CREATOR = new UserBeanCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	public int getFocusNum() {
		return focusNum;
	}

	public void setFocusNum(int focusNum) {
		this.focusNum = focusNum;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSignature() {
		return signature;
	}

	public boolean isFocusedByMe() {
		return focusedByMe;
	}

	public boolean isBlockedByMe() {
		return blockedByMe;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCity() {
		return this.city;
	}

	@Override
	public String toString() {
		// city is not part of this string, so it will not appear in logs built from toString.
		return "UserBean [uid=" + uid + ", lives=" + lives + ", watchers="
				+ watchers + ", praises=" + praises + ", focusNum=" + focusNum
				+ ", fansNum=" + fansNum + ", nickname=" + nickname
				+ ", signture=" + signature + ", avatar=" + avatar
				+ ", focusedByMe=" + focusedByMe + ", blockedByMe="
				+ blockedByMe + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeInt(lives);
		dest.writeInt(watchers);
		dest.writeInt(praises);
		dest.writeInt(focusNum);
		dest.writeInt(fansNum);
		dest.writeString(nickname);
		dest.writeString(signature);
		dest.writeString(avatar);
		dest.writeString(city);
		// The booleans are boxed to Boolean and written as Serializable, so they must be read back
		// with readSerializable and cast, not with readByte or readInt.
		dest.writeSerializable(focusedByMe);
		dest.writeSerializable(blockedByMe);
	}

}
