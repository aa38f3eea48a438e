/*
 * Marker interface for PK author selection; it declares no methods.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

public interface PkAuthorSelectListener {
}
