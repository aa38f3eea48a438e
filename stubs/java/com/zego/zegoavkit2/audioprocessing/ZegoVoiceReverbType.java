package com.zego.zegoavkit2.audioprocessing;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public enum ZegoVoiceReverbType {
    OFF, BASEMENT, CONCERT_HALL, GRAMOPHONE, HIPHOP, KTV, LARGE_AUDITORIUM, MISTY, POPULAR, RECORDING_STUDIO, ROCK, SOFT_ROOM, THREE_DIMENSIONAL_VOICE, VOCAL_CONCERT, WARM_CLUB
}
