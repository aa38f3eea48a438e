/*
 * Builds MusicDialogEvent values that pair each action with its matching payload field, leaving
 * the rest null; @JvmStatic lets Java call every factory as a static method.
 */
package com.bralefen.musicplayer.api

object MusicDialogEvents {
    @JvmStatic
    fun refresh(sceneId: String): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.Refresh,
        sceneId = sceneId
    )

    @JvmStatic
    fun changeIdentity(playingAsMe: Boolean): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.ChangeIdentity,
        playingAsMe = playingAsMe
    )

    /**
     * The snapshot is stored in the playState field.
     */
    @JvmStatic
    fun syncPlayState(snapshot: MusicPlayStateSnapshot): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.SyncPlayState,
        playState = snapshot
    )

    /**
     * The event holds volume as a Double, while MusicCommand.SetVolume takes a Float.
     */
    @JvmStatic
    fun getVolume(volume: Double): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.GetVolume,
        volume = volume
    )

    @JvmStatic
    fun getPlayMode(playMode: String): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.GetPlayMode,
        playMode = playMode
    )

    /**
     * initTab, liveEnded and closeRequested set only the action, so every payload field stays
     * null.
     */
    @JvmStatic
    fun initTab(): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.InitTab
    )

    @JvmStatic
    fun liveEnded(): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.LiveEnded
    )

    @JvmStatic
    fun closeRequested(): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.CloseRequested
    )

    /**
     * The only factory that sets two fields: it reads targetUserId and voiceSeats from the context
     * when it is called.
     */
    @JvmStatic
    fun updateVoiceSeats(context: MusicAudienceRequestContext): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.UpdateVoiceSeats,
        targetUserId = context.targetUserId,
        voiceSeats = context.voiceSeats
    )

    /**
     * The total is stored in requestTotal, not a field named total.
     */
    @JvmStatic
    fun getTotal(total: Int): MusicDialogEvent = MusicDialogEvent(
        action = MusicDialogAction.GetTotal,
        requestTotal = total
    )
}
