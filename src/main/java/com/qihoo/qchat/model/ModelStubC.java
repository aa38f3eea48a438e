/*
 * Declares an empty final public class in the model package, with no fields or methods.
 */
package com.qihoo.qchat.model;

final public class ModelStubC {
}
