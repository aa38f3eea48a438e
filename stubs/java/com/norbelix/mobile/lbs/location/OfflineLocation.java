package com.norbelix.mobile.lbs.location;

import java.util.List;

/** Stand-in of the location SDK's offline store (not served; its obfuscated names kept): keeps and finds nothing. */
public abstract class OfflineLocation {
    /** Makes the store's helpers. */
    public abstract void a();

    /** Closes the store. */
    public abstract void b();

    /** Opens the store. */
    public abstract void c();

    /** Drops records older than the time. */
    public abstract void a(long time);

    /** Drops the records of a key. */
    public abstract void a(String key);

    /** Finds a location for the seen cells and access points. */
    public abstract boolean a(List<String> cells, List<String> accessPoints, QHLocation location, boolean strict);

    /** Records a location for the seen cells and access points. */
    public abstract void a(List<String> cells, List<String> accessPoints, QHLocation location);
}
