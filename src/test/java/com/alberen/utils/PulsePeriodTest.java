package com.alberen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PulsePeriodTest {

    /** A pulse of 2 cycles of 3 steps shows steps 0,1,2,0,1,2 and then ends, telling its listener once. */
    @Test
    public void pulseRunsItsCyclesAndThenResets() {
        PulsePeriod pulse = new PulsePeriod(3, 2);
        int[] resets = new int[1];
        pulse.setPulseCb(() -> resets[0]++);
        assertFalse(pulse.is_running());

        pulse.set_pluse();
        StringBuilder steps = new StringBuilder();
        while (pulse.is_running()) {
            steps.append(pulse.get_time());
            pulse.just();
            pulse.update();
        }
        assertEquals("012012", steps.toString());
        assertEquals(1, resets[0]);
        assertEquals(0, pulse.get_time());
        assertTrue(pulse.IsUpdateCache());
    }
}
