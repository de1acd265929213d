package org.melrolin.signature;

import org.melrolin.api.Invocation;
import org.melrolin.api.Signature;
import org.melrolin.api.TargetedInvocation;
import org.melrolin.api.member.MethodRef;

/**
* A call: its descriptor, the calling object, the object returned by getResult and the arguments.
**/
class MethodCall implements TargetedInvocation {
  /**
   * Static part shared by every call made through the same descriptor.
   */
  static class Descriptor implements Invocation.StaticPart {
    String name;
    Signature returnType;
    MethodRef methodRef;
    private int index;

    public Descriptor(int index, String name,
    Signature returnType, MethodRef methodRef) {
      this.name = name;
      this.returnType = returnType;
      this.methodRef = methodRef;
      this.index = index;
    }

    public String getName() {
      return name;
    }

    public Signature getReturnType() {
      return returnType;
    }

    /**
     * Produces name(returnType), with each part rendered by the given format.
     */
    String formatSignature(SignatureFormat format) {
      StringBuffer sb = new StringBuffer();
      sb.append(format.formatName(getName()));
      sb.append("(");
      // The return type must be a BaseSignature, or the cast throws ClassCastException.
      sb.append(((BaseSignature)getReturnType()).formatWith(format));
      sb.append(")");
      return sb.toString();
    }

    @Override
    public final String toString() {
      // Final, so every descriptor prints in the default format.
      return formatSignature(SignatureFormat.DEFAULT);
    }
  }

  /** Descriptor of the call. **/
  Invocation.StaticPart method;
  /** The object the call is made from. **/
  Object target;
  /** The object returned by getResult. **/
  Object result;
  /** Arguments of the call. **/
  Object[] args;
  /**
  * Create a call that is bound to specific objects.
  * @param caller object the call is made from
  */
  public MethodCall(Invocation.StaticPart method, Object caller, Object callee, Object[] args) {
    // The arguments array is kept by reference, not copied.
    this.method = method;
    this.target = caller;
    this.result = callee;
    this.args = args;
  }

  @Override
  public Object getResult() {
    return result;
  }

  @Override
  public final String toString() {
    // A call prints exactly as its descriptor does. Caller, result and arguments are not included.
    return method.toString();
  }
}
