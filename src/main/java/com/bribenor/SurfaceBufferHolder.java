/*
 * Holds one SurfaceBufferBaseSurface in a final public field set only at construction.
 */
package com.bribenor;

public final class SurfaceBufferHolder {
	public final SurfaceBufferBaseSurface bufferSurface;
	
	public SurfaceBufferHolder(SurfaceBufferBaseSurface bufferSurface) {
		this.bufferSurface = bufferSurface;
	}

}
