package com.aldania.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SUTimeCtrlTest {

    /** Each segment starts where the ones before it end. */
    @Test
    public void segmentsStartAtTheRunningOffset() {
        SUTimeCtrl ctrl = new SUTimeCtrl();
        ctrl.addTimeObj(3000);
        ctrl.addTimeObj(2000);
        assertEquals(0, ctrl.getSegStartOffset(0));
        assertEquals(3000, ctrl.getSegStartOffset(1));
        assertEquals(2000, ctrl.getSegDuration(1));
        assertEquals(5000, ctrl.getDuration());
    }
}
