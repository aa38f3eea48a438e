package com.aldania.image;

/** Stand-in for the image synthesis core's picture-list source: see IMAbstractSynth. */
public class IMSynthDemo extends IMAbstractSynth {
}
