/*
 * Lists the six outcomes a spectrum configuration can report.
 */
package com.bralefen.rtc.spectrum

enum class SpectrumApplyState { APPLIED, WAITING_ENGINE, WAITING_PLAYER, FAILED, SUPERSEDED, CLOSED }
