package com.alberen.shader;

/**
 * A framebuffer pass over a 2D input texture, sized by the width and height that init takes.
 */
public class TransformBaseShader extends BaseRectShaderFBO {
	public int init(int width, int height, int out_w) {
		return super.init(1, width, height);
	}
}
