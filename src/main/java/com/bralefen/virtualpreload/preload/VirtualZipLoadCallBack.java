/*
 * Declares an empty callback interface with no methods to implement.
 */
package com.bralefen.virtualpreload.preload;

public interface VirtualZipLoadCallBack {
}
