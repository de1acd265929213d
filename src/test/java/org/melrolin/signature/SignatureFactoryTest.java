/*
 * Checks the text forms that SignatureFactory produces for method signatures, call descriptors and
 * calls, all built from plain strings. createMethodInfo takes modifiers, name, declaring type,
 * parameter types, parameter names, exceptions and return type. Its modifiers are read as hex and
 * its lists are colon-separated. The first test chains a signature into a descriptor and then into
 * a call; the second tests type resolution and list parsing.
 */
package org.melrolin.signature;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.melrolin.api.Invocation;
import org.melrolin.api.TargetedInvocation;
import org.melrolin.api.member.MethodSignature;

public class SignatureFactoryTest {
  @Test
  public void describesACallAndItsMethod() {
    SignatureFactory factory = new SignatureFactory("execution", SignatureFactoryTest.class);
    MethodSignature signature = factory.createMethodInfo("9", "valueOf", "java.lang.String",
        "int", "i", "", "java.lang.String");
    Invocation.StaticPart descriptor = factory.createDescriptor("method-call", signature, 1);
    TargetedInvocation call = (TargetedInvocation) SignatureFactory.createCall(descriptor, this, "42", 42);

    assertEquals("public static java.lang.String java.lang.String.valueOf(int)", signature.toString());
    assertEquals("method-call(public static java.lang.String java.lang.String.valueOf(int))",
        descriptor.toString());
    // A call prints exactly as its descriptor does, with no target or arguments added.
    assertEquals(descriptor.toString(), call.toString());
    assertEquals("42", call.getResult());
  }

  /**
   * "19" is hex 0x19 = 25 = public (1) + static (8) + final (16). In "int::long" the empty token
   * between the colons adds no parameter, and the unresolvable exception name comes out as
   * java.lang.ClassNotFoundException.
   */
  @Test
  public void resolvesTypeNamesAndParsesModifiersAndLists() {
    // Owned by a bootstrap class: names resolve through Class.forName(name).
    SignatureFactory factory = new SignatureFactory("execution", String.class);
    // Hex modifiers, primitives, an empty token, an unknown class and the test's own class.
    assertEquals("public static final void org.melrolin.signature.SignatureFactoryTest.run(int, long)"
        + " throws java.io.IOException, java.lang.ClassNotFoundException",
        factory.createMethodInfo("19", "run", "org.melrolin.signature.SignatureFactoryTest",
            "int::long", "a:b", "java.io.IOException:no.such.Type", "void").toString());
    // No modifiers; a "*" return type is taken from the declared method, an open parameter stays "*".
    assertEquals("int java.lang.String.length()",
        factory.createMethodInfo("0", "length", "java.lang.String", "", "", "", "*").toString());
    // "nothing" is not a declared method of String, so a "*" return type has nothing to resolve
    // against and stays "*".
    assertEquals("* java.lang.String.nothing(*)",
        factory.createMethodInfo("0", "nothing", "java.lang.String", "*", "", "", "*").toString());
  }
}
