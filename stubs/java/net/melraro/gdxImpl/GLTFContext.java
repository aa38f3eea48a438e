package net.melraro.gdxImpl;

/**
 * Stand-in for the 3D engine's glTF scene context (the libGDX scene, its models, camera, lights
 * and offscreen framebuffer, over the native RenderEngine). No scene loads here: init keeps its
 * listener, loadSceneManager refuses every scene (-1), there is no framebuffer texture (-1) and
 * nothing is drawn or moved.
 */
public class GLTFContext {
    private RDEngineListen m_listen;

    public int init(RDEngineListen listen, boolean offscreen) {
        m_listen = listen;
        return 0;
    }

    public int loadSceneManager(String config) {
        return -1;
    }

    public int getFBOTexture() {
        return -1;
    }

    public int getDetectStyle() {
        return 0;
    }

    public int update(float delta) {
        return 0;
    }

    public void render(int updated) {
    }

    public void resetOrigin() {
    }

    public void rotateY(float angle) {
    }

    public void scale(float value) {
    }

    public void translateX(float value) {
    }

    public void translateY(float value) {
    }

    public void setCameraOrbit(boolean orbit) {
    }

    public void setMaterialTexture(String filePath) {
    }

    public void setLightStrength(int style, float intensity) {
    }

    public void release() {
        m_listen = null;
    }
}
