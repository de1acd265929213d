package org.melrolin.api;

/**
* A call made through a descriptor.
**/
public interface Invocation {
  /**
   * The part of a call that is the same for every call made through one descriptor.
   */
  interface StaticPart {
    String getName();

    Signature getReturnType();
  }
}
