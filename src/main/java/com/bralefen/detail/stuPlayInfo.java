package com.bralefen.detail;

/**
 * The broadcast an old-room screen plays, as its panels read it: the host's uid, avatar, name and
 * place, whether the viewer follows the host (followState: 1 following, 0 not, -1 the viewer is
 * the host), and the picture shown behind the end page.
 */
public class stuPlayInfo {
	public String uid;
	public String avatarUrl;
	public String nickname;
	public String location;
	public int followState;
	public String imageUrl;
	/** The live room, its title, its start (ms; 0 unknown), its detail text, its praises, and 1 when it may be recorded. */
	public int liveId;
	public String title;
	public long startTime;
	public String detail;
	public int praiseCount;
	public int recordable;
	/** The player's stream (the old player screen): its urls, player type, id, signature and option, and the chosen line. */
	public java.util.List<String> streamUrls;
	public int playerType;
	public String streamId;
	public String streamSign;
	public String streamOption;
	public int selectedIndex = -1;
}
