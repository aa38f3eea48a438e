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
}
