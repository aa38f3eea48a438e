// Stand-in for the A/B test group of the analytics SDK (com.qihoo.sdk.report, served by no
// registry): the group an event is counted in.
package com.qihoo.sdk.report;

public enum AbTestTag {
    A, B
}
