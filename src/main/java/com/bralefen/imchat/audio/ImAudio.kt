/*
 * Holds the top-level TAG string shared by code in this audio package.
 */
package com.bralefen.imchat.audio

const val TAG = "IM-Audio"
