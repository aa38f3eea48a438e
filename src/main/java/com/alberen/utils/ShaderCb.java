package com.alberen.utils;

/**
 * Hooks of a shader program that a copy shader asks its listener for: the sources to compile,
 * a chance to look up extra uniforms once the program is linked, to set them before each draw,
 * and to clean up after it. An empty source means the shader's own default. The int results
 * are 0 on success, negative on an error.
 */
public interface ShaderCb {

    String getVertexShader();

    String getFragmentShader(int shaderType);

    int init_additional_parame(int program);

    int set_additional_parame();

    int draw_end();
}
