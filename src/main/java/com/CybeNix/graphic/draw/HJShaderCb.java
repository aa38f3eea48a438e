/*
 * Interface of int hooks, one taking a program handle, plus vertex and fragment shader string
 * getters.
 */
package com.CybeNix.graphic.draw;

public interface HJShaderCb {
    int init_additional_parame(int program);

    int set_additional_parame();

    int draw_end();

    String getVertexShader();

    String getFragmentShader(int type);
}
