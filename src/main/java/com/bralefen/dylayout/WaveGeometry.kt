/*
 * Holds one immutable set of wave shapes: single point lists, lists of point lists, particles and
 * peaks, plus four scalar measures.
 */
package com.bralefen.dylayout

data class WaveGeometry(
    val main: List<WavePoint>,
    val aura: List<WavePoint>,
    val highlight: List<WavePoint>,
    val inner: List<WavePoint>,
    val facets: List<List<WavePoint>>,
    val ribs: List<List<WavePoint>>,
    val sparks: List<List<WavePoint>>,
    val particles: List<WaveParticle>,
    val peaks: List<WavePeak>,
    val strongest: Double,
    val diameter: Double,
    val pixel: Double,
    val rms: Double,
)
