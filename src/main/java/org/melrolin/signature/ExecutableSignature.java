package org.melrolin.signature;

/**
* Signature of code that is called: modifiers, name, declaring type, parameters and the exceptions
* it throws.
**/
abstract class ExecutableSignature extends BaseSignature {
  int modifiers;
  String name;
  Class declaringType;
  Class[] parameterTypes;
  String[] parameterNames;
  Class[] exceptionTypes;

  ExecutableSignature(int modifiers, String name, Class declaringType, Class[] parameterTypes,
  String[] parameterNames, Class[] exceptionTypes) {
    this.modifiers = modifiers;
    this.name = name;
    this.declaringType = declaringType;
    this.parameterTypes = parameterTypes;
    this.parameterNames = parameterNames;
    this.exceptionTypes = exceptionTypes;
  }

  public int getModifiers() {
    return modifiers;
  }

  public String getName() {
    return name;
  }

  public Class getDeclaringType() {
    return declaringType;
  }

  public String getDeclaringTypeName() {
    return declaringType.getName();
  }

  public Class[] getParameterTypes() {
    return parameterTypes;
  }

  public Class[] getExceptionTypes() {
    return exceptionTypes;
  }

  /**
   * Works out a type that was given as "*", by its field number in createMethodInfo's order
   * (6: the return type), from the method that the declaring type declares under this name and
   * these parameter types. Null while no such method is found.
   */
  Class extractType(int field) {
    try {
      return declaringType.getDeclaredMethod(name, parameterTypes).getReturnType();
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
}
