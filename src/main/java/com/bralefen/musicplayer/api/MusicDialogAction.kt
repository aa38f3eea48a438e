/*
 * The kinds of MusicDialogEvent; the action tells which of the event's nullable fields carry data.
 */
package com.bralefen.musicplayer.api

enum class MusicDialogAction {
    Refresh,
    ChangeIdentity,
    SyncPlayState,
    GetVolume,
    GetPlayMode,
    InitTab,
    LiveEnded,
    CloseRequested,
    UpdateVoiceSeats,
    GetTotal
}
