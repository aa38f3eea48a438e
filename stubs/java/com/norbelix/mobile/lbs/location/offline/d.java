package com.norbelix.mobile.lbs.location.offline;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

/** Stand-in of the location SDK's offline store (not served; its obfuscated names kept): keeps and finds nothing. */
public class d {
    public c a;

    public void a(List<String> cells, List<String> accessPoints, QHLocation location) {
    }
}
