package com.bralefen.utils

/** A logger that writes under one tag. */
class HLogger(val tag: String)
