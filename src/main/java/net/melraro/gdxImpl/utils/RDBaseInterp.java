/*
 * Blends two keyframed values at a given time and writes the result into a caller-supplied object,
 * with setMin and setMax needing to be called before interp. Vector3 values are blended linearly
 * and Quaternion values spherically, and the stored values are cast to out's type.
 */
package net.melraro.gdxImpl.utils;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.ralrito.utils.LogDebug;

public class RDBaseInterp<T> {
    // --------------------Class variable---------------

    private static final String TAG = RDBaseInterp.class.getSimpleName();

    // --------------Instance variables----------------
    protected float m_timeMin = 0;
    protected float m_timeMax = 1.0f;
    private T m_valMin = null;
    private T m_valMax = null;

    // ---------------Instance methods--------------

    public void   setMin(float time,T val){
        this.m_timeMin = time;
        m_valMin = val;
    }

    public void   setMax(float time,T val){
        this.m_timeMax = time;
        m_valMax = val;
    }

    /**
     * Returns -1 if either endpoint or out is null, otherwise 0, even when out is neither type and
     * stays unchanged.
     */
    public int interp(float tn,T out){
        if(m_valMin == null  || m_valMax == null || out == null){
            LogDebug.i(TAG,"param error return");
            return -1;
        }

        if(tn<m_timeMin)
            tn = m_timeMin;

        else if(tn>m_timeMax){
            tn = m_timeMax;
        }

        float t = 0;
        // Equal times leave t at 0, avoiding division by zero. For min 2, max 6 and tn 3, t is
        // 0.25.
        if(m_timeMin != m_timeMax)
            t = (tn-m_timeMin)/(m_timeMax-m_timeMin);



        // out is reset to the min value first because lerp and slerp blend from out's current
        // contents.
        if(out instanceof Vector3){
            ((Vector3) out).set((Vector3) m_valMin);
            ((Vector3) out).lerp(((Vector3) m_valMax), t);
        }else if(out instanceof Quaternion){
            ((Quaternion) out).set((Quaternion) m_valMin);
            ((Quaternion) out).slerp(((Quaternion)m_valMax),t);
        }



        return 0;
    }
}
