package org.melrolin.api;

/**
* A call bound to its objects.
**/
public interface TargetedInvocation extends Invocation {
  /** The object the call returns. **/
  Object getResult();
}
