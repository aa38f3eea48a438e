package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * A push about a bar game between two users (mType tells the step): the invitation's id, the
 * game itself and a toast to show.
 */
public class BarGameMessage extends BasePushMessage {
	public String invite_game_id;
	public String toast;
	public GameBean game;

	/** game stays null when the push carries no "game" object. */
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		invite_game_id = json.optString("invite_game_id");
		toast = json.optString("toast");
		JSONObject gameJson = json.optJSONObject("game");
		if (gameJson != null) {
			game = new GameBean();
			game.gameid = gameJson.optString("gameid");
			game.title = gameJson.optString("title");
			game.icon = gameJson.optString("icon");
			game.content = gameJson.optString("content");
			game.footer = gameJson.optString("footer");
			game.receiveContent = gameJson.optString("receiveContent");
			game.receiveFooter = gameJson.optString("receiveFooter");
			game.lock = gameJson.optInt("lock");
			game.locktext = gameJson.optString("locktext");
		}
	}

	public BarGameMessage() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.invite_game_id);
		dest.writeString(this.toast);
		dest.writeParcelable(this.game, flags);
	}

	protected BarGameMessage(Parcel in) {
		super(in);
		this.invite_game_id = in.readString();
		this.toast = in.readString();
		this.game = in.readParcelable(GameBean.class.getClassLoader());
	}

	public static final Parcelable.Creator<BarGameMessage> CREATOR = new Parcelable.Creator<BarGameMessage>() {
		@Override
		public BarGameMessage createFromParcel(Parcel source) {
			return new BarGameMessage(source);
		}

		@Override
		public BarGameMessage[] newArray(int size) {
			return new BarGameMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
