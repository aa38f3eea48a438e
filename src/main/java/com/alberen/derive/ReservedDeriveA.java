/*
 * Empty final class with no fields or methods.
 */
package com.alberen.derive;

public final class ReservedDeriveA {
}
