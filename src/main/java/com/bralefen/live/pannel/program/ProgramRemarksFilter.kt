package com.bralefen.live.pannel.program

import android.text.InputFilter

/** The remarks of the panel's form hold at most 20 characters; what goes past is cut off. */
class ProgramRemarksFilter(panel: ProgramListPanelView) : InputFilter.LengthFilter(20)
