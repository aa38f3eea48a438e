/*
 * Renders a single 2D texture source in one of two ways. Most filters run it through one animated
 * fragment shader supplied by a ToffeeFilterInfo. For one fixed filter name it instead uses an
 * opacity filter, set to alpha blending, followed by a plain filter. onConfigGLResource checks the
 * info and the source and adds the filters to the group, then onInitGLResource looks up the
 * iResolution and iGlobalTime uniforms on the main filter and arms the first-frame setup that
 * preDrawTargetSurface performs on the opacity path. Callers drive the animation through
 * setCurrentTime, and sourceSurfaceSizeChanged keeps iResolution matched to the first source's
 * size.
 */
package com.bribenor;

import com.ralrito.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.GPUImageOpacityFilter;

public class ToffeeFilterBaseRender extends SquareTexturesBaseRender {
    private static final String TAG = "BaseRender.ToffeeEffectBaseRender";

    /**
     * Holds a filter's name and shader sources. onConfigGLResource rejects it if any of the three
     * fields is null, and the name is also compared against one fixed literal to choose the
     * opacity path.
     */
    public static class ToffeeFilterInfo {
        public String mName;
        public String mVertexShader;
        public String mFragmentShader;

        public ToffeeFilterInfo() {
        }

        public ToffeeFilterInfo(String name, String vertexShader, String fragmentShader) {
            mName = name;
            mVertexShader = vertexShader;
            mFragmentShader = fragmentShader;
        }
    }

    /**
     * Pass-through vertex shader that copies the position unchanged and forwards the xy of
     * aTextureCoord as textureCoordinate. Its attribute names differ from position and
     * inputTextureCoordinate, which the vertex shader built in onConfigGLResource declares.
     */
    public final static String vertex_shader_base =
                    "attribute vec4 aPosition;\n" +
                    "attribute vec4 aTextureCoord;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = aPosition;\n" +
                    "    textureCoordinate = aTextureCoord.xy;\n" +
                    "}";

    /**
     * Zooms in and out repeatedly. f = fract(1.5 * iGlobalTime) is folded into a triangle wave
     * that rises from 0 to 0.5 and falls back: f = 0.25 stays 0.25, while f = 0.75 gives step = 1
     * and 1 + (1 - 2) * 0.75 = 0.25. The scale therefore swings between 1.0 and 0.6, and scaleuv
     * shrinks coordinates around the centre, so a smaller scale samples a smaller central area and
     * magnifies it.
     */
    public static final String fast_scale_frag =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "vec2 scaleuv(vec2 uv, float s){\n" +
                    "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    float f = fract(iGlobalTime * 1.5);\n" +
                    "    float step = step(0.5, f);\n" +
                    "    f = step + (1.0 - step / 0.5) * f;\n" +
                    "    float scale = 1.0 - 0.8 * f;\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                    "}";

    /**
     * Pulses a screen-blended colour wash. time = 40 * iGlobalTime drives a cosine from 0 to 1 in
     * each 2π cycle, and each cycle is gated by the next entry of the ten-step beats array, so a 0
     * entry skips that pulse and 0.5 halves it. The hue steps through floor(mod(timesPi, 7)) / 6,
     * so indices 0 and 6 give the same hue because hsb2rgb wraps at 1. The tint fades to black
     * toward y = 1, where white - (white - ori) * (white - black) returns the original colour
     * unchanged.
     */
    public static final String fragment_shader_color_flash =
            "precision mediump float; //指定默认精度\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "float psAdd(float a, float b) {\n" +
                    "    if(a<=.5){\n" +
                    "        return a * b * 2.;\n" +
                    "    } else {\n" +
                    "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                    "    }\n" +
                    "}\n" +
                    "vec3 hsb2rgb( in vec3 c ) {\n" +
                    "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0), 6.0)-3.0)-1.0, 0.0, 1.0 );\n" +
                    "    rgb = rgb*rgb*(3.0-2.0*rgb);\n" +
                    "    return c.z * mix(vec3(1.0), rgb, c.y);\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    float time = iGlobalTime * 40.;\n" +
                    "    //float beats[10] = float[10](1., 0., 1., 0., .5, .5, .5, 0., 1., 1.);\n" +
                    "    float beats[10];\n" +
                    "    beats[0] = 1.;\n" +
                    "    beats[1] = 0.;\n" +
                    "    beats[2] = 1.;\n" +
                    "    beats[3] = 0.;\n" +
                    "    beats[4] = .5;\n" +
                    "    beats[5] = .5;\n" +
                    "    beats[6] = .5;\n" +
                    "    beats[7] = 0.;\n" +
                    "    beats[8] = 1.;\n" +
                    "    beats[9] = 1.;\n" +
                    "    float progress =( cos(time + 3.14159) / 2. + .5 ) * beats[int(floor(mod(time /2./ 3.14159, 10.)))];\n" +
                    "    float timesPi = time / 2. / 3.14159 + .5;\n" +
                    "    float colorIndex = floor(mod(timesPi, 7.)) / 6.;\n" +
                    "    vec4 colorOri = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    vec3 color = hsb2rgb(vec3(colorIndex,1.0,1.0));\n" +
                    "    vec4 colorAdd = vec4(mix(color, vec3(0.,0.,0.), textureCoordinate.y), 1.);\n" +
                    "    vec4 white = vec4(1.);\n" +
                    "    vec4 colorRet = white - (white - colorOri) * (white - colorAdd);\n" +
                    "    gl_FragColor = mix(colorOri, colorRet, progress);\n" +
                    "}\n";

    /**
     * Fixed blend of two samplers read at the same coordinate. mix with 0.75 weights the result
     * 25% inputImageTexture and 75% inputImageTexture2, with no time dependence.
     */
    public final static String fragment_shader_overlap =
            "precision mediump float; //指定默认精度\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
                    "                       texture2D(inputImageTexture2, textureCoordinate), 0.75);\n" +
                    "}";

    /**
     * Mirrors the left half onto the right: any x above 0.5 is reflected to 1 - x, so x = 0.8
     * samples 0.2, while y is left as it is.
     */
    public static final String visualeffect1_frag =
            "precision highp float;\n" +
                    "uniform float  iGlobalTime;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    if(uv.x > 0.5){\n" +
                    "        uv.x = 1.0 - uv.x;\n" +
                    "    }\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                    "}";

    /**
     * Adds a rippling tint along edges. A 3x3 Sobel kernel on luma, with taps d = 2 pixels apart
     * turned into texture units by dividing by iResolution, gives g = gx² + gy², which stays near
     * zero on flat areas. bg produces concentric waves around the centre, 1 + 0.8 * sin((r + 0.4 *
     * iGlobalTime) / 0.06), so the tint mainly shows where g is large. iResolution must hold the
     * source size in pixels, which onInitGLResource and sourceSurfaceSizeChanged supply.
     */
    public static final String visualeffect_edge_glow_frag =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "uniform vec2 iResolution;\n" +
                    "float d;\n" +
                    "vec2 center = vec2(0.5,0.5);\n" +
                    "float speed = 0.4;\n" +
                    "vec3 bg(vec2 uv) {\n" +
                    "    float invAr = 16. / 9.;\n" +
                    "    vec3 col = vec4(.0, .5 ,0.5,1.0).xyz;\n" +
                    "    vec3 texcol;\n" +
                    "    float x = (center.x-uv.x);\n" +
                    "    float y = (center.y-uv.y) *invAr;\n" +
                    "    float r = -sqrt(x*x + y*y); //uncoment this line to symmetric ripples\n" +
                    "    float z = 1.0 + 0.8*sin((r+iGlobalTime*speed)/0.06);\n" +
                    "    texcol.x = z;\n" +
                    "    texcol.y = z;\n" +
                    "    texcol.z = z;\n" +
                    "    return col*texcol;\n" +
                    "}\n" +
                    "float lookup(vec2 p, float dx, float dy) {\n" +
                    "    vec2 uv = p + vec2(dx * d, dy * d) / iResolution.xy;\n" +
                    "    vec4 c = texture2D(inputImageTexture, uv.xy);\n" +
                    "    // return as luma\n" +
                    "    return 0.2126*c.r + 0.7152*c.g + 0.0722*c.b;\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    d = 2.; // kernel offset\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    // simple sobel edge detection\n" +
                    "    float gx = 0.0;\n" +
                    "    gx += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                    "    gx += -2.0 * lookup(uv, -1.0,  0.0);\n" +
                    "    gx += -1.0 * lookup(uv, -1.0,  1.0);\n" +
                    "    gx +=  1.0 * lookup(uv,  1.0, -1.0);\n" +
                    "    gx +=  2.0 * lookup(uv,  1.0,  0.0);\n" +
                    "    gx +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
                    "    float gy = 0.0;\n" +
                    "    gy += -1.0 * lookup(uv, -1.0, -1.0);\n" +
                    "    gy += -2.0 * lookup(uv,  0.0, -1.0);\n" +
                    "    gy += -1.0 * lookup(uv,  1.0, -1.0);\n" +
                    "    gy +=  1.0 * lookup(uv, -1.0,  1.0);\n" +
                    "    gy +=  2.0 * lookup(uv,  0.0,  1.0);\n" +
                    "    gy +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
                    "    float g = gx*gx + gy*gy;\n" +
                    "    vec4 col = texture2D(inputImageTexture, uv);\n" +
                    "    vec4 bgColor = vec4(bg(uv), 1.);\n" +
                    "    gl_FragColor = col + bgColor * g;\n" +
                    "}\n";

    /**
     * Shows the image as a 2x2 tile grid that slides along alternating axes, with s = mod(ceil(1.5
     * * iGlobalTime), 2) flipping between 0 and 1 at each step. While s is 1, x shifts by up to
     * one full tile (0.5 before scaling by c = 2), in opposite directions on either side of y =
     * 0.5. While s is 0, y shifts the same way depending on the side of x = 0.5. fract wraps the
     * scaled coordinate so each tile repeats the whole image.
     */
    public static final String visualeffect_move_patten =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "void main() {\n" +
                    "    float c = 2.;\n" +
                    "    float speedTime = 1.5 * iGlobalTime;\n" +
                    "    float s = mod(ceil(speedTime), 2.);\n" +
                    "    float mx = textureCoordinate.x + s*(step(textureCoordinate.y, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                    "    float my = textureCoordinate.y - (1.-s) *(step(textureCoordinate.x, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
                    "    vec2 uv = fract(vec2(mx, my) * c);\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                    "}";

    /**
     * Changes the tile count every 0.5 units of iGlobalTime. c = ceil(mod(2 * iGlobalTime, 3))
     * runs 1, 2, 3; for example, iGlobalTime = 0.6 gives mod 1.2 and c = 2, a 2x2 grid. At the
     * exact instant mod returns 0, c is 0 and every pixel samples the corner coordinate.
     */
    public static final String visualeffect_patten =
                    "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "void main() {\n" +
                    "    float c = ceil(mod(iGlobalTime * 2., 3.));\n" +
                    "    vec2 uv = fract(textureCoordinate * c);\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                    "}";

    /**
     * Pulses a zoom once per unit of iGlobalTime. f = fract(iGlobalTime) is scaled by about 8.4
     * while f ≤ 0.75 and forced to 0 after that, so sin(f / 2) climbs from 0 to 1 and is back near
     * 0 by f = 0.75. The factor 1 - 0.6 * sin(f / 2) therefore dips to 0.4, pulling coordinates
     * toward the centre and magnifying the image, then holds at 1 for the last quarter. The y
     * stretch is undone before sampling.
     */
    public static final String visualeffect_rotzoom_frag =
                    "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "void main() {\n" +
                    "    vec2 p = textureCoordinate * 2. - vec2(1.);\n" +
                    "    p.y = p.y * 16./9.;\n" +
                    "    float f = fract(iGlobalTime);\n" +
                    "    f = f * step(f, 0.75) * 2.677 * 3.14;\n" +
                    "    //vec2 cst = vec2( cos(f), sin(f) );\n" +
                    "    //mat2 rot = (1.0 - 0.5 * sin(f / 2.))*mat2(cst.x,-cst.y,cst.y,cst.x);\n" +
                    "    vec2 rp = (1.0 - 0.6 * sin(f / 2.)) * p;\n" +
                    "    rp.y = rp.y * 9./16.;\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, (rp + vec2(1.))*0.5);\n" +
                    "}";

    /**
     * Adds a faint zoomed ghost. For the first half of each 1/1.5 cycle, f ramps from 0 to 0.5 and
     * the scale falls from 1.0 to 0.6. For the second half f is 0, so both samples coincide. The
     * output keeps 80% of the unscaled pixel and 20% of the magnified one.
     */
    public static final String visualeffect_scale_frag =
                    "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "vec2 scaleuv(vec2 uv, float s){\n" +
                    "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    float f = fract(iGlobalTime * 1.5);\n" +
                    "    f = f * step(f, 0.5);\n" +
                    "    float scale = 1.0 - 0.8 * f;\n" +
                    "    vec4 color1 = texture2D(inputImageTexture, uv);\n" +
                    "    vec4 color2 = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
                    "    gl_FragColor = color1 * 0.8  + color2 * 0.2;\n" +
                    "}";

    /**
     * Splits colour channels during the same half-cycle ramp as the scale effect. With f up to
     * 0.5, red is read at a diagonal offset of up to 0.02 and blue at up to 0.01, and every
     * coordinate is zoomed by a scale down to 0.85. Red is 80% offset sample and blue 40%, green
     * comes only from the centred sample, and alpha is forced to 1.
     */
    public static final String visualeffect_shift_frag =
                    "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "vec2 scaleuv(vec2 uv, float s) {\n" +
                    "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    vec2 uv = textureCoordinate;\n" +
                    "    float f = fract(iGlobalTime * 1.5);\n" +
                    "    f = f * step(f, 0.5);\n" +
                    "    float offsetr = 0.04 * f;\n" +
                    "    float offsetb = 0.02 * f;\n" +
                    "    float scale = 1.0 - 0.3 * f;\n" +
                    "    float r = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetr, offsetr), scale)).r;\n" +
                    "    float b = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetb, offsetb), scale)).b;\n" +
                    "    vec4 color1 = texture2D(inputImageTexture, scaleuv(uv , scale));\n" +
                    "    gl_FragColor = vec4(color1.r * 0.2 + r * 0.8, color1.g, color1.b * 0.6 + b * 0.4, 1.);\n" +
                    "}";

    /**
     * Radial zoom blur with a tinted overlay. progress = 0.5 + 0.5 * sin(2 * iGlobalTime) runs
     * from 0 to 1, and Sinusoidal_easeInOut with duration 0.5 gives strength = 0.3 * (1 - cos(2π *
     * progress)): 0 at progress 0 and 1, and 0.6 at 0.5. Twenty-one samples, t = 0..20, are taken
     * toward the centre with weights percent * (1 - percent) and then divided by their total.
     * Linear_ease with change 0 keeps the centre at (0.5, 0.5). The gradient is applied per
     * channel through psAdd and mixed in at strength * 0.75, at most 0.45.
     */
    public static final String visualeffect_zoom_blur_frag =
                    "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform float iGlobalTime;\n" +
                    "const float STRENGTH = 0.6;\n" +
                    "const float PI = 3.141592653589793;\n" +
                    "float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
                    "    return change * time / duration + begin;\n" +
                    "}\n" +
                    "float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                    "    if (time == 0.0)\n" +
                    "        return begin;\n" +
                    "    else if (time == duration)\n" +
                    "        return begin + change;\n" +
                    "    time = time / (duration / 2.0);\n" +
                    "    if (time < 1.0)\n" +
                    "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
                    "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
                    "}\n" +
                    "float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                    "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
                    "}\n" +
                    "float random(in vec3 scale, in float seed) {\n" +
                    "     return fract(sin(iGlobalTime) * 43758.5453);\n" +
                    "}\n" +
                    "vec3 crossFade(in vec2 uv) {\n" +
                    "    return texture2D(inputImageTexture, uv).rgb;\n" +
                    "}\n" +
                    "vec4 getMask(vec2 uv) {\n" +
                    "    vec4 color3 = vec4(1., 1., 1., 1.);\n" +
                    "    vec4 color2 = vec4(.64, .9, 1., 1.);\n" +
                    "    vec4 color1 = vec4(.76, .58, 1., 1.);\n" +
                    "    vec4 retColor;\n" +
                    "    if(uv.y<.5){\n" +
                    "        retColor =  mix(color1, color2, uv.y * 2.);\n" +
                    "    } else {\n" +
                    "        retColor =  mix(color2, color3, (uv.y - .5)*2.);\n" +
                    "    }\n" +
                    "    return retColor;\n" +
                    "}\n" +
                    "float psAdd(float a, float b) {\n" +
                    "    if(a<=.5){\n" +
                    "        return a * b * 2.;\n" +
                    "    } else {\n" +
                    "        return 1. - 2. *(1. -a)*(1.-b);\n" +
                    "    }\n" +
                    "}\n" +
                    "void main() {\n" +
                    "    vec2 texCoord = textureCoordinate;\n" +
                    "    float progress = sin(iGlobalTime * 2.) * 0.5 + 0.5;\n" +
                    "    // Linear interpolate center across center half of the image\n" +
                    "    vec2 center = vec2(Linear_ease(0.5, 0.0, 1.0, progress),0.5);\n" +
                    "    // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
                    "    float strength = Sinusoidal_easeInOut(0.0, STRENGTH, 0.5, progress);\n" +
                    "    vec3 color = vec3(0.0);\n" +
                    "    float total = 0.0;\n" +
                    "    vec2 toCenter = center - texCoord;\n" +
                    "    // randomize the lookup values to hide the fixed number of samples\n" +
                    "    float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0)*0.5;\n" +
                    "    for (float t = 0.0; t <= 20.0; t++) {\n" +
                    "        float percent = (t + offset) / 20.0;\n" +
                    "        float weight = 1.0 * (percent - percent * percent);\n" +
                    "        color += crossFade(texCoord + toCenter * percent * strength) * weight;\n" +
                    "        total += weight;\n" +
                    "    }\n" +
                    "    vec4 oriColor = vec4(color / total, 1.);\n" +
                    "    vec4 maskColor = getMask(texCoord);\n" +
                    "    float ratio = strength * .75;\n" +
                    "    vec4 colorRet = vec4(psAdd(oriColor.r, maskColor.r),\n" +
                    "                         psAdd(oriColor.g, maskColor.g),\n" +
                    "                         psAdd(oriColor.b, maskColor.b),\n" +
                    "                         1.);\n" +
                    "    gl_FragColor = mix(oriColor, colorRet, ratio);\n" +
                    "}";

    /**
     * Name and shader sources for this render, set once by the constructor. A null value is
     * accepted here but makes onConfigGLResource return -1.
     */
    private final ToffeeFilterInfo mFilterInfo;

    /**
     * Uniform handles read from the main filter in onInitGLResource. They stay -1 until then, so a
     * setCurrentTime call or size update made earlier passes -1 to the filter.
     */
    private int mResolutionLocation = -1;
    private int mGlobalTimeLocation = -1;
    /**
     * True from onInitGLResource until the first preDrawTargetSurface finishes, and read only on
     * the opacity path.
     */
    private boolean mFirst;

    public ToffeeFilterBaseRender(ToffeeFilterInfo filterInfo) {
        mFilterInfo = filterInfo;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources, BaseSurface targetSurface) {
        // A null info or any null field fails configuration with -1 before any filter is added to
        // the group.
        if (mFilterInfo == null || mFilterInfo.mName == null || mFilterInfo.mVertexShader == null || mFilterInfo.mFragmentShader == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (mFilterInfo == null || mFilterInfo.mName == null || mFilterInfo.mVertexShader == null || mFilterInfo.mFragmentShader == null)");
            return -1;
        }
        // Requires exactly one non-null source whose texture type is TEXTURE_2D. Two sources, an
        // empty array or an external texture type all return -1.
        if (sources == null || sources.length != 1 || sources[0] == null || sources[0].getTextureType() != BaseGLUtils.TextureType.TEXTURE_2D) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length != 1 || sources[0] == null || sources[0].getTextureType() != BaseGLUtils.TextureType.TEXTURE_2D)");
            return -1;
        }
        // Opacity path for one fixed name. An opacity filter is added first and a default plain
        // filter second, and the info's fragment shader plays no part here.
        if (mFilterInfo.mName.equals("凌波微步")) {
            mBaseFilterGroup.addBaseFilter(new GPUImageOpacityFilter(BaseGLUtils.TextureType.TEXTURE_2D));
            mBaseFilterGroup.addBaseFilter(new BaseFilter(BaseGLUtils.TextureType.TEXTURE_2D));
        } else {
            // Vertex shader for the shader path. It applies vertexMatrix to the position and
            // textureMatrix to the texture coordinate, and writes the textureCoordinate varying
            // that the fragment shaders above read.
            final String vs_shader = "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 " + "textureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                "}";
            // The info's fragment shader must declare a matching textureCoordinate varying for the
            // program to link with this vertex shader.
            mBaseFilterGroup.addBaseFilter(new BaseFilter(vs_shader, mFilterInfo.mFragmentShader));
        }
        // Filters are added to the group before delegating, and the superclass result becomes this
        // method's result.
        return super.onConfigGLResource(sources, targetSurface);
    }

    @Override
    protected void onInitGLResource() {
        super.onInitGLResource();
        // Re-arms the first-frame setup each time GL resources are initialised.
        mFirst = true;
        // Looked up after super.onInitGLResource and kept for setCurrentTime and
        // sourceSurfaceSizeChanged. Of the shaders defined above, only the edge-glow one declares
        // iResolution.
        mResolutionLocation = mBaseFilterGroup.getMainBaseFilter().getLocationOfUniform("iResolution");
        mGlobalTimeLocation = mBaseFilterGroup.getMainBaseFilter().getLocationOfUniform("iGlobalTime");
        // The first pre-filter, which is the opacity filter added in onConfigGLResource, is made
        // transparent with source-alpha blending.
        if (mFilterInfo.mName.equals("凌波微步")) {
            mBaseFilterGroup.getPreBaseFilter(0).setTransparent(true, BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA);
        }
        // Seeds iResolution with the first source's current size in pixels as floats, so 1280 by
        // 720 becomes {1280f, 720f}.
        mBaseFilterGroup.getMainBaseFilter().setFloatVec2(mResolutionLocation, new float[] {mSourceBaseSurfaces[0].getSurfaceWidth(), mSourceBaseSurfaces[0].getSurfaceHeight()});
    }

    @Override
    protected void preDrawTargetSurface(long pts) {
        // On the first frame only, the opacity filter queues a clear to opaque black and draws at
        // full opacity, so the target starts from a fully drawn frame.
        if (mFilterInfo.mName.equals("凌波微步") && mFirst) {
            GPUImageOpacityFilter filter = (GPUImageOpacityFilter) mBaseFilterGroup.getPreBaseFilter(0);
            filter.runOnDraw(() -> BaseGLUtils.clear(0, 0, 0, 1.f));
            filter.setOpacity(1.f);
        }
        super.preDrawTargetSurface(pts);
        // After that first frame is drawn, opacity drops to 0.25 for every later frame and the
        // flag is cleared, so this block runs once per initialisation.
        if (mFilterInfo.mName.equals("凌波微步") && mFirst) {
            ((GPUImageOpacityFilter) mBaseFilterGroup.getPreBaseFilter(0)).setOpacity(0.25f);
            mFirst = false;
        }
    }

    /**
     * Sets iGlobalTime, from which the animated shaders derive their phase; for example, 1.0 gives
     * fract(1.5) = 0.5 in the scale effects, the end of their zoom ramp. It needs onInitGLResource
     * to have run so the location is valid.
     */
    public void setCurrentTime(float currentTime) {
        mBaseFilterGroup.getMainBaseFilter().setFloat(mGlobalTimeLocation, currentTime);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {
        super.sourceSurfaceSizeChanged(sourceBaseSurface);
        // Only a resize of the first source updates iResolution, matched by reference rather than
        // by equals.
        if (sourceBaseSurface == mSourceBaseSurfaces[0]) {
            mBaseFilterGroup.getMainBaseFilter().setFloatVec2(mResolutionLocation, new float[] {sourceBaseSurface.getSurfaceWidth(), sourceBaseSurface.getSurfaceHeight()});
        }
    }
}
