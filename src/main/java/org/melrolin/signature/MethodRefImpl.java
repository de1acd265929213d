package org.melrolin.signature;

import org.melrolin.api.member.MethodRef;

/**
* A reference to a method by its owner class, its name and the number of elements it takes.
**/
class MethodRefImpl implements MethodRef {
  Class owner;
  String name;
  int count;

  MethodRefImpl(Class owner, String name, int count) {
    this.owner = owner;
    this.name = name;
    this.count = count;
  }
}
