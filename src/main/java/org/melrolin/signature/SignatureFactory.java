package org.melrolin.signature;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.melrolin.api.Invocation;
import org.melrolin.api.Signature;
import org.melrolin.api.member.MethodRef;
import org.melrolin.api.member.MethodSignature;

/**
* Creates call descriptors, calls and method signatures.
**/
public final class SignatureFactory {
  /**
   * Cached Class of ClassNotFoundException, stored the first time a name fails to resolve and
   * reused after that.
   */
  static Class classNotFoundType;
  /**
   * Maps primitive keyword names, including "void", to their Class objects, so these names never
   * reach Class.forName.
   */
  static Hashtable primitiveTypes = new Hashtable();
  static {
    primitiveTypes.put("void", Void.TYPE);
    primitiveTypes.put("boolean", Boolean.TYPE);
    primitiveTypes.put("byte", Byte.TYPE);
    primitiveTypes.put("char", Character.TYPE);
    primitiveTypes.put("short", Short.TYPE);
    primitiveTypes.put("int", Integer.TYPE);
    primitiveTypes.put("long", Long.TYPE);
    primitiveTypes.put("float", Float.TYPE);
    primitiveTypes.put("double", Double.TYPE);
  }
  /**
   * Resolves a type name to a Class. "*" gives null. Primitive keywords come from the table. Any
   * other name is loaded through the given loader, or through Class.forName(name) when the loader
   * is null. A name that cannot be found yields ClassNotFoundException.class rather than null, so
   * callers can tell a missing class apart from "*".
   */
  static Class resolveClass(String className, ClassLoader loader) {
    Class type;
    // "*" resolves to no class
    if (className.equals("*")) {
      type = null;
    } else {
      type = (Class)primitiveTypes.get(className);
      if (type == null) { // assume name of class
        try {
          if (loader == null) {
            type = Class.forName(className);
          } else {
            // Passing false means the class is loaded but its static initializers are not run.
            type = Class.forName(className, false, loader);
          }
        } catch(ClassNotFoundException e) {
          if (classNotFoundType == null) {
            type = loadClass("java.lang.ClassNotFoundException");
            classNotFoundType = type;
          } else {
            type = classNotFoundType;
          }
        }
      }
    }
    return type;
  }
  /**
   * Loads a class that must exist. A ClassNotFoundException is turned into NoClassDefFoundError,
   * so a failure here is an Error, not a checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  private static Object[] NO_ARGS = new Object[]{};

  String methodName;
  Class ownerClass;
  int nextIndex;
  ClassLoader loader;

  /**
  * Create a factory bound to a name and an owner class.
  * @param methodName name passed to created method references
  * @param ownerClass owner class, whose class loader resolves type names
  **/
  public SignatureFactory(String methodName, Class ownerClass) {
    this.methodName = methodName;
    this.ownerClass = ownerClass;
    nextIndex = 0;
    // Null for classes from the bootstrap loader. resolveClass then uses the single-argument
    // Class.forName. A null ownerClass throws NullPointerException here.
    loader = ownerClass.getClassLoader();
  }

  /**
  * Create a call descriptor with the next index.
  **/
  public Invocation.StaticPart createDescriptor(String
  packageName, Signature returnType, int elementCount) {
    // Each call takes the next index, so descriptors get 0, 1, 2, ... in creation order. The
    // counter is unsynchronized. packageName becomes the descriptor's name.
    return new MethodCall.Descriptor(nextIndex ++, packageName, returnType, createMethodRef(elementCount, -1));
  }

  /**
  * Create a call for a descriptor.
  * @param method descriptor of the call
  * @param caller object the call is made from
  * @param owner object returned by the call's getResult
  * @return the call
  **/
  public static Invocation createCall(Invocation.StaticPart method, Object caller, Object owner) {
    // Every no-argument call shares the one empty NO_ARGS array.
    return new MethodCall(method, caller, owner, SignatureFactory.NO_ARGS);
  }
  public static Invocation createCall(Invocation.StaticPart method, Object caller,
  Object owner, Object src) {
    return new MethodCall(method, caller, owner, new Object[] {src});
  }
  public static Invocation createCall(Invocation.StaticPart method, Object caller,
  Object owner, Object src, Object port) {
    return new MethodCall(method, caller, owner, new Object[] {src, port});
  }
  /**
   * The array is stored as given, so later changes to it show through the call.
   */
  public static Invocation createCall(Invocation.StaticPart method, Object caller, Object owner, Object[] args) {
    return new MethodCall(method, caller, owner, args);
  }
  /**
  * Creates a method signature.
  * @param modifiers modifier flags in hexadecimal
  * @param name method name
  * @param declaringClassName declaring class name
  * @param argTypes argument type names separated by ':'
  * @param argNames argument names separated by ':'
  * @param exceptionNames exception type names separated by ':'
  * @param returnType return type name
  **/
  public MethodSignature createMethodInfo(String modifiers,
  String name, String declaringClassName, String argTypes,
  String argNames, String exceptionNames, String returnType) {
    // Modifier flags are parsed as hex, e.g. "19" gives 25 = public (1) + static (8) + final (16).
    // Text that is not hex throws NumberFormatException.
    int mod = Integer.parseInt(modifiers, 16);
    Class declaringClass = resolveClass(declaringClassName, loader);
    // StringTokenizer skips empty tokens: "" gives no arguments, and "int::long" gives two.
    StringTokenizer token = new StringTokenizer(argTypes, ":");
    int n = token.countTokens();
    Class[] args = new Class[n];
    for (int i = 0; i < n; i++) {
      String typeName = token.nextToken();
      args[i] = resolveClass(typeName, loader);
    }
    // Names are split separately and are not checked against the number of argument types.
    token = new StringTokenizer(argNames, ":");
    n = token.countTokens();
    String[] names = new String[n];
    for (int i = 0; i < n; i++) {
      names[i] = token.nextToken();
    }
    token = new StringTokenizer(exceptionNames, ":");
    n = token.countTokens();
    Class[] exceptions = new Class[n];
    for (int i = 0; i < n; i++) {
      String typeName = token.nextToken();
      exceptions[i] = resolveClass(typeName, loader);
    }
    // A "*" return type resolves to null, and MethodInfo then resolves it lazily.
    Class retType = resolveClass(returnType, loader);
    return new MethodInfo(mod, name, declaringClass, args, names, exceptions, retType);
  }

  public MethodRef createMethodRef(int elementCount,
  int hashcode) {
    return new MethodRefImpl(ownerClass, methodName, elementCount);
  }
}
