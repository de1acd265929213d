package org.melrolin.api.member;

/**
* A reference to a method, held by a call descriptor.
**/
public interface MethodRef {
}
