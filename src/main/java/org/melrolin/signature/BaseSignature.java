package org.melrolin.signature;

import org.melrolin.api.Signature;

/**
* A signature that prints itself in a given format.
**/
abstract class BaseSignature implements Signature {
  String formatWith(SignatureFormat format) {
    return buildString(format);
  }

  protected abstract String buildString(SignatureFormat format);

  @Override
  public String toString() {
    return formatWith(SignatureFormat.DEFAULT);
  }
}
