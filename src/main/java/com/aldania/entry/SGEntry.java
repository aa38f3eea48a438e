package com.aldania.entry;

import com.aldania.player.SGPlayManager;

/**
 * A player entry: a multi-segment play manager made under the id its owner names it by; its
 * events name the segment (0 for a player of one media).
 */
public class SGEntry extends SGPlayManager {
	public SGEntry(int i_nId) {
		super();
	}
}
