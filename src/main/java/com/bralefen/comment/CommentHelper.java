package com.bralefen.comment;

/** The old player screen's comment helper (the screen keeps one; no member of it is called). */
public class CommentHelper {
}
