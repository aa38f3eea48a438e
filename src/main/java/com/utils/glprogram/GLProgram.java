/*
 * Wraps one linked GL ES 2.0 program. createPrograme links the two shader sources, then reads back
 * each active attribute and uniform into two name-indexed lists along with its location, type and
 * size. Each setter looks a name up in the matching list and passes the value to that GLShaderArg,
 * returning -1 when the name is absent. apply binds the program and draw issues a four-vertex
 * triangle strip, so the program is created first, then bound, given its values and drawn.
 */
package com.utils.glprogram;

import android.opengl.GLES20;

import com.ralrito.utils.LogDebug;
import com.renroza.GlUtil;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLProgram {
    private static final String TAG = "GLProgram";
    /**
     * Filled by parseUniform with active uniforms only, so a uniform the linker dropped is absent
     * and its setter returns -1.
     */
    private GLShaderArgList mUniformList = new GLShaderArgList();
    private GLShaderArgList mAttriList = new GLShaderArgList();
    /**
     * Stays 0 until createPrograme succeeds; 0 is GL's "no program" value.
     */
    private int mProgram = 0;

    private int parseUniform(){
        IntBuffer buf =IntBuffer.allocate(1);
        GLES20.glGetProgramiv(mProgram, GLES20.GL_ACTIVE_UNIFORMS,buf);
        int uniformCount = buf.get(0);
        if(uniformCount > 0){
            buf = IntBuffer.allocate(1);
            GLES20.glGetProgramiv(mProgram, GLES20.GL_ACTIVE_UNIFORM_MAX_LENGTH, buf);
            int[] uniformLength = new int[1];
            int[] uniformSize = new  int[1];
            int[] uniformType = new int[1];
            int uniformMaxLength = buf.get(0);
            // The max length counts the terminating null, so this buffer fits every name;
            // uniformLength receives the length without it, which is why the String is cut to that
            // length and not to the whole buffer.
            byte[] uniformNameData = new byte[uniformMaxLength];
            for(int i = 0;i < uniformCount;i++){
                GLES20.glGetActiveUniform(mProgram,i,uniformMaxLength,uniformLength,0,uniformSize,0,uniformType,0,uniformNameData,0);
                String name = new String(uniformNameData,0,uniformLength[0]);
                // Location is looked up by name because the active index i need not equal the
                // location.
                int location =GLES20.glGetUniformLocation(mProgram, name);
                mUniformList.add(name,location,uniformType[0],uniformSize[0]);
                LogDebug.i(TAG,"name "+name+" type "+uniformType[0]+" length "+uniformLength[0]+" size "+uniformSize[0]);
            }
        }
        return 0;
    }

    private int parseAttribute(){
        IntBuffer buf =IntBuffer.allocate(1);
        GLES20.glGetProgramiv(mProgram, GLES20.GL_ACTIVE_ATTRIBUTES,buf);
        int uniformCount = buf.get(0);
        if(uniformCount > 0){
            buf = IntBuffer.allocate(1);
            GLES20.glGetProgramiv(mProgram, GLES20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH, buf);
            int[] uniformLength = new int[1];
            int[] uniformSize = new  int[1];
            int[] uniformType = new int[1];
            int uniformMaxLength = buf.get(0);
            byte[] uniformNameData = new byte[uniformMaxLength];
            for(int i = 0;i < uniformCount;i++){
                GLES20.glGetActiveAttrib(mProgram,i,uniformMaxLength,uniformLength,0,uniformSize,0,uniformType,0,uniformNameData,0);
                String name = new String(uniformNameData,0,uniformLength[0]);
                int location =GLES20.glGetAttribLocation(mProgram, name);
                mAttriList.add(name,location,uniformType[0],uniformSize[0]);
                LogDebug.i(TAG,"name "+name+" type "+uniformType[0]+" length "+uniformLength[0]+" size "+uniformSize[0]);
            }
        }
        return 0;
    }

    public int apply(){
        GLES20.glUseProgram(mProgram);
        return 0;
    }

    public int createPrograme(String vsString,String fsString){
        mProgram = GlUtil.createProgram(vsString,fsString);
        // A result of zero or below from GlUtil.createProgram is treated as failure, and then
        // neither list is filled.
        if(mProgram <= 0){
            LogDebug.e(TAG,"create programe fail");
            return -1;
        }
        int ret = parseAttribute();
        if(ret < 0){
            return ret;
        }
        ret = parseUniform();
        return ret;
    }

    public int setTexture(String name,int index,int texure){
        GLShaderArg arg = mUniformList.getFromeName(name);
        if(arg == null){
            return -1;
        }
        arg.setTexture(index,texure);
        return 0;
    }

    public int setAttribute(String name,FloatBuffer fb,int dataSize,int offset){
        GLShaderArg arg = mAttriList.getFromeName(name);
        if(arg == null){
            return -1;
        }
        arg.setAttribute(fb,dataSize,offset);
        return 0;
    }

    public int setUniformMat4(String name,float[] matrix) {
        GLShaderArg arg = mUniformList.getFromeName(name);
        if(arg == null){
            return -1;
        }
        arg.setMat4(matrix);
        return 0;
    }

    public int draw(){
        // Always four vertices from index 0, so the bound attribute data must hold at least four
        // vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        return 0;
    }
}
