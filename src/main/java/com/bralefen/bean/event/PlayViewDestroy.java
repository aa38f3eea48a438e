package com.bralefen.bean.event;

/**
 * Event posted on the event bus when a live room's play view is destroyed.
 */
public class PlayViewDestroy {
}
