package com.bralefen.main;

/** Written for the build: what a host of the old go-live panel (PrepareMainFragmentOld.setListener) registers; the panel calls none of it. */
public interface PrepareListener {
}
