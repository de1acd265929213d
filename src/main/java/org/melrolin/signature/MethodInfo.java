package org.melrolin.signature;

import org.melrolin.api.member.MethodSignature;

/**
* Signature of a method with a lazily resolved return type.
**/
class MethodInfo extends ExecutableSignature implements MethodSignature {
  Class returnType;

  /**
  * @param modifiers modifier flags
  * @param name method name
  * @param declaringClass declaring class
  * @param arguments argument types
  * @param argumentNames argument names
  * @param thrown exception types
  * @param returnType return type
  */
  MethodInfo(int modifiers, String name,
  Class declaringClass, Class[] arguments, String[] argumentNames,
  Class[] thrown, Class returnType) {
    super(modifiers, name, declaringClass, arguments, argumentNames, thrown);
    this.returnType = returnType;
  }

  /**
   * A null return type, as produced for "*", is taken from extractType(6) on first use and then
   * kept.
   */
  public Class getReturnType() {
    if (returnType == null) {
      returnType = extractType(6);
    }
    return returnType;
  }

  @Override
  protected String buildString(SignatureFormat format) {
    StringBuffer sb = new StringBuffer();
    String modifiers = format.formatModifiers(getModifiers());
    sb.append(modifiers);
    boolean includeTypes = format.includeTypes;
    if (includeTypes) {
      String returns = format.formatType(getReturnType());
      sb.append(returns);
    }
    // The space separating the return type from the declaring type appears only when types are
    // included.
    if (includeTypes) {
      sb.append(" ");
    }
    String declaringType = format.formatDeclaringType(getDeclaringType(), getDeclaringTypeName());
    sb.append(declaringType);
    sb.append(".");
    String name = getName();
    sb.append(name);
    format.appendParameters(sb, getParameterTypes());
    format.appendExceptions(sb, getExceptionTypes());
    return sb.toString();
  }

}
