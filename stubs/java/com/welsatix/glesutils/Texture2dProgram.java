package com.welsatix.glesutils;

/** Stand-in for the media library's texture shader program: it builds no GL program. */
public class Texture2dProgram {
    public enum ProgramType { TEXTURE_2D, TEXTURE_EXT }

    public Texture2dProgram(ProgramType programType) {
    }

    public void release() {
    }
}
