/*
 * Renders a frame from either an external OES texture (a SurfaceTexture) or a plain 2D texture
 * through a colour-matrix fragment shader into an FBO of the given size. init builds the shader,
 * then the FBO. Callers then use attach, one of the draw overloads, and detach, and release frees
 * both GL objects. The shader variant is chosen by the type passed to init.
 */
package com.lorriro.media;

import android.graphics.SurfaceTexture;

import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.FBOCtrl;
import com.alberen.utils.ShaderCb;

public class SLRGBAToVUYA {
    private final static String TAG = "SLRGBAToVUYA";
    private CopyShaderEx m_shaderDrawFBO = null;
    private FBOCtrl m_fbo = null;
    /**
     * Receives the 4x4 texture transform from the SurfaceTexture on each draw.
     */
    private float []m_texMatrix = new float[16];
    /**
     * GLSL's mat4 constructor fills columns, and a row vector times a matrix takes a dot product
     * with each column. So val.r comes from the first four constants, val.g from the second four,
     * and so on. Because the fourth component of (rgb, 1.0) is 1, the last constant of each group
     * acts as an offset. Writing (b, g, r) puts the third group's result in red and the first
     * group's in blue, with the source alpha kept.
     */
    private static  final String TOYUV709_FRAGMENT_2D_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n"+
            "const mat4 RGBATOYUV709 = mat4\n" +
            "(\n" +
            "\t0.182585880,  0.614230573,   0.0620070584,  0.0627451092,\n" +
            "\t-0.100643739, -0.338571936, 0.439215690, 0.501960754,\n" +
            "\t0.439215690, -0.398942143, -0.0402735248,0.501960814,\n" +
            "\t0, 0, 0, 1\n" +
            ");\n" +
            "void main() {\n" +
            "  vec4 tr = texture2D(sTexture, vTextureCoord);\n" +
            "  vec4 val = vec4(tr.rgb,1.0) * RGBATOYUV709;\n" +
            "  gl_FragColor = vec4(val.b,val.g,val.r,tr.a);\n" +
            "}\n";

    /**
     * The same arithmetic, but it samples an external OES texture and so needs the extension
     * directive.
     */
    private static  final String TOYUV709_FRAGMENT_OES_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "const mat4 RGBATOYUV709 = mat4\n" +
            "(\n" +
            "\t0.182585880,  0.614230573,   0.0620070584,  0.0627451092,\n" +
            "\t-0.100643739, -0.338571936, 0.439215690, 0.501960754,\n" +
            "\t0.439215690, -0.398942143, -0.0402735248,0.501960814,\n" +
            "\t0, 0, 0, 1\n" +
            ");\n" +
            "void main() {\n" +
            "  vec4 tr = texture2D(sTexture, vTextureCoord);\n" +
            "  vec4 val = vec4(tr.rgb,1.0) * RGBATOYUV709;\n" +
            "  gl_FragColor = vec4(val.b,val.g,val.r,tr.a);\n" +
            "}\n";

    /***
     * attach glcontext
     */
    public void attach(){
        // m_fbo exists only after a successful init, so this and detach must follow it.
        m_fbo.attach(0);
    }

    /***
     * detach glcontext
     */
    public void detach(){
        m_fbo.detach();
    }

    /**
     * Latches the newest frame and hands its transform to the shader before drawing. It must run
     * on the thread whose GL context owns st's texture, and it always returns 0.
     */
    public int draw(SurfaceTexture st,int pbo) {
        st.updateTexImage();
        st.getTransformMatrix(m_texMatrix);
        m_shaderDrawFBO.setTextureMat(m_texMatrix);
        m_shaderDrawFBO.draw(pbo);
        return 0;
    }

    /**
     * Draws the given texture id without setting a texture matrix here, and always returns 0.
     */
    public int draw(int tex) {
        m_shaderDrawFBO.draw(tex);
        return 0;
    }

    /***
     *
     * @param shaderType   shader type
     * @param width  video frame width
     * @param height  video frame height
     */

    public int init(int shaderType,int width,int height) {
        m_shaderDrawFBO = new CopyShaderEx(2);
        m_shaderDrawFBO.setShaderListener(new ShaderCb() {
            @Override
            public String getVertexShader() {
                return "";
            }
            @Override
            public String getFragmentShader(int shaderTy) {
                // Type 0 selects the OES shader; any other value selects the 2D one.
                if(shaderTy == 0){
                    return TOYUV709_FRAGMENT_OES_SHADER;
                }
                return TOYUV709_FRAGMENT_2D_SHADER;
            }

            @Override
            public int init_additional_parame(int glProgram) {
                return 0;
            }

            @Override
            public int set_additional_parame() {
                return 0;
            }

            @Override
            public int draw_end() {
                return 0;
            }
        });

        // The FBO is created only if the shader init returns a non-negative code, so the first
        // failure's code is returned.
        int ret = m_shaderDrawFBO.init(shaderType,1);

        if(ret >=0)
        {
            m_fbo = new FBOCtrl();
             ret = m_fbo.init(1,width,height);
        }
        return ret;
    }

    /***
     *  release gl resource
     */
    public void release() {
        // The null checks and nulling let release run again, or after a partial init, without
        // touching freed objects.
        if(m_fbo != null){
            m_fbo.release();
            m_fbo = null;
        }

        if(m_shaderDrawFBO != null){
            m_shaderDrawFBO.release();
            m_shaderDrawFBO = null;
        }
    }
}
