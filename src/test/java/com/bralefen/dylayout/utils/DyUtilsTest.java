package com.bralefen.dylayout.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DyUtilsTest {

    @Test
    public void layoutFlagsFallBackToTheDefaultOnlyWhenUnreadable() {
        DyUtils utils = DyUtils.INSTANCE;
        assertTrue(utils.parseBoolean("", true));
        assertFalse(utils.parseBoolean("0", true));
        assertTrue(utils.parseBoolean("TRUE", false));
        assertEquals(0f, utils.safeFloat(Double.NaN), 0f);
    }
}
