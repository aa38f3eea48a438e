/*
 * Plain holder of two sun counters, both zero until assigned.
 */
package com.bralefen.sunshine.bean;

public class SunShineEventBusBean {
    public int sunAmount = 0;
    public int sunTotal = 0;
}
