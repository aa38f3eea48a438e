/*
 * Declares an empty final class with no fields or methods.
 */
package com.qihoo.qchatkit.imcontract;

public final class ImContractMarker {
}
