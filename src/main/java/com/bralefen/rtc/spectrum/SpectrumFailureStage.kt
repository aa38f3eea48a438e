/*
 * Lists the seven stages at which applying spectrum settings can fail.
 */
package com.bralefen.rtc.spectrum

enum class SpectrumFailureStage { INVALID_ARGUMENT, ENGINE_ENABLE, ENGINE_OBSERVER, PLAYER_OBSERVER, FORMAT, ENGINE_DISABLE, RELEASE }
