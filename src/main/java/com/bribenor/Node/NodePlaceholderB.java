/*
 * Empty final class with no members, state or behavior.
 */
package com.bribenor.Node;

public final class NodePlaceholderB {
}
