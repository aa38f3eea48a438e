package com.bralefen.playgame

/** The face-controlled games of a linking user's camera; the room's widget manager holds one. */
class FaceuGameManager
