package net.melraro.gltf.loaders.exceptions;

/** Stand-in for the 3D engine's glTF loader error: a model file that the loader refuses. */
public class GLTFIllegalException extends RuntimeException {
    public GLTFIllegalException(String message) {
        super(message);
    }
}
