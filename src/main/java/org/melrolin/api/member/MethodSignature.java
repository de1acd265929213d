package org.melrolin.api.member;

import org.melrolin.api.Signature;

/**
* Signature of a method.
**/
public interface MethodSignature extends Signature {
  Class getReturnType();
}
