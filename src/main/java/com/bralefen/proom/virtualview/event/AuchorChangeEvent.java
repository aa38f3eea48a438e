package com.bralefen.proom.virtualview.event;

/**
 * Posted on the event bus when the audience list of the room has been replaced, so that views
 * showing the audience count read it again.
 */
public class AuchorChangeEvent {
}
