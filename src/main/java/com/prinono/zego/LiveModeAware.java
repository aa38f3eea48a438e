/*
 * Interface for objects that report their current LiveMode.
 */
package com.prinono.zego;

public interface LiveModeAware {
    LiveMode getLiveMode();
}
