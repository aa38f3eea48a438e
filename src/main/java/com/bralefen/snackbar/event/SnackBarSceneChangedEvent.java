package com.bralefen.snackbar.event;

/**
 * The scene that the snack bars are shown over changed (posted on the event bus): the scene's
 * name, whether it is shown and whether it blocks the live guide bars.
 */
public class SnackBarSceneChangedEvent {
    public final String scene;
    public final boolean show;
    public final boolean blocked;

    public SnackBarSceneChangedEvent(String scene, boolean show, boolean blocked) {
        this.scene = scene;
        this.show = show;
        this.blocked = blocked;
    }
}
