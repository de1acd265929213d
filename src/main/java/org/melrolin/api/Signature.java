package org.melrolin.api;

/**
* A signature: what a call descriptor names as its return type, and what SignatureFactory builds.
**/
public interface Signature {
}
