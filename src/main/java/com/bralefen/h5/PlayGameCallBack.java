package com.bralefen.h5;

/**
 * The room's game hook that the face-effect panels are handed (PlayView.setGameCallback passes it
 * on); no panel calls back into it.
 */
public interface PlayGameCallBack {
}
