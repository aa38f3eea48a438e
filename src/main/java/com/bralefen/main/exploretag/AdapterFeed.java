/*
 * Contract for a feed that reports its tag names and toggles tags.
 */
package com.bralefen.main.exploretag;

import java.util.Set;

public interface AdapterFeed {

	Set<String> getTagNames();

	void setTagsEnabled(boolean enabled);
}
