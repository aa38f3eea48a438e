// Stand-in for the SwipeToLoadLayout library's refresh trigger (com.aspsine, no registry serves it):
// what a refresh header is told when a pull asks for a refresh. Nothing pulls here, and the first
// commit calls none of its members.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
}
