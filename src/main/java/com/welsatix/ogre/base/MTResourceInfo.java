package com.welsatix.ogre.base;

import java.util.HashMap;

/**
 * One resource handed to an Ogre layer, as the engine takes it: its JSON fields by name (the
 * counterpart of a picked resource in MTPickResHolder).
 */
public class MTResourceInfo extends HashMap<String, Object> {
}
