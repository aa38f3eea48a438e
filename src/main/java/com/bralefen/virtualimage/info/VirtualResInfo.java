package com.bralefen.virtualimage.info;

import java.util.List;

/**
 * The res.cfg an installed resource unit carries: the version it was built as and the paths (relative
 * to the unit's folder) of every file it needs.
 */
public class VirtualResInfo {
    public int resourceVersion;
    public List<String> files;
}
