package com.alberen.utils;

/**
 * A pulse of an effect: set_pluse() starts it, and it then runs `looper` cycles of `circle` steps,
 * one step per drawn frame. Each frame the render reads get_time() (the step within the cycle,
 * 0..circle-1), then calls just() (ends the cycle at its last step, and the pulse after its last
 * cycle, telling the listener onReset) and update() (takes the step). setIsUpdate says whether the
 * frames of a running pulse are to be cached (IsUpdateCache).
 */
public class PulsePeriod {

    public interface pulse_listen {
        void onReset();
    }

    private final int m_circle;
    private final int m_looper;
    private int m_time;
    private int m_loop;
    private boolean m_running;
    private boolean m_is_update = true;
    private pulse_listen m_listen;

    public PulsePeriod(int circle, int looper) {
        m_circle = Math.max(1, circle);
        m_looper = Math.max(1, looper);
    }

    public void setPulseCb(pulse_listen listen) {
        m_listen = listen;
    }

    /** Starts the pulse from its first step (again, if it is running). */
    public synchronized void set_pluse() {
        m_time = 0;
        m_loop = 0;
        m_running = true;
    }

    public synchronized boolean is_running() {
        return m_running;
    }

    public synchronized int get_time() {
        return m_time;
    }

    public synchronized void setIsUpdate(boolean isUpdate) {
        m_is_update = isUpdate;
    }

    public synchronized boolean IsUpdateCache() {
        return m_is_update;
    }

    /** Checks the step about to be taken: past the cycle's end it starts the next cycle or ends the pulse. */
    public void just() {
        pulse_listen ended = null;
        synchronized (this) {
            if (!m_running || m_time + 1 < m_circle) {
                return;
            }
            m_loop++;
            m_time = -1;
            if (m_loop >= m_looper) {
                m_running = false;
                m_time = 0;
                ended = m_listen;
            }
        }
        if (ended != null) {
            ended.onReset();
        }
    }

    /** Takes one step of a running pulse. */
    public synchronized void update() {
        if (m_running) {
            m_time++;
        }
    }
}
