package org.melrolin.signature;

import java.lang.reflect.Modifier;

/**
* How signatures print: modifiers as Java writes them, types by their full names, and "*" for a
* type that is not known.
**/
class SignatureFormat {
  /** The format of toString. **/
  static final SignatureFormat DEFAULT = new SignatureFormat();

  /** Whether a method's return type is printed. **/
  boolean includeTypes = true;

  String formatModifiers(int modifiers) {
    String s = Modifier.toString(modifiers);
    return s.length() == 0 ? "" : s + " ";
  }

  String formatType(Class type) {
    return type == null ? "*" : type.getTypeName();
  }

  String formatDeclaringType(Class type, String typeName) {
    return typeName;
  }

  String formatName(String name) {
    return name;
  }

  /** Appends the types in parentheses, separated by ", ". **/
  void appendParameters(StringBuffer sb, Class[] types) {
    sb.append("(");
    appendTypes(sb, types);
    sb.append(")");
  }

  /** Appends " throws " and the types, or nothing when there are none. **/
  void appendExceptions(StringBuffer sb, Class[] types) {
    if (types.length > 0) {
      sb.append(" throws ");
      appendTypes(sb, types);
    }
  }

  private void appendTypes(StringBuffer sb, Class[] types) {
    for (int i = 0; i < types.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(formatType(types[i]));
    }
  }
}
